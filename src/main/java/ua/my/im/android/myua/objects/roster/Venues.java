/*
 * Holds a roster object tagged "Venues" with an integer ref, two lists of doubles (location and
 * position) and the integers distance and limit. getMap describes all five in declaration order,
 * tagging the lists "sequenceof" of "real".
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class Venues extends RosterObject implements Serializable {
  public int ref;
  public ArrayList<Double> location;
  public ArrayList<Double> position;
  public int distance;
  public int limit;

  public Venues() {
    objectType = "Venues";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("location", "sequenceof", "real"), new MapHelperObject("position", "sequenceof", "real"), new MapHelperObject("distance", "integer"), new MapHelperObject("limit", "integer") };
  }
}
