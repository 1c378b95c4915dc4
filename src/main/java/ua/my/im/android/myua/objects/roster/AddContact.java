/*
 * Record AddContact carrying one ContactEntity; its single map entry tags the contact field as a
 * nested "sequence" record of class ContactEntity.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class AddContact extends RosterObject implements Serializable {
  public ContactEntity contact;

  public AddContact() {
    objectType = "AddContact";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("contact", "sequence", "ContactEntity") };
  }
}
