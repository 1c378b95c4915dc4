/*
 * Holds a roster object tagged "Retrieve" with ref, feedType, feedId, a nullable starred flag, two
 * strings top and stop, and an integer count. getMap describes all seven fields in declaration
 * order.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class Retrieve extends RosterObject implements Serializable {
  public int ref;
  public int feedType;
  public String feedId;
  /**
   * A Boolean, so it can be left null, unlike count, which is 0 until set.
   */
  public Boolean starred;
  public String top;
  public String stop;
  public int count;

  public Retrieve() {
    objectType = "Retrieve";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("feedType", "integer"), new MapHelperObject("feedId", "string"), new MapHelperObject("starred", "boolean"), new MapHelperObject("top", "string"), new MapHelperObject("stop", "string"), new MapHelperObject("count", "integer") };
  }
}
