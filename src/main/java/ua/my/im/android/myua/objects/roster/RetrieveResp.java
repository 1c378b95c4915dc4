/*
 * Pairs an integer ref with a list of MessageEntity under the tag "RetrieveResp". getMap tags the
 * list "sequenceof" with the element class name.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class RetrieveResp extends RosterObject implements Serializable {
  public int ref;
  public ArrayList<MessageEntity> messages;

  public RetrieveResp() {
    objectType = "RetrieveResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("messages", "sequenceof", "MessageEntity") };
  }
}
