/*
 * Holds one user profile, tagged UserEntity: id, name, photo and thumbnail, one phone and one
 * email string, skype and social ids, and an active flag.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class UserEntity extends RosterObject implements Serializable {
  public String id;
  public String name;
  public String photo;
  public String thumbnail;
  /**
   * It is a single string here, whereas ContactEntity keeps phone and email as lists.
   */
  public String phone;
  public String email;
  public String skype;
  public String facebookId;
  public String vkontakteId;
  /**
   * It is boxed, so null is possible besides true and false.
   */
  public Boolean active;

  public UserEntity() {
    objectType = "UserEntity";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("id", "string"), new MapHelperObject("name", "string"), new MapHelperObject("photo", "string"), new MapHelperObject("thumbnail", "string"), new MapHelperObject("phone", "string"), new MapHelperObject("email", "string"), new MapHelperObject("skype", "string"), new MapHelperObject("facebookId", "string"), new MapHelperObject("vkontakteId", "string"), new MapHelperObject("active", "boolean") };
  }
}
