/*
 * A fieldless roster object tagged "UploadReady". Its getMap returns an empty array, so only the
 * tag set by its constructor marks it.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class UploadReady extends RosterObject implements Serializable {

  public UploadReady() {
    objectType = "UploadReady";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] {};
  }
}
