/*
 * Describes one chat message as a roster object tagged "MessageEntity". Message, MessageReceived,
 * MessageResp, RetrieveResp and JoinVenueResp nest it, singly or in lists. getMap describes all
 * fourteen fields in declaration order, each with its type tag.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class MessageEntity extends RosterObject implements Serializable {
  public String id;
  /**
   * Declared long, yet getMap tags it "integer", the same tag it gives the int fields.
   */
  public long created;
  public String origin;
  public String recipient;
  public int type;
  public String systemMessageType;
  public ArrayList<String> systemMessageParams;
  public int kind;
  public String payload;
  public ArrayList<MediaEntity> media;
  /**
   * A Boolean rather than a boolean, so it stays null when never set, while the int fields default
   * to 0.
   */
  public Boolean starred;
  public ArrayList<Double> geo;
  public String venueUsername;
  public String venueAvatar;

  public MessageEntity() {
    objectType = "MessageEntity";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("id", "string"), new MapHelperObject("created", "integer"), new MapHelperObject("origin", "string"), new MapHelperObject("recipient", "string"), new MapHelperObject("type", "integer"), new MapHelperObject("systemMessageType", "string"), new MapHelperObject("systemMessageParams", "set", "string"), new MapHelperObject("kind", "integer"), new MapHelperObject("payload", "string"), new MapHelperObject("media", "sequenceof", "MediaEntity"), new MapHelperObject("starred", "boolean"), new MapHelperObject("geo", "sequenceof", "real"), new MapHelperObject("venueUsername", "string"), new MapHelperObject("venueAvatar", "string") };
  }
}
