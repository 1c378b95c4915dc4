/*
 * Carries one public, mutable path string, which starts empty rather than null.
 */
package ua.my.im.android.myua.events;

public class ImageCounterChanged {

    public String path = "";

}
