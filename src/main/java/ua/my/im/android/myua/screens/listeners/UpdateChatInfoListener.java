/*
 * Listener asked to set an unread total for a tab position and to refresh the chat list.
 */
package ua.my.im.android.myua.screens.listeners;

public interface UpdateChatInfoListener {
    void updateUnreadForTab(int position, int total);
    void updateChatlist();
}
