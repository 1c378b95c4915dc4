/* Stand-in for the interface Realm 0.88's build plugin generates for ChatUpdateRealm. */
package io.realm;

import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.realm.RoomRealm;

public interface ChatUpdateRealmRealmProxyInterface {
    String realmGet$feedId();
    void realmSet$feedId(String value);
    int realmGet$feedType();
    void realmSet$feedType(int value);
    long realmGet$delivered();
    void realmSet$delivered(long value);
    long realmGet$seen();
    void realmSet$seen(long value);
    int realmGet$unread();
    void realmSet$unread(int value);
    boolean realmGet$hide();
    void realmSet$hide(boolean value);
    RoomRealm realmGet$room();
    void realmSet$room(RoomRealm value);
    MessageRealm realmGet$top();
    void realmSet$top(MessageRealm value);
    boolean realmGet$typing();
    void realmSet$typing(boolean value);
    long realmGet$topCreated();
    void realmSet$topCreated(long value);
}
