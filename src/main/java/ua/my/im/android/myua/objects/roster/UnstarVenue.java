/*
 * Holds a roster object tagged "UnstarVenue" with an integer ref and a string id: the same two
 * fields, in the same order, as StarVenue.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class UnstarVenue extends RosterObject implements Serializable {
  public int ref;
  public String id;

  public UnstarVenue() {
    objectType = "UnstarVenue";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("id", "string") };
  }
}
