/*
 * A roster object tagged "Logout" with no fields. getMap returns an empty array, so only the tag
 * is described.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class Logout extends RosterObject implements Serializable {

  public Logout() {
    objectType = "Logout";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] {};
  }
}
