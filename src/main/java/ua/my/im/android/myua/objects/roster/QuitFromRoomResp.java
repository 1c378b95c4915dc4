/*
 * A roster object tagged "QuitFromRoomResp" carrying only an integer ref, which getMap describes
 * as its single entry.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class QuitFromRoomResp extends RosterObject implements Serializable {
  public int ref;

  public QuitFromRoomResp() {
    objectType = "QuitFromRoomResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer") };
  }
}
