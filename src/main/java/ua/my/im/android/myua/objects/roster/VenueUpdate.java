/*
 * Holds a string id and a list of UserEntity under the tag "VenueUpdate". getMap tags the list
 * "sequenceof", and the object carries no ref.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class VenueUpdate extends RosterObject implements Serializable {
  public String id;
  public ArrayList<UserEntity> users;

  public VenueUpdate() {
    objectType = "VenueUpdate";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("id", "string"), new MapHelperObject("users", "sequenceof", "UserEntity") };
  }
}
