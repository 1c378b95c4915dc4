/*
 * Holds a roster object tagged "Typing" with feedId, feedType and userId and no ref. getMap lists
 * them in declaration order, with feedId before feedType, unlike the other feed objects here.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class Typing extends RosterObject implements Serializable {
  public String feedId;
  public int feedType;
  public String userId;

  public Typing() {
    objectType = "Typing";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("feedId", "string"), new MapHelperObject("feedType", "integer"), new MapHelperObject("userId", "string") };
  }
}
