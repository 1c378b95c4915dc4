/*
 * Stores one chat feed's state as a Realm object keyed by feedId, built either from a
 * ChatUpdateEntity or from a RoomEntity. The entity constructor always copies the type, delivered,
 * seen and unread values, but copies feedId, hide, room and the top message only when they are
 * present, so missing values keep Java defaults (null, false, 0). Nested room and message data are
 * wrapped in RoomRealm and MessageRealm objects. The room-based constructors mark the feed as a
 * room feed and leave its counters at zero.
 */
package ua.my.im.android.myua.objects.realm;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import ua.my.im.android.myua.objects.roster.ChatUpdateEntity;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.RoomEntity;

@RealmClass
public class ChatUpdateRealm extends RealmObject {
    @PrimaryKey
    private String feedId;
    private long delivered;
    private long seen;
    /**
     * No constructor sets this flag, so it starts false and changes only through setTyping.
     */
    private boolean typing;
    /**
     * Stays 0 when the entity had no top message.
     */
    private long topCreated;
    private boolean hide;
    private int feedType;
    private int unread;
    private RoomRealm room;
    private MessageRealm top;

    public ChatUpdateRealm(){
        // Need default constructor
    }

    public ChatUpdateRealm(ChatUpdateEntity updatesEntity) {
        // A null or empty feedId is not copied, so the primary key stays null in that case.
        if (!TextUtils.isEmpty(updatesEntity.feedId)) {
            this.setFeedId(updatesEntity.feedId);
        }
        this.setFeedType(updatesEntity.feedType);
        this.setDelivered(updatesEntity.delivered);
        this.setSeen(updatesEntity.seen);
        this.setUnread(updatesEntity.unread);
        // hide is checked against null, so it is a boxed Boolean; a null leaves the field false.
        if (updatesEntity.hide != null) this.setHide(updatesEntity.hide);
        if (updatesEntity.room != null) {
            this.setRoom(new RoomRealm(updatesEntity.room));
        }
        if (updatesEntity.top != null) {
            // The message is built with this feed's id, and its created time is also copied into
            // topCreated as a plain long.
            this.setTop(new MessageRealm(updatesEntity.top, updatesEntity.feedId));
            this.setTopCreated(updatesEntity.top.created);
        }
    }

    /**
     * Only the id, type and room are set here; delivered, seen, unread and topCreated stay 0, and
     * top stays null.
     */
    public ChatUpdateRealm(RoomEntity room) {
        this.setFeedId(room.id);
        this.setFeedType(EnumConstants.MESSAGE_FEED_TYPE_ROOM);
        this.setRoom(new RoomRealm(room));
    }

    public ChatUpdateRealm(RoomEntity room, RealmList<UserEntityRealm> contacts) {
        this.setFeedId(room.id);
        this.setFeedType(EnumConstants.MESSAGE_FEED_TYPE_ROOM);
        this.setRoom(new RoomRealm(room));
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public long getDelivered() {
        return delivered;
    }

    public void setDelivered(long delivered) {
        this.delivered = delivered;
    }

    public long getSeen() {
        return seen;
    }

    public void setSeen(long seen) {
        this.seen = seen;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isTyping() {
        return typing;
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public RoomRealm getRoom() {
        return room;
    }

    public void setRoom(RoomRealm room) {
        this.room = room;
    }

    public MessageRealm getTop() {
        return top;
    }

    public void setTop(MessageRealm top) {
        this.top = top;
    }

    public long getTopCreated() {
        return topCreated;
    }

    public void setTopCreated(long topCreated) {
        this.topCreated = topCreated;
    }
}
