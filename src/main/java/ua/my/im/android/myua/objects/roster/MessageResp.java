/*
 * Pairs an integer ref with one nested MessageEntity under the tag "MessageResp". getMap tags the
 * entity "sequence" with its class name.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class MessageResp extends RosterObject implements Serializable {
  public int ref;
  public MessageEntity message;

  public MessageResp() {
    objectType = "MessageResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("message", "sequence", "MessageEntity") };
  }
}
