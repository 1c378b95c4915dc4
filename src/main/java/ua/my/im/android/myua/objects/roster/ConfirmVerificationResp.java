/*
 * Reply record ConfirmVerificationResp whose only mapped field is a string token; it maps no ref,
 * so the base ref and hasRef are not filled on decode.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class ConfirmVerificationResp extends RosterObject implements Serializable {
  public String token;

  public ConfirmVerificationResp() {
    objectType = "ConfirmVerificationResp";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("token", "string") };
  }
}
