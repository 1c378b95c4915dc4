/*
 * Record ConfirmVerification: the device id and name, the phone number and the SMS code, all
 * mapped as strings. It maps no ref, so the base ref and hasRef are not filled for it.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ConfirmVerification extends RosterObject implements Serializable {
  public String deviceId;
  public String deviceName;
  public String phone;
  public String smsCode;

  public ConfirmVerification() {
    objectType = "ConfirmVerification";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("deviceId", "string"), new MapHelperObject("deviceName", "string"), new MapHelperObject("phone", "string"), new MapHelperObject("smsCode", "string") };
  }
}
