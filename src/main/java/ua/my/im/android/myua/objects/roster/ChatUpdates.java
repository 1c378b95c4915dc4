/*
 * Request record ChatUpdates for one feed: a ref, the sync time, the feed id and its numeric type.
 * syncTime is a long yet tagged "integer", the same tag the int fields use.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ChatUpdates extends RosterObject implements Serializable {
  public int ref;
  public long syncTime;
  public String feedId;
  public int feedType;

  public ChatUpdates() {
    objectType = "ChatUpdates";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("syncTime", "integer"), new MapHelperObject("feedId", "string"), new MapHelperObject("feedType", "integer") };
  }
}
