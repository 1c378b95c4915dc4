/*
 * Builds outgoing messages ready to send. build wraps the entity from buildMessage in a Message
 * that carries the feed type and id. buildMessage picks a per-kind builder, and every builder
 * starts from buildBaseMessageEntity, which stamps an adjusted time, sender, recipient, optional
 * location and an id made from time and sender. Media kinds then add at most one MediaEntity from
 * the url. Sender identity, the clock offset and the location setting are read from
 * PreferenceHelper on each call.
 */
package ua.my.im.android.myua.objects;

import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;

import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.roster.EnumConstants;
import ua.my.im.android.myua.objects.roster.MediaEntity;
import ua.my.im.android.myua.objects.roster.Message;
import ua.my.im.android.myua.objects.roster.MessageEntity;
import ua.my.im.android.myua.objects.roster.UserEntity;

public class MessageBuilder {

    /**
     * Passes a null path, so the message id is never extended.
     */
    public static Message build(int messageKind, int feedType, String feedId, String messageText,
            Location location, String url) {
        return build(messageKind, feedType, feedId, messageText, location, url, null);
    }

    public static MessageEntity buildMessage(int messageKind, int feedType, String feedId,
            String messageText, Location location, String url) {
        return buildMessage(messageKind, feedType, feedId, messageText, location, url, null);
    }

    /**
     * The entity gets the same feedType and feedId as the wrapper, so its recipient always equals
     * message.feedId.
     */
    public static Message build(int messageKind, int feedType, String feedId, String messageText,
            Location location, String url, String path) {
        Message message = new Message();
        message.feedType = feedType;
        message.feedId = feedId;
        message.message = buildMessage(messageKind, feedType, feedId, messageText, location, url, path);
        return message;
    }

    /**
     * Returns null for a kind not listed below. url matters only to the image, video, audio and
     * document kinds, path only to images, and messageText is ignored for maps.
     */
    public static MessageEntity buildMessage(int messageKind, int feedType, String feedId,
            String messageText, Location location, String url, String path) {
        MessageEntity messageEntity = null;
        switch (messageKind) {
            case EnumConstants.MESSAGE_KIND_TEXT:
                messageEntity = buildTextMessage(messageText, feedType, feedId, location);
                break;
            case EnumConstants.MESSAGE_KIND_IMAGE:
                messageEntity = buildImageMessage(messageText, feedType, feedId, location,
                        url, path);
                break;
            case EnumConstants.MESSAGE_KIND_VIDEO:
                messageEntity = buildVideoMessage(messageText, feedType, feedId, location, url);
                break;
            case EnumConstants.MESSAGE_KIND_AUDIO:
                messageEntity = buildAudioMessage(messageText, feedType, feedId, location, url);
                break;
            case EnumConstants.MESSAGE_KIND_MAP:
                messageEntity = buildMapMessage(feedType, feedId, location);
                break;
            case EnumConstants.MESSAGE_KIND_DOCUMENT:
                messageEntity = buildDocumentMessage(messageText, feedType, feedId, location, url);
                break;
            case EnumConstants.MESSAGE_KIND_STICKER:
                messageEntity = buildStickerMessage(messageText, feedType, feedId, location);
                break;
        }
        return messageEntity;
    }

    /**
     * created and id use the local clock minus PreferenceHelper.getTimestampDiff(); for example, a
     * clock of 5,000,800 ms and a diff of 800 give 5,000,000. Chat and room feeds are sent as the
     * private user, every other feed type as the public user.
     */
    private static MessageEntity buildBaseMessageEntity(int feedType, String feedId,
            Location location) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.created = System.currentTimeMillis()
                - PreferenceHelper.getTimestampDiff();
        messageEntity.media = new ArrayList<>();
        messageEntity.type = EnumConstants.MESSAGE_TYPE_NORMAL;
        if (feedType == EnumConstants.MESSAGE_FEED_TYPE_CHAT
                || feedType == EnumConstants.MESSAGE_FEED_TYPE_ROOM) {
            messageEntity.origin = PreferenceHelper.getIdUser().id;
        } else {
            messageEntity.origin = PreferenceHelper.getPublicUser().id;
        }
        messageEntity.recipient = feedId;

        // geo is always a list, empty unless a location is given, the feed is not a venue and
        // location sharing is on for this feed. Index 0 holds latitude and index 1 longitude.
        ArrayList<Double> geo = new ArrayList<>();
        if (location != null && feedType != EnumConstants.MESSAGE_FEED_TYPE_VENUE
                && PreferenceHelper.isSendLocation(feedId)) {
            geo.add(0, location.getLatitude());
            geo.add(1, location.getLongitude());
        }
        messageEntity.geo = geo;

        // Venue feeds carry the sender's public name and avatar
        if (feedType == EnumConstants.MESSAGE_FEED_TYPE_VENUE) {
            UserEntity myUser = PreferenceHelper.getPublicUser();
            messageEntity.venueUsername = myUser.name;
            if (!TextUtils.isEmpty(myUser.thumbnail)) {
                messageEntity.venueAvatar = myUser.thumbnail;
            }
        }

        // The clock is read again and overwrites created, so created and the id share one value.
        // With time 5000000 and origin abc the id is 5000000-abc, and two messages from one sender
        // in the same millisecond get equal ids.
        long timeSend = System.currentTimeMillis() - PreferenceHelper.getTimestampDiff();
        messageEntity.created = timeSend;
        messageEntity.id = String.valueOf(timeSend) + "-" + messageEntity.origin;
        return messageEntity;
    }

    private static MessageEntity buildTextMessage(String messageText, int feedType, String feedId,
            Location location) {
        MessageEntity messageEntity = buildBaseMessageEntity(feedType, feedId, location);
        messageEntity.payload = messageText;
        messageEntity.kind = EnumConstants.MESSAGE_KIND_TEXT;
        return messageEntity;
    }

    /**
     * Media payloads are never null, because null or empty text becomes an empty string. A null
     * url leaves media empty, so the message carries its kind but no link.
     */
    private static MessageEntity buildMediaMessage(String messageText, int feedType, String feedId,
            Location location, String url, int type, String path) {
        MessageEntity messageEntity = buildBaseMessageEntity(feedType, feedId, location);

        if (!TextUtils.isEmpty(messageText)) {
            messageEntity.payload = messageText;
        } else {
            messageEntity.payload = "";
        }

        if (url != null) {
            MediaEntity mediaEntity = new MediaEntity();
            // The media type comes from the caller, one of the MEDIA_TYPE constants matching the
            // message kind.
            mediaEntity.type = type;
            mediaEntity.link = url;
            messageEntity.media.add(mediaEntity);
        }
        // A path is appended to the id, so messages with equal time and origin differ when their
        // paths differ.
        if (path != null) messageEntity.id = messageEntity.id + path;
        return messageEntity;
    }

    /**
     * Video, audio and document messages use this overload, so their ids are never extended by a
     * path.
     */
    private static MessageEntity buildMediaMessage(String messageText, int feedType, String feedId,
            Location location, String url, int type) {
        return buildMediaMessage(messageText, feedType, feedId, location, url, type, null);
    }

    private static MessageEntity buildImageMessage(String messageText, int feedType, String feedId,
            Location location, String url) {
        return buildImageMessage(messageText, feedType, feedId, location, url, null);
    }

    /**
     * Only image messages can carry a path into the id.
     */
    private static MessageEntity buildImageMessage(String messageText, int feedType, String feedId,
            Location location, String url, String path) {
        MessageEntity messageEntity = buildMediaMessage(messageText, feedType, feedId, location,
                url, EnumConstants.MEDIA_TYPE_IMAGE, path);
        messageEntity.kind = EnumConstants.MESSAGE_KIND_IMAGE;
        return messageEntity;
    }

    private static MessageEntity buildVideoMessage(String messageText, int feedType, String feedId,
            Location location, String url) {
        MessageEntity messageEntity = buildMediaMessage(messageText, feedType, feedId, location,
                url, EnumConstants.MEDIA_TYPE_VIDEO);
        messageEntity.kind = EnumConstants.MESSAGE_KIND_VIDEO;
        return messageEntity;
    }

    private static MessageEntity buildAudioMessage(String messageText, int feedType, String feedId,
            Location location, String url) {
        MessageEntity messageEntity = buildMediaMessage(messageText, feedType, feedId, location,
                url, EnumConstants.MEDIA_TYPE_AUDIO);
        messageEntity.kind = EnumConstants.MESSAGE_KIND_AUDIO;
        return messageEntity;
    }

    private static MessageEntity buildDocumentMessage(String messageText, int feedType,
            String feedId, Location location, String url) {
        MessageEntity messageEntity = buildMediaMessage(messageText, feedType, feedId, location,
                url, EnumConstants.MEDIA_TYPE_DOCUMENT);
        messageEntity.kind = EnumConstants.MESSAGE_KIND_DOCUMENT;
        return messageEntity;
    }

    /**
     * Built as text first, so the payload is messageText unchanged, even when null, and only kind
     * is switched to sticker.
     */
    private static MessageEntity buildStickerMessage(String messageText, int feedType,
            String feedId, Location location) {
        MessageEntity messageEntity = buildTextMessage(messageText, feedType, feedId, location);
        messageEntity.kind = EnumConstants.MESSAGE_KIND_STICKER;
        return messageEntity;
    }

    /**
     * Map messages overwrite the base geo with the given location regardless of feed type or the
     * sharing setting; a null location leaves geo empty.
     */
    private static MessageEntity buildMapMessage(int feedType, String feedId, Location location) {
        MessageEntity messageEntity = buildBaseMessageEntity(feedType, feedId, location);
        messageEntity.kind = EnumConstants.MESSAGE_KIND_MAP;

        ArrayList<Double> geo = new ArrayList<>();
        if (location != null) {
            geo.add(0, location.getLatitude());
            geo.add(1, location.getLongitude());
        }

        messageEntity.geo = geo;
        return messageEntity;
    }
}
