/*
 * Holds two nested UserEntity values, user and publicUser, under the tag "UserResp". getMap tags
 * both "sequence", and the object has no ref field.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class UserResp extends RosterObject implements Serializable {
  public UserEntity user;
  public UserEntity publicUser;

  public UserResp() {
    objectType = "UserResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("user", "sequence", "UserEntity"), new MapHelperObject("publicUser", "sequence", "UserEntity") };
  }
}
