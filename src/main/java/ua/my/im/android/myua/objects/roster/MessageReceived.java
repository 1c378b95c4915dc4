/*
 * Bundles feedType, feedId and one nested MessageEntity under the tag "MessageReceived". Unlike
 * Message it has no ref field, so getMap describes only these three fields.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class MessageReceived extends RosterObject implements Serializable {
  public int feedType;
  public String feedId;
  public MessageEntity message;

  public MessageReceived() {
    objectType = "MessageReceived";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("feedType", "integer"), new MapHelperObject("feedId", "string"), new MapHelperObject("message", "sequence", "MessageEntity") };
  }
}
