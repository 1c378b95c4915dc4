/*
 * Collects one phone-book contact from several Contacts Provider data rows. Each row passed to
 * updateFields is sorted by its MIME type into the number or email lists, or into the vk or skype
 * value. Rows of any other MIME type are ignored.
 */
package ua.my.im.android.myua.phone.contacts;

import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;

public class AndroidContact {
    /**
     * Both lists start empty and keep duplicates in the order the rows arrive.
     */
    public ArrayList<String> numbers = new ArrayList<>();
    public ArrayList<String> emails = new ArrayList<>();
    public String vk;
    public String skype;
    public String displayName;
    public String lookupKey;

    public AndroidContact() {

    }

    public AndroidContact(String lookupKey, String displayName) {
        this.lookupKey = lookupKey;
        this.displayName = displayName;
    }

    /**
     * Callers pass every data row of one contact here. A repeated vk or skype row overwrites the
     * earlier value, while numbers and emails accumulate.
     */
    public void updateFields(ContactBaseObject fields) {
        switch (fields.mimeType) {
            case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                // DATA4 of a phone row is its normalized number; the raw DATA1 number is used only
                // when that is null or empty.
                if (!TextUtils.isEmpty(fields.data4)) {
                    numbers.add(fields.data4);
                } else {
                    numbers.add(fields.data1);
                }
                break;
            case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                emails.add(fields.data1);
                break;
            case ContactsQuery.MIME_TYPE_VK:
                vk = fields.data1;
                break;
            case ContactsQuery.MIME_TYPE_SKYPE:
                skype = fields.data1;
                break;
        }
    }
}
