/*
 * Turns a MessageEntity into a Realm-stored message record keyed by a unique id, tagged with the
 * feed it belongs to. All four entity constructors copy the same fields: id, type, system-message
 * data, kind, timestamp, origin, payload, recipient, media, star flag, coordinates and venue
 * details. The longer overloads also record local sending state: just sent, uploading, and a local
 * URI. No constructor sets delivered, seen or notSent, so they start false and change only through
 * their setters. The no-argument constructor exists because Realm builds model objects through it.
 */
package ua.my.im.android.myua.objects.realm;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import ua.my.im.android.myua.objects.roster.MediaEntity;
import ua.my.im.android.myua.objects.roster.MessageEntity;

@RealmClass
public class MessageRealm extends RealmObject {
    /**
     * Realm enforces uniqueness on this field, so two messages that end up with the same id map to
     * one stored record when written with an upsert.
     */
    @PrimaryKey
    private String id;
    private long created;
    private String origin;
    private String systemMessageType;
    /**
     * Strings are held through StringRealm wrappers. The list stays null unless the entity had a
     * non-empty system message type and at least one param.
     */
    private RealmList<StringRealm> systemMessageParams;
    private int kind;
    private String payload;
    /**
     * Every entity constructor assigns a list here, so after them it is never null, though it may
     * be empty.
     */
    private RealmList<MediaEntityRealm> media;
    private boolean starred;
    /**
     * lat and lon keep their default 0.0 when the entity carries no geo list, so a stored 0,0
     * looks the same as having no coordinates.
     */
    private double lat;
    private double lon;
    private String recipient;
    private String feedId;
    private boolean delivered;
    private boolean seen;
    private int type;
    /**
     * justSentMessage, isMessageUploading and localMessageUri are set only by the three- to
     * five-argument constructors or by their setters; the two-argument constructor leaves them
     * false or null.
     */
    private boolean justSentMessage;
    private boolean notSent;
    private String localMessageUri;
    private boolean isMessageUploading;
    private String venueUsername;
    private String venuePhoto;

    /**
     * Realm needs a public no-argument constructor to create managed instances and to read rows
     * back.
     */
    public MessageRealm() {}

    /**
     * Builds a record from a received entity for the given feed, leaving all local sending flags
     * at their defaults.
     */
    public MessageRealm(MessageEntity messageEntity, String feedId) {

        // An empty or null entity id falls back to a derived key, so the primary key is still
        // filled.
        if (!TextUtils.isEmpty(messageEntity.id)) {
            this.setId(messageEntity.id);
        } else {
            // Java string concatenation gives origin followed by created in decimal. For example,
            // origin "u42" and created 1500 give "u421500"; a null origin becomes the text "null"
            // in front.
            this.setId(messageEntity.origin + String.valueOf(messageEntity.created));
        }

        this.setType(messageEntity.type);

        // System params are copied only when a system message type is present, so params sent
        // without a type are dropped.
        if (!TextUtils.isEmpty(messageEntity.systemMessageType)) {
            this.setSystemMessageType(messageEntity.systemMessageType);
            // An empty params list is not stored as an empty RealmList; the field is left null
            // instead.
            if (messageEntity.systemMessageParams != null && messageEntity.systemMessageParams.size() > 0) {
                RealmList<StringRealm> stringRealms = new RealmList<>();
                for (String uid: messageEntity.systemMessageParams) {
                    stringRealms.add(new StringRealm(uid));
                }
                this.setSystemMessageParams(stringRealms);
            }
        }

        this.setKind(messageEntity.kind);
        this.setCreated(messageEntity.created);
        this.setOrigin(messageEntity.origin);
        this.setPayload(messageEntity.payload);
        this.setRecipient(messageEntity.recipient);
        // The media list is built even when the entity has no media, so a null entity list becomes
        // an empty RealmList rather than null.
        RealmList<MediaEntityRealm> mediaEntceties = new RealmList<>();
        if (messageEntity.media != null) {
            for (MediaEntity media : messageEntity.media) {
                mediaEntceties.add(new MediaEntityRealm(media));
            }
        }
        this.setMedia(mediaEntceties);
        // The entity's starred is a nullable Boolean; null is stored as false, since the Realm
        // field is a primitive.
        this.setStarred(messageEntity.starred != null ? messageEntity.starred : false);
        // geo is read as a pair, with index 0 as latitude and index 1 as longitude.
        if (messageEntity.geo != null && messageEntity.geo.size() > 0) {
            this.setLat(messageEntity.geo.get(0));
            this.setLon(messageEntity.geo.get(1));
        }
        this.setFeedId(feedId);

        // Venue fields are written only when non-empty, so an empty string from the entity leaves
        // the stored value null.
        if (!TextUtils.isEmpty(messageEntity.venueUsername)) {
            this.setVenueUsername(messageEntity.venueUsername);
        }

        if (!TextUtils.isEmpty(messageEntity.venueAvatar)) {
            this.setVenuePhoto(messageEntity.venueAvatar);
        }
    }

    /**
     * Same mapping as the two-argument constructor, plus the justSentMessage flag supplied by the
     * caller.
     */
    public MessageRealm(MessageEntity messageEntity, String feedId, boolean justSentMessage) {

        if (!TextUtils.isEmpty(messageEntity.id)) {
            this.setId(messageEntity.id);
        } else {
            this.setId(messageEntity.origin + String.valueOf(messageEntity.created));
        }

        this.setType(messageEntity.type);

        if (!TextUtils.isEmpty(messageEntity.systemMessageType)) {
            this.setSystemMessageType(messageEntity.systemMessageType);
            if (messageEntity.systemMessageParams != null && messageEntity.systemMessageParams.size() > 0) {
                RealmList<StringRealm> stringRealms = new RealmList<>();
                for (String uid: messageEntity.systemMessageParams) {
                    stringRealms.add(new StringRealm(uid));
                }
                this.setSystemMessageParams(stringRealms);
            }
        }

        this.setKind(messageEntity.kind);
        this.setCreated(messageEntity.created);
        this.setOrigin(messageEntity.origin);
        this.setPayload(messageEntity.payload);
        this.setRecipient(messageEntity.recipient);
        RealmList<MediaEntityRealm> mediaEntceties = new RealmList<>();
        if (messageEntity.media != null) {
            for (MediaEntity media : messageEntity.media) {
                mediaEntceties.add(new MediaEntityRealm(media));
            }
        }
        this.setMedia(mediaEntceties);
        this.setStarred(messageEntity.starred != null ? messageEntity.starred : false);
        if (messageEntity.geo != null && messageEntity.geo.size() > 0) {
            this.setLat(messageEntity.geo.get(0));
            this.setLon(messageEntity.geo.get(1));
        }
        this.setFeedId(feedId);
        this.setJustSentMessage(justSentMessage);

        if (!TextUtils.isEmpty(messageEntity.venueUsername)) {
            this.setVenueUsername(messageEntity.venueUsername);
        }

        if (!TextUtils.isEmpty(messageEntity.venueAvatar)) {
            this.setVenuePhoto(messageEntity.venueAvatar);
        }
    }

    /**
     * Adds a local message URI to the three-argument mapping. An empty or null URI is not written,
     * so the field stays null.
     */
    public MessageRealm(MessageEntity messageEntity, String feedId, boolean justSentMessage, String localMessageUri) {

        if (!TextUtils.isEmpty(messageEntity.id)) {
            this.setId(messageEntity.id);
        } else {
            this.setId(messageEntity.origin + String.valueOf(messageEntity.created));
        }

        this.setType(messageEntity.type);

        if (!TextUtils.isEmpty(messageEntity.systemMessageType)) {
            this.setSystemMessageType(messageEntity.systemMessageType);
            if (messageEntity.systemMessageParams != null && messageEntity.systemMessageParams.size() > 0) {
                RealmList<StringRealm> stringRealms = new RealmList<>();
                for (String uid: messageEntity.systemMessageParams) {
                    stringRealms.add(new StringRealm(uid));
                }
                this.setSystemMessageParams(stringRealms);
            }
        }

        this.setKind(messageEntity.kind);
        this.setCreated(messageEntity.created);
        this.setOrigin(messageEntity.origin);
        this.setPayload(messageEntity.payload);
        this.setRecipient(messageEntity.recipient);
        RealmList<MediaEntityRealm> mediaEntceties = new RealmList<>();
        if (messageEntity.media != null) {
            for (MediaEntity media : messageEntity.media) {
                mediaEntceties.add(new MediaEntityRealm(media));
            }
        }
        this.setMedia(mediaEntceties);
        this.setStarred(messageEntity.starred != null ? messageEntity.starred : false);
        if (messageEntity.geo != null && messageEntity.geo.size() > 0) {
            this.setLat(messageEntity.geo.get(0));
            this.setLon(messageEntity.geo.get(1));
        }
        this.setFeedId(feedId);
        this.setJustSentMessage(justSentMessage);
        if (!TextUtils.isEmpty(localMessageUri)) {
            this.setLocalMessageUri(localMessageUri);
        }

        if (!TextUtils.isEmpty(messageEntity.venueUsername)) {
            this.setVenueUsername(messageEntity.venueUsername);
        }

        if (!TextUtils.isEmpty(messageEntity.venueAvatar)) {
            this.setVenuePhoto(messageEntity.venueAvatar);
        }
    }

    /**
     * The fullest overload, with argument order justSentMessage, isMessageUploading,
     * localMessageUri. The uploading flag is set unconditionally, while the URI is set only when
     * non-empty.
     */
    public MessageRealm(MessageEntity messageEntity, String feedId, boolean justSentMessage, boolean isMessageUploading, String localMessageUri) {

        if (!TextUtils.isEmpty(messageEntity.id)) {
            this.setId(messageEntity.id);
        } else {
            this.setId(messageEntity.origin + String.valueOf(messageEntity.created));
        }

        this.setType(messageEntity.type);

        if (!TextUtils.isEmpty(messageEntity.systemMessageType)) {
            this.setSystemMessageType(messageEntity.systemMessageType);
            if (messageEntity.systemMessageParams != null && messageEntity.systemMessageParams.size() > 0) {
                RealmList<StringRealm> stringRealms = new RealmList<>();
                for (String uid: messageEntity.systemMessageParams) {
                    stringRealms.add(new StringRealm(uid));
                }
                this.setSystemMessageParams(stringRealms);
            }
        }

        this.setKind(messageEntity.kind);
        this.setCreated(messageEntity.created);
        this.setOrigin(messageEntity.origin);
        this.setPayload(messageEntity.payload);
        this.setRecipient(messageEntity.recipient);
        RealmList<MediaEntityRealm> mediaEntceties = new RealmList<>();
        if (messageEntity.media != null) {
            for (MediaEntity media : messageEntity.media) {
                mediaEntceties.add(new MediaEntityRealm(media));
            }
        }
        this.setMedia(mediaEntceties);
        this.setStarred(messageEntity.starred != null ? messageEntity.starred : false);
        if (messageEntity.geo != null && messageEntity.geo.size() > 0) {
            this.setLat(messageEntity.geo.get(0));
            this.setLon(messageEntity.geo.get(1));
        }
        this.setFeedId(feedId);
        this.setJustSentMessage(justSentMessage);
        this.setIsMessageUploading(isMessageUploading);
        if (!TextUtils.isEmpty(localMessageUri)) {
            this.setLocalMessageUri(localMessageUri);
        }
        if (!TextUtils.isEmpty(messageEntity.venueUsername)) {
            this.setVenueUsername(messageEntity.venueUsername);
        }

        if (!TextUtils.isEmpty(messageEntity.venueAvatar)) {
            this.setVenuePhoto(messageEntity.venueAvatar);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getSystemMessageType() {
        return systemMessageType;
    }

    public void setSystemMessageType(String systemMessageType) {
        this.systemMessageType = systemMessageType;
    }

    /**
     * Returns null when the constructor had no system type or no params to copy.
     */
    public RealmList<StringRealm> getSystemMessageParams() {
        return systemMessageParams;
    }

    public void setSystemMessageParams(RealmList<StringRealm> systemMessageParams) {
        this.systemMessageParams = systemMessageParams;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Never null for records built through an entity constructor, though it may be empty.
     */
    public RealmList<MediaEntityRealm> getMedia() {
        return media;
    }

    public void setMedia(RealmList<MediaEntityRealm> media) {
        this.media = media;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /**
     * Holds 0.0 unless the entity carried a geo list.
     */
    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    /**
     * delivered, seen and notSent are not touched by any constructor, so they read false until
     * their setters are called.
     */
    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isJustSentMessage() {
        return justSentMessage;
    }

    public void setJustSentMessage(boolean justSentMessage) {
        this.justSentMessage = justSentMessage;
    }

    public boolean isNotSent() {
        return notSent;
    }

    public void setNotSent(boolean notSent) {
        this.notSent = notSent;
    }

    /**
     * Null unless a non-empty URI was passed to a constructor or set here.
     */
    public String getLocalMessageUri() {
        return localMessageUri;
    }

    public void setLocalMessageUri(String localMessageUri) {
        this.localMessageUri = localMessageUri;
    }

    /**
     * The getter shares its name with the boolean field, while the setter is named
     * setIsMessageUploading.
     */
    public boolean isMessageUploading() {
        return isMessageUploading;
    }

    public void setIsMessageUploading(boolean isMessageUploading) {
        this.isMessageUploading = isMessageUploading;
    }

    public String getVenueUsername() {
        return venueUsername;
    }

    public void setVenueUsername(String venueUsername) {
        this.venueUsername = venueUsername;
    }

    /**
     * Filled from the entity's venueAvatar field, not from a field named venuePhoto.
     */
    public String getVenuePhoto() {
        return venuePhoto;
    }

    public void setVenuePhoto(String venuePhoto) {
        this.venuePhoto = venuePhoto;
    }
}
