/*
 * Describes one venue as a roster object tagged "VenueEntity"; it is the list element of
 * VenuesResp and StarredVenuesResp. getMap describes all ten fields in declaration order.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class VenueEntity extends RosterObject implements Serializable {
  public String id;
  public String name;
  public String image;
  public String category;
  public String address;
  public String information;
  /**
   * Tagged "sequenceof" of "real": a list of doubles whose length this class does not check.
   */
  public ArrayList<Double> geo;
  /**
   * A Boolean, so it can be null when absent, while distance and attendees default to 0.
   */
  public Boolean starred;
  public int distance;
  public int attendees;

  public VenueEntity() {
    objectType = "VenueEntity";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("id", "string"), new MapHelperObject("name", "string"), new MapHelperObject("image", "string"), new MapHelperObject("category", "string"), new MapHelperObject("address", "string"), new MapHelperObject("information", "string"), new MapHelperObject("geo", "sequenceof", "real"), new MapHelperObject("starred", "boolean"), new MapHelperObject("distance", "integer"), new MapHelperObject("attendees", "integer") };
  }
}
