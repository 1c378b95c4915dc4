/*
 * Request record AddToRoom: a ref, the room id and the member ids to add, with members tagged as a
 * "set" of "string" while held in an ArrayList.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class AddToRoom extends RosterObject implements Serializable {
  /**
   * Declared on this class and mapped as "integer", so it is encoded with the record.
   */
  public int ref;
  public String roomId;
  public ArrayList<String> members;

  public AddToRoom() {
    objectType = "AddToRoom";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("roomId", "string"), new MapHelperObject("members", "set", "string") };
  }
}
