/*
 * Groups integer codes into families named by prefix: errors, device, profile, media, feed,
 * message type, contact status, registration, venue update, user status, room role and message
 * kind. Every family starts at an UNSET value of 0, and each family except the error codes counts
 * up by one from there. All members are static final ints, so the compiler inlines them where they
 * are used and nothing limits a field to the listed values.
 */
package ua.my.im.android.myua.objects.roster;

public class EnumConstants {
  /**
   * The error codes are listed out of numeric order. Together they use each value from 0 to 29
   * once, plus 101 to 104, so a new code needs an unused number, for example 30.
   */
  public static final int ERROR_CODE_UNSET = 0;
  public static final int ERROR_CODE_UNKNOWN = 1;

  public static final int ERROR_CODE_PERMISSION_DENIED = 3;
  public static final int ERROR_CODE_SMS_SEND_FAILED = 4;
  public static final int ERROR_CODE_TOKEN_NOT_FOUND = 5;
  public static final int ERROR_CODE_USER_NOT_FOUND = 6;
  public static final int ERROR_CODE_CONTACT_NOT_FOUND = 7;
  /**
   * Value 2 sits here, after 7, so the source order is no guide to the next free number.
   */
  public static final int ERROR_CODE_SMS_CODE_NOT_CORRECT = 2;
  public static final int ERROR_CODE_DEVICE_ID_REQUIRED = 8;
  public static final int ERROR_CODE_DEVICE_NAME_REQUIRED = 9;
  public static final int ERROR_CODE_USER_ID_REQUIRED = 11;
  public static final int ERROR_CODE_BLOCKED_BY_SYSTEM = 10;
  public static final int ERROR_CODE_CONTACT_NAME_REQUIRED = 13;
  public static final int ERROR_CODE_PUBLIC_ID_REQUIRED = 14;
  public static final int ERROR_CODE_YOURSELF_ACTION = 15;
  public static final int ERROR_CODE_FEED_TYPE_NOT_VALID = 25;
  /**
   * Codes from 101 up form a separate range from 0 to 29; 102, 103 and 104 are spread further
   * down.
   */
  public static final int ERROR_CODE_WRONG_MIME_TYPE = 101;
  public static final int ERROR_CODE_USER_NAME_REQUIRED = 12;
  public static final int ERROR_CODE_ADD_CONTACT_DENIED = 16;
  public static final int ERROR_CODE_BLOCK_CONTACT_DENIED = 17;
  public static final int ERROR_CODE_UNBLOCK_CONTACT_DENIED = 18;
  public static final int ERROR_CODE_ADD_TO_SPAM_DENIED = 19;
  public static final int ERROR_CODE_DATA_NOT_VALID = 20;
  public static final int ERROR_CODE_USER_NAME_NOT_VALID = 21;
  public static final int ERROR_CODE_INVALID_MESSAGE = 22;
  public static final int ERROR_CODE_SIZE_LIMIT_EXCEEDED = 102;
  public static final int ERROR_CODE_REGISTRATION_NOT_FINISH = 23;
  public static final int ERROR_CODE_YOU_BLOCKED = 24;
  public static final int ERROR_CODE_SOCKET_TIMEOUT = 103;
  public static final int ERROR_CODE_STORAGE_ERROR = 104;
  public static final int ERROR_CODE_DEVICE_ID_NOT_VALID = 26;
  public static final int ERROR_CODE_INVALID_PHONE_NUMBER = 27;
  public static final int ERROR_CODE_GROUP_DELETED = 28;
  public static final int ERROR_CODE_NOT_A_MEMBER = 29;

  public static final int DEVICE_TYPE_UNSET = 0;
  public static final int DEVICE_TYPE_MOBILE = 1;
  public static final int DEVICE_TYPE_DESKTOP = 2;

  public static final int PROFILE_TYPE_UNSET = 0;
  public static final int PROFILE_TYPE_MAIN = 1;
  /**
   * Matches the profileType comment in ContactEntity: 1 for main and 2 for public.
   */
  public static final int PROFILE_TYPE_PUBLIC = 2;

  public static final int MEDIA_TYPE_UNSET = 0;
  public static final int MEDIA_TYPE_IMAGE = 1;
  public static final int MEDIA_TYPE_VIDEO = 2;
  public static final int MEDIA_TYPE_AUDIO = 3;
  /**
   * Uses the same numbering as the type comment in MediaEntity, from 1 for image through 4 for
   * document.
   */
  public static final int MEDIA_TYPE_DOCUMENT = 4;

  public static final int MESSAGE_FEED_TYPE_UNSET = 0;
  public static final int MESSAGE_FEED_TYPE_CHAT = 1;
  public static final int MESSAGE_FEED_TYPE_ROOM = 2;
  public static final int MESSAGE_FEED_TYPE_VENUE = 3;
  public static final int MESSAGE_FEED_TYPE_CHAT_PUBLIC = 4;

  public static final int MESSAGE_TYPE_UNSET = 0;
  public static final int MESSAGE_TYPE_NORMAL = 1;
  public static final int MESSAGE_TYPE_SYSTEM = 2;

  /**
   * The highest contact status is 7, so a listed code lies in the range 0 to 7.
   */
  public static final int CONTACT_STATUS_UNSET = 0;
  public static final int CONTACT_STATUS_PENDING = 1;
  public static final int CONTACT_STATUS_FRIEND = 2;
  public static final int CONTACT_STATUS_BLOCKED = 3;
  public static final int CONTACT_STATUS_I_AM_BLOCKED = 4;
  public static final int CONTACT_STATUS_DELETED = 5;
  public static final int CONTACT_STATUS_SPAMMER = 6;
  public static final int CONTACT_STATUS_I_AM_SPAMMER = 7;

  public static final int REGISTER_TYPE_UNSET = 0;
  public static final int REGISTER_TYPE_REGISTERED = 1;
  public static final int REGISTER_TYPE_NOT_REGISTERED = 2;

  public static final int VENUE_UPDATE_TYPE_UNSET = 0;
  public static final int VENUE_UPDATE_TYPE_JOINED = 1;
  public static final int VENUE_UPDATE_TYPE_LEFT = 2;

  public static final int USER_STATUS_UNSET = 0;
  public static final int USER_STATUS_ONLINE = 1;
  /**
   * Uses the same numbering as the status comment in StatusResp.
   */
  public static final int USER_STATUS_OFFLINE = 2;

  public static final int ROOM_MEMBER_ROLE_UNSET = 0;
  public static final int ROOM_MEMBER_ROLE_MEMBER = 1;
  public static final int ROOM_MEMBER_ROLE_ADMIN = 2;

  public static final int MESSAGE_KIND_UNSET = 0;
  public static final int MESSAGE_KIND_TEXT = 1;
  public static final int MESSAGE_KIND_IMAGE = 2;
  public static final int MESSAGE_KIND_VIDEO = 3;
  public static final int MESSAGE_KIND_AUDIO = 4;
  public static final int MESSAGE_KIND_MAP = 5;
  public static final int MESSAGE_KIND_DOCUMENT = 6;
  public static final int MESSAGE_KIND_STICKER = 7;
}
