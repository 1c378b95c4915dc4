/*
 * Request record Contacts with a sync time and a register type, both tagged "integer" though
 * syncTime is a long; no ref is mapped.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class Contacts extends RosterObject implements Serializable {
  public long syncTime;
  public int registerType;

  public Contacts() {
    objectType = "Contacts";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("syncTime", "integer"), new MapHelperObject("registerType", "integer") };
  }
}
