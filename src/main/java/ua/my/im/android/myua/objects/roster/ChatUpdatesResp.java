/*
 * Reply record ChatUpdatesResp: a ref, a list of ChatUpdateEntity records and the server time.
 * "sequenceof" tags a list of records, against "sequence" for one nested record as in
 * AddToRoomResp.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ChatUpdatesResp extends RosterObject implements Serializable {
  public int ref;
  public ArrayList<ChatUpdateEntity> updates;
  public long serverTime;

  public ChatUpdatesResp() {
    objectType = "ChatUpdatesResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("updates", "sequenceof", "ChatUpdateEntity"), new MapHelperObject("serverTime", "integer") };
  }
}
