/*
 * Request record ChangeRoomTopic with a ref, the room id and the new topic, all mapped as scalars.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ChangeRoomTopic extends RosterObject implements Serializable {
  public int ref;
  public String roomId;
  public String topic;

  public ChangeRoomTopic() {
    objectType = "ChangeRoomTopic";
  }

  @Override
  public MapHelperObject[] getMap() {
    // Each entry's name equals a public field of this class, which is how a map entry points at
    // its field.
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("roomId", "string"), new MapHelperObject("topic", "string") };
  }
}
