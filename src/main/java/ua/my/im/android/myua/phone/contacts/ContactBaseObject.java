/*
 * Holds the columns of one Contacts Provider data row, copied from a cursor positioned on that
 * row, for use by AndroidContact.updateFields.
 */
package ua.my.im.android.myua.phone.contacts;

import android.database.Cursor;

public class ContactBaseObject {
    public String displayName;
    public String data1;
    public String data4;
    public String lookUpKey;
    public String mimeType;

    public ContactBaseObject() {

    }

    // Column indices follow ContactsQuery.PROJECTION
    public ContactBaseObject(Cursor data) {
        // Index 0 (_ID) and index 6 (the sort key) are not read.
        this.displayName = data.getString(2);
        this.mimeType = data.getString(1);
        this.data1 = data.getString(3);
        this.data4 = data.getString(4);
        this.lookUpKey = data.getString(5);
    }
}
