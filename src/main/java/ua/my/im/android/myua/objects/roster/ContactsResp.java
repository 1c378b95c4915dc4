/*
 * Reply record ContactsResp: a list of ContactEntity records tagged "sequenceof" and the server
 * time as a long under the "integer" tag. It maps no ref.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ContactsResp extends RosterObject implements Serializable {
  public ArrayList<ContactEntity> contacts;
  public long serverTime;

  public ContactsResp() {
    objectType = "ContactsResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("contacts", "sequenceof", "ContactEntity"), new MapHelperObject("serverTime", "integer") };
  }
}
