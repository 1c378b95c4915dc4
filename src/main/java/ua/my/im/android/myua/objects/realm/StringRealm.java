package ua.my.im.android.myua.objects.realm;

import io.realm.RealmObject;

/**
 * One string inside a RealmList (phone numbers, emails, member ids). It has no primary key, so
 * the same string may be stored many times.
 */
public class StringRealm extends RealmObject {
    private String string;

    public StringRealm() {
    }

    public StringRealm(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
