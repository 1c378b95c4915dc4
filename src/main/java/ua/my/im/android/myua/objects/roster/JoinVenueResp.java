/*
 * Carries a roster object tagged "JoinVenueResp": an integer ref, a list of UserEntity and a list
 * of MessageEntity. getMap describes all three fields by their exact names, and tags both lists
 * "sequenceof" with the element class name.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class JoinVenueResp extends RosterObject implements Serializable {
  public int ref;
  public ArrayList<UserEntity> users;
  public ArrayList<MessageEntity> history;

  public JoinVenueResp() {
    objectType = "JoinVenueResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("users", "sequenceof", "UserEntity"), new MapHelperObject("history", "sequenceof", "MessageEntity") };
  }
}
