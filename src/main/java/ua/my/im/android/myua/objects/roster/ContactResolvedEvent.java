/*
 * Pairs a user id with a list of resolved user ids, tagged ContactResolvedEvent; getMap describes
 * that list as a set of strings.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ContactResolvedEvent extends RosterObject implements Serializable {
  public String userId;
  public ArrayList<String> resolvedUserIds;

  public ContactResolvedEvent() {
    objectType = "ContactResolvedEvent";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("userId", "string"), new MapHelperObject("resolvedUserIds", "set", "string") };
  }
}
