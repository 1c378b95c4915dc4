/*
 * Callback receiving several saved messages at once, as a TreeMap of Message sorted by string key.
 */
package ua.my.im.android.myua.screens.listeners;

import java.util.TreeMap;

import ua.my.im.android.myua.objects.roster.Message;

public interface SeveralMessageSavedCallback {
    void messageSaved(TreeMap<String, Message> refs);
}
