package ua.my.im.android.myua.otp;

import com.ericsson.otp.erlang.OtpErlangDecodeException;
import com.ericsson.otp.erlang.OtpErlangString;
import com.ericsson.otp.erlang.OtpExternal;
import com.ericsson.otp.erlang.OtpInputStream;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Based on OtpInputStream.read_string(), decoding byte strings as UTF-8.
 */
public class CustomOtpInputStream extends OtpInputStream {

    /**
     * Create a stream from the contents of the byte array.
     *
     * @param buf
     *            the byte array from which to create the stream.
     */
    public CustomOtpInputStream(byte[] buf) {
        super(buf);
    }

    /**
     * Create a stream from the contents of the byte array.
     *
     * @param buf
     *            the byte array from which to create the stream.
     * @param flags
     *            A hint to indicate certain properties of the data format.
     */
    public CustomOtpInputStream(byte[] buf, int flags) {
        super(buf, flags);
    }

    /**
     * Create a stream from the contents of the byte array.
     *
     * @param bin
     *            the byte array from which to create the stream.
     * @param offset
     *            the offset within {@code bin} to start reading from.
     * @param length
     *            the number of bytes to use from {@code bin}.
     * @param flags
     *            a hint to indicate certain properties of the data format.
     */
    public CustomOtpInputStream(byte[] bin, int offset, int length, int flags) {
        super(bin, offset, length, flags);
    }

    @Override
    public String read_string() throws OtpErlangDecodeException {
        final int tag = read1skip_version();
        switch (tag) {
            case OtpExternal.nilTag:
                return "";
            case OtpExternal.stringTag:
                final int len1 = read2BE();
                if (len1 == 0) {
                    return ""; // empty string
                }

                final byte[] strbuf1 = new byte[len1];
                readN(strbuf1);

                return newString(strbuf1);
            case OtpExternal.listTag:
                int[] codePoints;

                final int arity = read4BE();
                codePoints = new int[arity];

                for (int i = 0; i < arity; ++i) {
                    codePoints[i] = read_int();
                    if (!OtpErlangString.isValidCodePoint(codePoints[i])) {
                        throw new OtpErlangDecodeException(
                                "Invalid CodePoint: " + codePoints[i]);
                    }
                }
                read_nil();

                ByteBuffer buffer = ByteBuffer
                        .allocate(codePoints.length * (Integer.SIZE / 8));

                IntBuffer intBuffer = buffer.asIntBuffer();
                intBuffer.put(codePoints);
                byte[] array = buffer.array();
                try {
                    return new String(array, "UTF-32BE");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // falls through to the error below
            default:
                throw new OtpErlangDecodeException(
                        "Wrong tag encountered, expected " + OtpExternal.stringTag
                                + " or " + OtpExternal.listTag + ", got " + tag);
        }
    }

    public String newString(byte[] strbuf1) {
        String str;
        try {
            str = new String(strbuf1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            str = new String(strbuf1);
        }
        return str;
    }


}
