/*
 * Stand-in for the proxy Realm 0.88 generates for MessageRealm: only the static members that the
 * ChatUpdateRealm proxy calls. copyOrUpdate goes through the in-memory store; the JSON readers and
 * detached copies work on rows, which the stand-in does not keep.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.Map;

import org.json.JSONObject;

import ua.my.im.android.myua.objects.realm.MessageRealm;

public class MessageRealmRealmProxy {

    public static Table initTable(ImplicitTransaction transaction) {
        return transaction.getTable("class_MessageRealm");
    }

    public static MessageRealm createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no rows");
    }

    public static MessageRealm createUsingJsonStream(Realm realm, JsonReader reader) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no rows");
    }

    /** Stores a copy; with update, it overwrites the stored message with the same id. */
    public static MessageRealm copyOrUpdate(Realm realm, MessageRealm object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        return update ? realm.copyToRealmOrUpdate(object) : realm.copyToRealm(object);
    }

    public static MessageRealm createDetachedCopy(MessageRealm realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no rows");
    }
}
