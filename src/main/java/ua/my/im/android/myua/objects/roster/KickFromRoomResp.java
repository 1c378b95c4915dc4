/*
 * Pairs an integer ref with one RoomEntity under the tag "KickFromRoomResp". getMap tags the room
 * "sequence" with its class name: a single nested object, not a list.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class KickFromRoomResp extends RosterObject implements Serializable {
  public int ref;
  public RoomEntity room;

  public KickFromRoomResp() {
    objectType = "KickFromRoomResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("room", "sequence", "RoomEntity") };
  }
}
