/*
 * Record BlockContact naming one user by id, mapped as a single string entry; it has the same
 * layout as AddToSpam, differing only in class and objectType.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class BlockContact extends RosterObject implements Serializable {
  public String userId;

  public BlockContact() {
    objectType = "BlockContact";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("userId", "string") };
  }
}
