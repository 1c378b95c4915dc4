/*
 * Callback giving a room user, whether someone left the room, and the id of who left.
 */
package ua.my.im.android.myua.screens.listeners;

import ua.my.im.android.myua.objects.roster.UserEntity;

public interface UserFromRoomCallback {
    void targetUser(UserEntity user, boolean leaved, String whoLeavedId);
}
