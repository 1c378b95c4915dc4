/*
 * Answers with an integer ref and an ids value held as one string, not a list, tagged DeleteResp.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class DeleteResp extends RosterObject implements Serializable {
  public int ref;
  public String ids;

  public DeleteResp() {
    objectType = "DeleteResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("ids", "string") };
  }
}
