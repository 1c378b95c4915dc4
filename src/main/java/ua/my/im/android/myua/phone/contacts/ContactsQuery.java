package ua.my.im.android.myua.phone.contacts;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Constants used to query the Contacts Provider.
 */
public interface ContactsQuery {

    // An identifier for the loader
    final static int QUERY_ID = 1;

    final static String MIME_TYPE_SKYPE = "vnd.android.cursor.item/com.skype.android.chat.action";
    final static String MIME_TYPE_VK = "vnd.android.cursor.item/vnd.com.vkontakte.android.profile";

    // A content URI for the Contacts table
    final static Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;

    // The sort order for the returned Cursor
    @SuppressLint("InlinedApi")
    final static String SORT_ORDER =
            ContactsContract.Contacts.SORT_KEY_PRIMARY;

    // The query projection (columns to fetch from the provider)
    @SuppressLint("InlinedApi")
    final static String[] PROJECTION = {
            ContactsContract.Data._ID,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA4,
            ContactsContract.Data.LOOKUP_KEY,
            SORT_ORDER,
    };

    @SuppressLint("InlinedApi")
    final static String SELECTION =
            "display_name<>'' AND in_visible_group=1 AND " +
                    "(" + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE +
                    "' OR " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'" +
                    " OR " + ContactsContract.Data.MIMETYPE + "='" + ContactsQuery.MIME_TYPE_SKYPE + "'" +
                    " OR " + ContactsContract.Data.MIMETYPE + "='" + ContactsQuery.MIME_TYPE_VK + "')";
}
