/*
 * Wraps one nested ContactEntity under the tag "UpdateContact". getMap tags it "sequence" with its
 * class name, and the object has no ref field.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class UpdateContact extends RosterObject implements Serializable {
  public ContactEntity contact;

  public UpdateContact() {
    objectType = "UpdateContact";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("contact", "sequence", "ContactEntity") };
  }
}
