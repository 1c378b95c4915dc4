/*
 * Stand-in for erlide's org.erlide.util.erlang.TypeConverter: only erlang2java, for the types the
 * roster records use. Binaries decode as UTF-8; floats convert to double as well.
 */
package org.erlide.util.erlang;

import com.ericsson.otp.erlang.OtpErlangAtom;
import com.ericsson.otp.erlang.OtpErlangBinary;
import com.ericsson.otp.erlang.OtpErlangDouble;
import com.ericsson.otp.erlang.OtpErlangLong;
import com.ericsson.otp.erlang.OtpErlangObject;
import com.ericsson.otp.erlang.OtpErlangString;

import java.nio.charset.Charset;

public class TypeConverter {

    public static Object erlang2java(OtpErlangObject obj, Class<?> cls) throws SignatureException {
        if (cls == obj.getClass()) {
            return obj;
        }
        if (cls == String.class) {
            if (obj instanceof OtpErlangString) {
                return ((OtpErlangString) obj).stringValue();
            }
            if (obj instanceof OtpErlangAtom) {
                return ((OtpErlangAtom) obj).atomValue();
            }
            if (obj instanceof OtpErlangBinary) {
                return new String(((OtpErlangBinary) obj).binaryValue(), Charset.forName("utf-8"));
            }
        } else if (obj instanceof OtpErlangLong) {
            long value = ((OtpErlangLong) obj).longValue();
            if (cls == int.class || cls == Integer.class) {
                return (int) value;
            }
            if (cls == long.class || cls == Long.class) {
                return value;
            }
        } else if (obj instanceof OtpErlangAtom) {
            if (cls == boolean.class || cls == Boolean.class) {
                String atom = ((OtpErlangAtom) obj).atomValue();
                if (atom.equals("true") || atom.equals("false")) {
                    return atom.equals("true");
                }
            }
        } else if (obj instanceof OtpErlangDouble) {
            if (cls == double.class || cls == Double.class) {
                return ((OtpErlangDouble) obj).doubleValue();
            }
        }
        // Any other pairing throws here, including lists, tuples and arrays, which erlide's own
        // converter also handles.
        throw new SignatureException("cannot convert " + obj + " to " + cls.getName());
    }
}
