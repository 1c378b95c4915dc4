/*
 * Names a new picture string for the room given by roomId, with an integer ref, tagged
 * ChangeRoomPicture; getMap lists the three fields in declaration order.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ChangeRoomPicture extends RosterObject implements Serializable {
  public int ref;
  public String roomId;
  public String picture;

  public ChangeRoomPicture() {
    objectType = "ChangeRoomPicture";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("roomId", "string"), new MapHelperObject("picture", "string") };
  }
}
