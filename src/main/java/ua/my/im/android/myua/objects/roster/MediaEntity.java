/*
 * Describes one media item by a numeric type and a link string, tagged MediaEntity; a type that is
 * never set stays 0, which matches MEDIA_TYPE_UNSET.
 */
package ua.my.im.android.myua.objects.roster;

import java.io.Serializable;

import ua.my.im.android.myua.objects.MapHelperObject;
import ua.my.im.android.myua.objects.RosterObject;

public class MediaEntity extends RosterObject implements Serializable {
  /** 1: image, 2: video, 3: audio, 4: document */
  public int type;
  public String link;

  public MediaEntity() {
    objectType = "MediaEntity";
  }

  @Override
  public MapHelperObject[] getMap() {
    return new MapHelperObject[] { new MapHelperObject("type", "integer"), new MapHelperObject("link", "string") };
  }
}
