/*
 * A roster object tagged "UnBlockContact" whose single field, userId, is the only entry getMap
 * returns. It carries no ref.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class UnBlockContact extends RosterObject implements Serializable {
  public String userId;

  public UnBlockContact() {
    objectType = "UnBlockContact";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("userId", "string") };
  }
}
