/*
 * Pairs a userId with an unblockedId, both strings, tagged UserUnblockEvent; getMap lists them in
 * declaration order.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class UserUnblockEvent extends RosterObject implements Serializable {
  public String userId;
  public String unblockedId;

  public UserUnblockEvent() {
    objectType = "UserUnblockEvent";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("userId", "string"), new MapHelperObject("unblockedId", "string") };
  }
}
