/*
 * A fieldless roster object tagged "LogoutResp". getMap returns an empty array, leaving objectType
 * as the only value this class sets.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class LogoutResp extends RosterObject implements Serializable {

  public LogoutResp() {
    objectType = "LogoutResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] {};
  }
}
