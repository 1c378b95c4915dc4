/*
 * Serializable public-field record of a user's id, images, name, phone and email.
 */
package ua.my.im.android.myua.objects;

import java.io.Serializable;

public class IdUser implements Serializable{

    public String id;
    public String photo;
    public String thumbnail;
    public String name;
    public String phone;
    public String email;
}
