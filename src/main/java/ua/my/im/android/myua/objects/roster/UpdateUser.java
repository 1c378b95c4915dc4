package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

/**
 * Saves the main or the public profile; answered by UserResp.
 */
public class UpdateUser extends RosterObject implements Serializable {
  public UserEntity user;
  public int profileType; /** 1: main, 2: public */

  public UpdateUser() {
    objectType = "UpdateUser";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("user", "sequence", "UserEntity"), new MapHelperObject("profileType", "integer") };
  }
}
