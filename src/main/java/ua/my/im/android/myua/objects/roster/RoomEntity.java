/*
 * Holds one room, tagged RoomEntity: its id, created and updated values, member and admin id
 * lists, topic, picture and a deleted flag.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class RoomEntity extends RosterObject implements Serializable {
  public String id;
  public long created;
  public long updated;
  public ArrayList<String> members;
  public ArrayList<String> admins;
  public String topic;
  public String picture;
  /**
   * It is boxed, so it may be null as well as true or false.
   */
  public Boolean deleted;

  public RoomEntity() {
    objectType = "RoomEntity";
  }

  @Override
  public MapHelperObject[] getMap() {
    // members and admins get the set tag with string elements, and the long fields created and
    // updated are tagged integer.
    return new MapHelperObject[] { new MapHelperObject("id", "string"), new MapHelperObject("created", "integer"), new MapHelperObject("updated", "integer"), new MapHelperObject("members", "set", "string"), new MapHelperObject("admins", "set", "string"), new MapHelperObject("topic", "string"), new MapHelperObject("picture", "string"), new MapHelperObject("deleted", "boolean") };
  }
}
