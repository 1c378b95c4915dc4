/*
 * Stores a contact as a Realm object keyed by id and filled from a ContactEntity. The constructor
 * copies each field, skipping null or empty source values so they keep Java defaults. It turns the
 * phone and email string lists into RealmLists of StringRealm wrappers. setName also fills
 * nameSearch with a lower-case copy of the name, so the two fields change together when the name
 * is set through it.
 */
package ua.my.im.android.myua.objects.realm;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import ua.my.im.android.myua.objects.roster.ContactEntity;

public class ContactEntityRealm extends RealmObject {
    @PrimaryKey
    private String id;
    private String userId;
    private long created;
    private long updated;
    private int status;

    private int profileType;
    private String name;
    /**
     * Lower-case copy of name, written by setName; it stays null when the constructor gets no
     * name, because setName is then not called.
     */
    private String nameSearch;
    private RealmList<StringRealm> phone;
    private RealmList<StringRealm> email;
    private String thumbnail;
    private String photo;
    private String skype;
    private String facebookId;
    private String vkontakteId;
    private boolean blockedBySystem;

    public ContactEntityRealm() {
    }

    public ContactEntityRealm(ContactEntity contactEntityS) {
        if (contactEntityS.id != null) {
            this.setId(contactEntityS.id);
        } else {
            // An entity without an id gets a random UUID plus "-name", for example
            // "<uuid>-Anna", so no two such contacts share a key.
            String id = UUID.randomUUID().toString();
            // With a null name the key is the bare UUID string.
            if (contactEntityS.name != null) {id+="-"+contactEntityS.name;}
            this.setId(id);
        }
        if (contactEntityS.userId != null) this.setUserId(contactEntityS.userId);
        this.setCreated(contactEntityS.created);
        this.setUpdated(contactEntityS.updated);
        if (contactEntityS.name != null) this.setName(contactEntityS.name);

        // Both lists are always set and are never null; a null source list gives an empty
        // RealmList.
        RealmList<StringRealm> phoneList = new RealmList<>();
        // The stored phones come from originalPhone, one StringRealm per entry, in source order.
        if (contactEntityS.originalPhone != null) {
            for (int i = 0; i < contactEntityS.originalPhone.size(); i++) {
                phoneList.add(new StringRealm(contactEntityS.originalPhone.get(i)));
            }
        }
        this.setPhone(phoneList);

        RealmList<StringRealm> emailList = new RealmList<>();
        if (contactEntityS.email != null) {
            for (int i = 0; i < contactEntityS.email.size(); i++) {
                emailList.add(new StringRealm(contactEntityS.email.get(i)));
            }
        }
        this.setEmail(emailList);

        if (contactEntityS.skype != null) this.setSkype(contactEntityS.skype);

        if (contactEntityS.vkontakteId != null) this.setVkontakteId(contactEntityS.vkontakteId);
        if (contactEntityS.facebookId != null) this.setFacebookId(contactEntityS.facebookId);

        // Photo and thumbnail use isEmpty, so an empty string is skipped as well as null. Skype,
        // vkontakteId and facebookId only check for null, so an empty string for those is stored.
        if (!TextUtils.isEmpty(contactEntityS.photo)) this.setPhoto(contactEntityS.photo);
        if (!TextUtils.isEmpty(contactEntityS.thumbnail)) this.setThumbnail(contactEntityS.thumbnail);

        this.setStatus(contactEntityS.status);
        this.setProfileType(contactEntityS.profileType);
        // blockedBySystem is checked against null, so it is a boxed Boolean; a null leaves the
        // field false.
        if (contactEntityS.blockedBySystem != null) this.setBlockedBySystem(contactEntityS.blockedBySystem);
    }

    public String getNameSearch() {
        return nameSearch;
    }

    /**
     * Setting this directly does not touch name, so the two can stop matching.
     */
    public void setNameSearch(String nameSearch) {
        this.nameSearch = nameSearch;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The lower-case copy uses the default locale, so "Anna" becomes "anna". A null name
        // stores "" here while name itself becomes null.
        setNameSearch(name==null?"":name.toLowerCase());
        this.name = name;
    }

    public RealmList<StringRealm> getPhone() {
        return phone;
    }

    public void setPhone(RealmList<StringRealm> phone) {
        this.phone = phone;
    }

    public RealmList<StringRealm> getEmail() {
        return email;
    }

    public void setEmail(RealmList<StringRealm> email) {
        this.email = email;
    }

    public String getSkype() {
        return skype;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getVkontakteId() {
        return vkontakteId;
    }

    public void setVkontakteId(String vkontakteId) {
        this.vkontakteId = vkontakteId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProfileType() {
        return profileType;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public boolean isBlockedBySystem() {
        return blockedBySystem;
    }

    public void setBlockedBySystem(boolean blockedBySystem) {
        this.blockedBySystem = blockedBySystem;
    }
}
