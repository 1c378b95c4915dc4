/*
 * Reports an error with an integer ref, a numeric code and a message string, tagged ErrorResp; the
 * names of the codes line up with the ERROR_CODE constants in EnumConstants.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ErrorResp extends RosterObject implements Serializable {
  public int ref;
  public int code;
  public String message;

  public ErrorResp() {
    objectType = "ErrorResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("ref", "integer"), new MapHelperObject("code", "integer"), new MapHelperObject("message", "string") };
  }
}
