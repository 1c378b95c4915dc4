/*
 * Record AddToSpam naming one user by id, mapped as a single string; it has the same layout as
 * BlockContact, differing only in class and objectType.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class AddToSpam extends RosterObject implements Serializable {
  public String userId;

  public AddToSpam() {
    objectType = "AddToSpam";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("userId", "string") };
  }
}
