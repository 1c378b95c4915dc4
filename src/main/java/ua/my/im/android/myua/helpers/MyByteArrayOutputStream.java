/*
 * Returns the internal buffer itself, uncopied; only its first size() bytes hold written data.
 */
package ua.my.im.android.myua.helpers;

import java.io.ByteArrayOutputStream;

public class MyByteArrayOutputStream extends ByteArrayOutputStream {

    public synchronized byte toByteArray()[] {
        return buf;
    }

}
