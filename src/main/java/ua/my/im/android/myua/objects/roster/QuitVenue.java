/*
 * Holds a roster object tagged "QuitVenue" with an integer ref, a string id and one nested
 * UserEntity. getMap tags the UserEntity "sequence" with its class name.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class QuitVenue extends RosterObject implements Serializable {
  public int ref;
  public String id;
  public UserEntity user;

  public QuitVenue() {
    objectType = "QuitVenue";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("id", "string"), new MapHelperObject("user", "sequence", "UserEntity") };
  }
}
