/*
 * Shared size limit and request code; MAX_FILE_SIZE works out to 1024 × 1024 × 10 = 10,485,760
 * bytes.
 */
package ua.my.im.android.myua.helpers;

public class Constants {

    public static final long MAX_FILE_SIZE = 1024 * 1024 * 10; // 10 MB

    public static final int REQUEST_PHOTO_CAPTURE = 2222;

}
