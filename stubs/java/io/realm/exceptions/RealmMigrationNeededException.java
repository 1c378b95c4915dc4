/* Stand-in for Realm 0.88's io.realm.exceptions.RealmMigrationNeededException. */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    /**
     * Unlike Realm, which keeps the path for getPath(), this stub only appends the path to the
     * message.
     */
    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
