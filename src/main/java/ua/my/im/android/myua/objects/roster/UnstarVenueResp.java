/*
 * A roster object tagged "UnstarVenueResp" carrying only an integer ref, described by the single
 * entry getMap returns.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class UnstarVenueResp extends RosterObject implements Serializable {
  public int ref;

  public UnstarVenueResp() {
    objectType = "UnstarVenueResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer") };
  }
}
