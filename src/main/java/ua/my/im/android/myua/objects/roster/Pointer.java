/*
 * Holds a roster object tagged "Pointer" with ref, feedType and feedId, plus two long values, seen
 * and delivered. getMap tags both longs "integer", as it does the int fields.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class Pointer extends RosterObject implements Serializable {
  public int ref;
  public int feedType;
  public String feedId;
  public long seen;
  public long delivered;

  public Pointer() {
    objectType = "Pointer";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("feedType", "integer"), new MapHelperObject("feedId", "string"), new MapHelperObject("seen", "integer"), new MapHelperObject("delivered", "integer") };
  }
}
