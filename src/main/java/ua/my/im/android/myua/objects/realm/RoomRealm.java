package ua.my.im.android.myua.objects.realm;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;

import ua.my.im.android.myua.objects.roster.RoomEntity;

/**
 * Realm copy of a group room. It has no primary key: every copy is stored as a new record, so
 * whoever replaces the room of a chat entry removes the old one.
 */
public class RoomRealm extends RealmObject {
    private String id;
    private long created;
    private long updated;
    private RealmList<StringRealm> members;
    private RealmList<StringRealm> admins;
    private String topic;
    private String picture;
    private Boolean deleted;
    private boolean readOnly;

    public RoomRealm() {
    }

    public RoomRealm(RoomEntity room) {
        this.id = room.id;
        this.created = room.created;
        this.updated = room.updated;
        // Both lists are always set, and they are empty rather than null when the source is null.
        this.members = toStringRealms(room.members);
        this.admins = toStringRealms(room.admins);
        this.topic = room.topic;
        this.picture = room.picture;
        // Copied as it is, so null stays null.
        this.deleted = room.deleted;
    }

    /**
     * readOnly marks a room the current user is no longer a member of.
     */
    public RoomRealm(RoomEntity room, boolean readOnly) {
        this(room);
        this.readOnly = readOnly;
    }

    private static RealmList<StringRealm> toStringRealms(ArrayList<String> strings) {
        RealmList<StringRealm> stringRealms = new RealmList<>();
        if (strings != null) {
            for (String string : strings) {
                stringRealms.add(new StringRealm(string));
            }
        }
        return stringRealms;
    }

    public RealmList<StringRealm> getMembers() {
        return members;
    }

    public RealmList<StringRealm> getAdmins() {
        return admins;
    }

    public String getTopic() {
        return topic;
    }

    public String getPicture() {
        return picture;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
