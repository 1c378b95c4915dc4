/*
 * A roster object tagged "UploadComplete" with a single resourceLink string, which is the only
 * entry getMap returns.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class UploadComplete extends RosterObject implements Serializable {
  public String resourceLink;

  public UploadComplete() {
    objectType = "UploadComplete";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("resourceLink", "string") };
  }
}
