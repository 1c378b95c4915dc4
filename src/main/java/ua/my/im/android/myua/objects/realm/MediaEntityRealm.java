/*
 * Stores one message attachment in Realm as the entity's type code and link; only the link has a
 * getter.
 */
package ua.my.im.android.myua.objects.realm;

import io.realm.RealmObject;

import ua.my.im.android.myua.objects.roster.MediaEntity;

/**
 * Realm copy of one media attachment of a message.
 */
public class MediaEntityRealm extends RealmObject {
    private int type;
    private String link;

    /**
     * Realm needs the empty constructor.
     */
    public MediaEntityRealm() {
    }

    public MediaEntityRealm(MediaEntity mediaEntity) {
        this.type = mediaEntity.type;
        this.link = mediaEntity.link;
    }

    public String getLink() {
        return link;
    }
}
