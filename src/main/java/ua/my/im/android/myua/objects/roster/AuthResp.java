/*
 * A roster object tagged AuthResp with no fields of its own; getMap returns an empty array, so it
 * describes no fields.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class AuthResp extends RosterObject implements Serializable {

  public AuthResp() {
    objectType = "AuthResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] {};
  }
}
