/*
 * Request record ContactsByUserIds: a numeric profile type and the user ids to look up, tagged as
 * a "set" of "string" while held in an ArrayList, the same tag AddToRoom uses for members.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;
import java.util.ArrayList;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ContactsByUserIds extends RosterObject implements Serializable {
  public int profileType;
  public ArrayList<String> userIds;

  public ContactsByUserIds() {
    objectType = "ContactsByUserIds";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("profileType", "integer"), new MapHelperObject("userIds", "set", "string") };
  }
}
