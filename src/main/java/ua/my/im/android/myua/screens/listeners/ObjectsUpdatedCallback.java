/*
 * Callback reporting, through one boolean flag, whether an update of objects succeeded.
 */
package ua.my.im.android.myua.screens.listeners;

public interface ObjectsUpdatedCallback {
    void objectsUpdated(boolean isSuccess);
}
