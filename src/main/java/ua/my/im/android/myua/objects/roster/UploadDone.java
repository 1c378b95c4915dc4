/*
 * A fieldless roster object tagged "UploadDone". getMap returns an empty array, so the tag is all
 * this class sets.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class UploadDone extends RosterObject implements Serializable {

  public UploadDone() {
    objectType = "UploadDone";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] {};
  }
}
