/*
 * Asks for a role change for a list of member ids in one room, tagged ChangeRoleInRoom; getMap
 * tags members as a set of strings and tags ref and role as integers.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ChangeRoleInRoom extends RosterObject implements Serializable {
  public int ref;
  public String roomId;
  /**
   * It is held as an ArrayList, so duplicates are kept here even though getMap tags the field as a
   * set.
   */
  public ArrayList<String> members;
  public int role;

  public ChangeRoleInRoom() {
    objectType = "ChangeRoleInRoom";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("roomId", "string"), new MapHelperObject("members", "set", "string"), new MapHelperObject("role", "integer") };
  }
}
