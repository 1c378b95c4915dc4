/*
 * Holds a roster object tagged "RequestVerification" with a phone string and an integer
 * deviceType. It has no ref field, and getMap describes just these two.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class RequestVerification extends RosterObject implements Serializable {
  public String phone;
  public int deviceType;

  public RequestVerification() {
    objectType = "RequestVerification";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("phone", "string"), new MapHelperObject("deviceType", "integer") };
  }
}
