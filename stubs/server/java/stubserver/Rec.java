// Stands in for the app server's record codec: one Erlang external term (byte 131 + term) per
// message, a record being {'ClassName', F1..Fn} in the field order of the app's roster classes.
package stubserver;

import com.ericsson.otp.erlang.OtpErlangAtom;
import com.ericsson.otp.erlang.OtpErlangBinary;
import com.ericsson.otp.erlang.OtpErlangDouble;
import com.ericsson.otp.erlang.OtpErlangList;
import com.ericsson.otp.erlang.OtpErlangLong;
import com.ericsson.otp.erlang.OtpErlangObject;
import com.ericsson.otp.erlang.OtpErlangString;
import com.ericsson.otp.erlang.OtpErlangTuple;
import com.ericsson.otp.erlang.OtpInputStream;
import com.ericsson.otp.erlang.OtpOutputStream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A record by name and field values. Values are String, Long, Boolean, Double, List, Rec or null
 * (the atom undefined). No generalizedtime field occurs in any record used here.
 */
final class Rec {

    private static final Map<String, String[]> SCHEMA = new HashMap<>();

    static {
        String[] defs = {
            // entities
            "UserEntity id name photo thumbnail phone email skype facebookId vkontakteId active",
            "ContactEntity id userId name phone originalPhone email skype thumbnail photo facebookId"
                + " vkontakteId status profileType blockedBySystem created updated",
            "RoomEntity id created updated members admins topic picture deleted",
            "MessageEntity id created origin recipient type systemMessageType systemMessageParams kind"
                + " payload media starred geo venueUsername venueAvatar",
            "MediaEntity type link",
            "ChatUpdateEntity feedType feedId top room hide delivered seen unread",
            "VenueEntity id name image category address information geo starred distance attendees",
            // requests
            "RequestVerification phone deviceType",
            "ConfirmVerification deviceId deviceName phone smsCode",
            "User", "Logout", "UploadDone",
            "UpdateUser user profileType",
            "Contacts syncTime registerType",
            "Contact id userId",
            "AddContact contact", "UpdateContact contact",
            "BlockContact userId", "UnBlockContact userId", "AddToSpam userId",
            "ContactsByUserIds profileType userIds",
            "UploadContacts ref contacts",
            "AddFeedback topic message",
            "ChatUpdates ref syncTime feedId feedType",
            "Pointer ref feedType feedId seen delivered",
            "Room ref room",
            "ChangeRoomTopic ref roomId topic",
            "ChangeRoomPicture ref roomId picture",
            "AddToRoom ref roomId members",
            "KickFromRoom ref roomId members",
            "QuitFromRoom ref roomId",
            "Message ref feedType feedId message",
            "Retrieve ref feedType feedId starred top stop count",
            "Typing feedId feedType userId",
            "Venues ref location position distance limit",
            "StarredVenues ref",
            "StarVenue ref id", "UnstarVenue ref id",
            "JoinVenue ref id user", "QuitVenue ref id user",
            // replies and pushes
            "ErrorResp ref code message",
            "AuthResp", "UploadReady",
            "UploadComplete resourceLink",
            "ConfirmVerificationResp token",
            "UserResp user publicUser",
            "ContactsResp contacts serverTime",
            "ContactResp contact",
            "ChatUpdatesResp ref updates serverTime",
            "RoomResp ref room", "ChangeRoomTopicResp ref room", "ChangeRoomPictureResp ref room",
            "AddToRoomResp ref room", "KickFromRoomResp ref room",
            "MessageResp ref message",
            "RetrieveResp ref messages",
            "VenuesResp ref venues total",
            "StarredVenuesResp ref venues",
            "JoinVenueResp ref users history",
            "MessageReceived feedType feedId message",
            "VenueUpdate id users",
            // replies whose fields the app never reads: sent as {Name, Ref}, which fits a class
            // with no field as well as one with ref
            "RequestVerificationResp ref", "LogoutResp ref", "AddFeedbackResp ref",
            "PointerResp ref", "QuitFromRoomResp ref", "StarVenueResp ref",
            "UnstarVenueResp ref", "QuitVenueResp ref",
        };
        for (String d : defs) {
            String[] p = d.split(" ");
            SCHEMA.put(p[0], Arrays.copyOfRange(p, 1, p.length));
        }
    }

    final String name;
    private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

    Rec(String name) {
        this.name = name;
        String[] names = SCHEMA.get(name);
        if (names == null) {
            return;
        }
        for (String f : names) {
            fields.put(f, f.equals("ref") ? (Object) 0L : null);
        }
    }

    static boolean known(String name) {
        return SCHEMA.containsKey(name);
    }

    Rec set(String field, Object value) {
        if (!fields.containsKey(field)) {
            throw new IllegalArgumentException(name + " has no field " + field);
        }
        if (value instanceof Integer) {
            value = ((Integer) value).longValue();
        }
        fields.put(field, value);
        return this;
    }

    Object get(String field) {
        return fields.get(field);
    }

    String str(String field) {
        Object v = fields.get(field);
        return v == null ? null : v.toString();
    }

    long num(String field) {
        Object v = fields.get(field);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    Rec rec(String field) {
        Object v = fields.get(field);
        return v instanceof Rec ? (Rec) v : null;
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String field) {
        Object v = fields.get(field);
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    List<String> strings(String field) {
        List<String> out = new ArrayList<>();
        for (Object o : list(field)) {
            out.add(o.toString());
        }
        return out;
    }

    /** A shallow copy: lists are copied, nested records are shared. */
    Rec copy() {
        Rec r = new Rec(name);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            r.fields.put(e.getKey(), v instanceof List ? new ArrayList<>((List<?>) v) : v);
        }
        return r;
    }

    byte[] bytes() {
        OtpOutputStream out = new OtpOutputStream();
        out.write1(131);
        out.write_any(toTerm(this));
        return out.toByteArray();
    }

    static Rec parse(byte[] bytes) throws Exception {
        OtpErlangObject term = new OtpInputStream(bytes).read_any();
        if (!(term instanceof OtpErlangTuple)) {
            throw new IllegalArgumentException("not a record: " + term);
        }
        return (Rec) fromTerm(term);
    }

    private static OtpErlangObject toTerm(Object v) {
        if (v == null) {
            return new OtpErlangAtom("undefined");
        } else if (v instanceof String) {
            return new OtpErlangBinary(((String) v).getBytes(StandardCharsets.UTF_8));
        } else if (v instanceof Boolean) {
            return new OtpErlangAtom((Boolean) v);
        } else if (v instanceof Double) {
            return new OtpErlangDouble((Double) v);
        } else if (v instanceof Number) {
            return new OtpErlangLong(((Number) v).longValue());
        } else if (v instanceof List) {
            List<?> l = (List<?>) v;
            OtpErlangObject[] elems = new OtpErlangObject[l.size()];
            for (int i = 0; i < elems.length; i++) {
                elems[i] = toTerm(l.get(i));
            }
            return new OtpErlangList(elems);
        }
        Rec r = (Rec) v;
        OtpErlangObject[] elems = new OtpErlangObject[r.fields.size() + 1];
        elems[0] = new OtpErlangAtom(r.name);
        int i = 1;
        for (Object f : r.fields.values()) {
            elems[i++] = toTerm(f);
        }
        return new OtpErlangTuple(elems);
    }

    private static Object fromTerm(OtpErlangObject t) throws Exception {
        if (t instanceof OtpErlangBinary) {
            return new String(((OtpErlangBinary) t).binaryValue(), StandardCharsets.UTF_8);
        } else if (t instanceof OtpErlangString) {
            return ((OtpErlangString) t).stringValue();
        } else if (t instanceof OtpErlangAtom) {
            String a = ((OtpErlangAtom) t).atomValue();
            if (a.equals("undefined")) {
                return null;
            }
            return a.equals("true") || a.equals("false") ? (Object) Boolean.valueOf(a) : a;
        } else if (t instanceof OtpErlangLong) {
            return ((OtpErlangLong) t).longValue();
        } else if (t instanceof OtpErlangDouble) {
            return ((OtpErlangDouble) t).doubleValue();
        } else if (t instanceof OtpErlangList) {
            List<Object> l = new ArrayList<>();
            for (OtpErlangObject e : ((OtpErlangList) t).elements()) {
                l.add(fromTerm(e));
            }
            return l;
        } else if (t instanceof OtpErlangTuple) {
            OtpErlangObject[] e = ((OtpErlangTuple) t).elements();
            Rec r = new Rec(((OtpErlangAtom) e[0]).atomValue());
            List<String> names = new ArrayList<>(r.fields.keySet());
            for (int i = 0; i < names.size() && i + 1 < e.length; i++) {
                r.fields.put(names.get(i), fromTerm(e[i + 1]));
            }
            return r;
        }
        throw new IllegalArgumentException("unexpected term " + t);
    }
}
