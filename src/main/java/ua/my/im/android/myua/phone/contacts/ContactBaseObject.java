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
        final String displayName = data.getString(2);
        final String mimeType = data.getString(1);
        final String type = data.getString(3);
        final String detail = data.getString(4);
        final String lookUpKey = data.getString(5);
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.data1 = type;
        this.data4 = detail;
        this.lookUpKey = lookUpKey;
    }
}
