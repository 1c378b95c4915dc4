/*
 * Reply record AddToRoomResp carrying a ref and one room, decoded as a nested RoomEntity
 * "sequence"; RoomRealm can copy that entity into Realm.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class AddToRoomResp extends RosterObject implements Serializable {
  public int ref;
  public RoomEntity room;

  public AddToRoomResp() {
    objectType = "AddToRoomResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("room", "sequence", "RoomEntity") };
  }
}
