/*
 * Carries a feedback topic and a message as one roster object; the constructor sets the type name
 * AddFeedback, and getMap lists both fields as strings.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class AddFeedback extends RosterObject implements Serializable {
  public String topic;
  public String message;

  public AddFeedback() {
    objectType = "AddFeedback";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("topic", "string"), new MapHelperObject("message", "string") };
  }
}
