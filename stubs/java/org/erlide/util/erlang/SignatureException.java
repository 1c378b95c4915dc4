/* Stand-in for erlide's org.erlide.util.erlang.SignatureException: only what the app uses. */
package org.erlide.util.erlang;

public class SignatureException extends Exception {

    public SignatureException(String message) {
        super(message);
    }
}
