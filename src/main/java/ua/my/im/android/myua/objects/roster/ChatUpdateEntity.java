/*
 * Describes one chat feed: its type and id, a top message and room entity, a hide flag, delivered
 * and seen values and an unread count, tagged ChatUpdateEntity.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ChatUpdateEntity extends RosterObject implements Serializable {
  public int feedType;
  public String feedId;
  /** MessageEntity */
  public MessageEntity top;
  /** RoomEntity */
  public RoomEntity room;
  /**
   * It is boxed, so it can hold null, while the primitive fields below default to 0.
   */
  public Boolean hide;
  public long delivered;
  public long seen;
  public int unread;

  public ChatUpdateEntity() {
    objectType = "ChatUpdateEntity";
  }

  @Override
  public MapHelperObject[] getMap() {
    // Nested entities get the sequence tag with their type name, and the long fields delivered and
    // seen share the integer tag with the int fields.
    return new MapHelperObject[] { new MapHelperObject("feedType", "integer"), new MapHelperObject("feedId", "string"), new MapHelperObject("top", "sequence", "MessageEntity"), new MapHelperObject("room", "sequence", "RoomEntity"), new MapHelperObject("hide", "boolean"), new MapHelperObject("delivered", "integer"), new MapHelperObject("seen", "integer"), new MapHelperObject("unread", "integer") };
  }
}
