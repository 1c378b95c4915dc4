/*
 * Stand-in for the proxy Realm 0.88 generates for StringRealm: only the static members that the
 * RoomRealm proxy calls. copyOrUpdate goes through the in-memory store; the JSON readers and
 * detached copies work on rows, which the stand-in does not keep.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.Map;

import org.json.JSONObject;

import ua.my.im.android.myua.objects.realm.StringRealm;

public class StringRealmRealmProxy {

    public static Table initTable(ImplicitTransaction transaction) {
        return transaction.getTable("class_StringRealm");
    }

    public static StringRealm createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no rows");
    }

    public static StringRealm createUsingJsonStream(Realm realm, JsonReader reader) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no rows");
    }

    /** Stores a copy; StringRealm has no primary key, so it is always a new object. */
    public static StringRealm copyOrUpdate(Realm realm, StringRealm object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        return realm.copyToRealm(object);
    }

    public static StringRealm createDetachedCopy(StringRealm realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no rows");
    }
}
