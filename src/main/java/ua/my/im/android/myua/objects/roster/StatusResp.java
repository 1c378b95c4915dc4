/*
 * Carries an integer ref and a status code, tagged StatusResp; a status that is never set stays 0,
 * which matches USER_STATUS_UNSET.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class StatusResp extends RosterObject implements Serializable {
  public int ref;
  public int status; /** 1: online, 2: offline */

  public StatusResp() {
    objectType = "StatusResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("status", "integer") };
  }
}
