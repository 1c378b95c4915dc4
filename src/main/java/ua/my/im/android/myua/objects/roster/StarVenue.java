/*
 * Holds a roster object tagged "StarVenue" with an integer ref and a string id, the same layout
 * UnstarVenue uses under its own tag.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class StarVenue extends RosterObject implements Serializable {
  public int ref;
  public String id;

  public StarVenue() {
    objectType = "StarVenue";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("id", "string") };
  }
}
