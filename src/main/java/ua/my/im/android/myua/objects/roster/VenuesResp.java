/*
 * Holds a roster object tagged "VenuesResp" with an integer ref, a list of VenueEntity and a
 * separate integer total. This class never compares total with the list's size.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class VenuesResp extends RosterObject implements Serializable {
  public int ref;
  public ArrayList<VenueEntity> venues;
  public int total;

  public VenuesResp() {
    objectType = "VenuesResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("venues", "sequenceof", "VenueEntity"), new MapHelperObject("total", "integer") };
  }
}
