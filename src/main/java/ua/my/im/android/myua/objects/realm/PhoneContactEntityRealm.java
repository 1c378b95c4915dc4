/*
 * Copies an AndroidContact into a Realm record keyed by the contact's lookup key, holding its
 * display name, phone numbers, emails and Skype and VK ids. The phone and email lists are always
 * created, possibly empty, with each value wrapped in a StringRealm. The constructor never sets
 * created, facebookId or sent, so they keep 0, null and false until their setters are called.
 */
package ua.my.im.android.myua.objects.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import ua.my.im.android.myua.phone.contacts.AndroidContact;

public class PhoneContactEntityRealm extends RealmObject {
    /**
     * The lookup key is the primary key, so saving the same contact twice with an upsert updates
     * one record rather than adding a second.
     */
    @PrimaryKey
    private String id;
    private long created;
    private String name;
    private RealmList<StringRealm> phone;
    private RealmList<StringRealm> email;
    private String skype;
    private String facebookId;
    private String vkontakteId;
    private boolean sent;

    /**
     * No-argument constructor required by Realm for creating and loading instances.
     */
    public PhoneContactEntityRealm(){}

    public PhoneContactEntityRealm(AndroidContact androidContact) {
        this.setId(androidContact.lookupKey);
        this.setName(androidContact.displayName);
        RealmList<StringRealm> strings = new RealmList<>();
        // Null or empty number lists give an empty RealmList, so getPhone is not null for records
        // built from a contact.
        if (androidContact.numbers != null && androidContact.numbers.size() > 0) {
            for (String phoneNumber : androidContact.numbers) {
                strings.add(new StringRealm(phoneNumber));

            }
        }
        this.setPhone(strings);

        RealmList<StringRealm> stringsEmails = new RealmList<>();
        if (androidContact.emails != null && androidContact.emails.size() > 0) {
            for (String email : androidContact.emails) {
                stringsEmails.add(new StringRealm(email));

            }
        }
        this.setEmail(stringsEmails);

        // Skype and VK ids are copied only when non-null. Unlike the venue fields in MessageRealm,
        // an empty string is still stored here.
        if (androidContact.skype != null) {
            this.setSkype(androidContact.skype);
        }

        if (androidContact.vk != null) {
            this.setVkontakteId(androidContact.vk);
        }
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
        this.name = name;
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

    /**
     * Starts false on construction and changes only through setSent.
     */
    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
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
}
