/*
 * Record Contact with two string ids, id and userId, both mapped; with no ref mapped, the base ref
 * and hasRef keep their defaults after decoding.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class Contact extends RosterObject implements Serializable {
  public String id;
  public String userId;

  public Contact() {
    objectType = "Contact";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("id", "string"), new MapHelperObject("userId", "string") };
  }
}
