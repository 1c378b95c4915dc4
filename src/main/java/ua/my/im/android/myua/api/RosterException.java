package ua.my.im.android.myua.api;

/**
 * An ErrorResp reply turned into an exception; code is its ERROR_CODE value.
 */
public class RosterException extends Exception {

    private int code;

    public RosterException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
