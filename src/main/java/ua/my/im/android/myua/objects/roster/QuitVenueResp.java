/*
 * A roster object tagged "QuitVenueResp" carrying only an integer ref, and getMap returns one
 * entry for it.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class QuitVenueResp extends RosterObject implements Serializable {
  public int ref;

  public QuitVenueResp() {
    objectType = "QuitVenueResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer") };
  }
}
