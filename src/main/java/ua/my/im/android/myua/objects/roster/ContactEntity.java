/*
 * Holds one contact record, tagged ContactEntity: ids, name, lists of phones, original phones and
 * emails, skype, picture links, social ids, status and profile codes, a system-block flag and
 * created and updated values.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ContactEntity extends RosterObject implements Serializable {
  public String id;
  public String userId;
  public String name;
  public ArrayList<String> phone;
  public ArrayList<String> originalPhone;
  public ArrayList<String> email;
  public String skype;
  public String thumbnail;
  public String photo;
  public String facebookId;
  public String vkontakteId;
  /**
   * Its names line up with the CONTACT_STATUS constants in EnumConstants, which run from 0 (unset)
   * to 7.
   */
  public int status;
  public int profileType; /** 1: main, 2: public */
  /**
   * It is boxed, so null is possible as well as true and false.
   */
  public Boolean blockedBySystem;
  public long created;
  public long updated;

  public ContactEntity() {
    objectType = "ContactEntity";
  }

  @Override
  public MapHelperObject[] getMap() {
    // The three list fields get the set tag with string elements, and created and updated are
    // longs under the integer tag.
    return new MapHelperObject[] { new MapHelperObject("id", "string"), new MapHelperObject("userId", "string"), new MapHelperObject("name", "string"), new MapHelperObject("phone", "set", "string"), new MapHelperObject("originalPhone", "set", "string"), new MapHelperObject("email", "set", "string"), new MapHelperObject("skype", "string"), new MapHelperObject("thumbnail", "string"), new MapHelperObject("photo", "string"), new MapHelperObject("facebookId", "string"), new MapHelperObject("vkontakteId", "string"), new MapHelperObject("status", "integer"), new MapHelperObject("profileType", "integer"), new MapHelperObject("blockedBySystem", "boolean"), new MapHelperObject("created", "integer"), new MapHelperObject("updated", "integer") };
  }
}
