/*
 * Copies a UserEntity's id, name, photo and thumbnail into Realm; no getters or setters are
 * declared, so the values are set only by this constructor.
 */
package ua.my.im.android.myua.objects.realm;

import io.realm.RealmObject;

import ua.my.im.android.myua.objects.roster.UserEntity;

/**
 * Realm copy of a room member: id, name and pictures.
 */
public class UserEntityRealm extends RealmObject {
    private String id;
    private String name;
    private String photo;
    private String thumbnail;

    /**
     * Realm needs the empty constructor.
     */
    public UserEntityRealm() {
    }

    public UserEntityRealm(UserEntity userEntity) {
        this.id = userEntity.id;
        this.name = userEntity.name;
        this.photo = userEntity.photo;
        this.thumbnail = userEntity.thumbnail;
    }
}
