/*
 * Generic callback giving a typed RosterObject reply on success, or an error with no detail.
 */
package ua.my.im.android.myua.screens.listeners;

import ua.my.im.android.myua.objects.RosterObject;

public interface RestBinaryCallback<T extends RosterObject> {
    void success(T response);
    void error();
}
