/* Stand-in for the interface Realm 0.88's build plugin generates for RoomRealm. */
package io.realm;

import ua.my.im.android.myua.objects.realm.StringRealm;

public interface RoomRealmRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    long realmGet$created();
    void realmSet$created(long value);
    long realmGet$updated();
    void realmSet$updated(long value);
    RealmList<StringRealm> realmGet$members();
    void realmSet$members(RealmList<StringRealm> value);
    RealmList<StringRealm> realmGet$admins();
    void realmSet$admins(RealmList<StringRealm> value);
    String realmGet$topic();
    void realmSet$topic(String value);
    String realmGet$picture();
    void realmSet$picture(String value);
    Boolean realmGet$deleted();
    void realmSet$deleted(Boolean value);
    boolean realmGet$readOnly();
    void realmSet$readOnly(boolean value);
}
