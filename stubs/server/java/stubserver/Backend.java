// Stands in for the app server's logic: accounts, contacts, phone books, rooms, messages with
// pointers, venues and feedback, kept in memory, answering each request record as the app expects.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Backend {

    static final class User {
        String id;
        String publicId;
        String phone;
        Rec main;
        Rec pub;
        long updated;
        boolean banned;
        final Map<String, String> devices = new HashMap<>();
        final Set<String> starred = new HashSet<>();
        final List<WebSocket> sockets = new ArrayList<>();
    }

    /** Messages of one chat, room or venue, with each participant's {delivered, seen}. */
    static final class Feed {
        final List<Rec> messages = new ArrayList<>();
        final Map<String, long[]> pointers = new HashMap<>();
        int type;
        String a;
        String b;
    }

    static final class Venue {
        Rec entity;
        double lat;
        double lon;
        final LinkedHashMap<String, Rec> attendees = new LinkedHashMap<>();
    }

    /** A failed request: answered with ErrorResp{ref, code, message}. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long idSeq = 0x100000;
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Owner profile id to its contacts, keyed by the peer's user id (or "book:" + id if none). */
    private final Map<String, Map<String, Rec>> contacts = new HashMap<>();
    private final Map<String, Rec> rooms = new LinkedHashMap<>();
    private final Map<String, Feed> feeds = new LinkedHashMap<>();
    private final Map<String, Venue> venues = new LinkedHashMap<>();
    private final List<String[]> feedback = new ArrayList<>();

    Backend() {
        JsonArray data = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("venues.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement e : data) {
            JsonObject o = e.getAsJsonObject();
            Venue v = new Venue();
            v.lat = o.get("lat").getAsDouble();
            v.lon = o.get("lon").getAsDouble();
            v.entity = new Rec("VenueEntity").set("id", o.get("id").getAsString())
                    .set("name", o.get("name").getAsString())
                    .set("category", o.get("category").getAsString())
                    .set("address", o.get("address").getAsString())
                    .set("information", o.get("information").getAsString())
                    .set("geo", Arrays.<Object>asList(v.lat, v.lon));
            venues.put(v.entity.str("id"), v);
        }
    }

    // ---- entry points (all state changes happen under this object's lock) ----

    synchronized String lastSmsCode(String phone) {
        return smsCodes.get(digits(phone));
    }

    synchronized void ban(String phone) {
        User u = usersByPhone.get(digits(phone));
        if (u != null) {
            u.banned = true;
        }
    }

    synchronized void dropSockets(String phone) {
        User u = usersByPhone.get(digits(phone));
        if (u != null) {
            for (WebSocket socket : new ArrayList<>(u.sockets)) {
                socket.close();
            }
        }
    }

    synchronized List<String[]> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Binds a socket to the token's user; fails with code 5 (unknown token) or 10 (banned). */
    synchronized User attach(String token, WebSocket socket) {
        User u = usersByToken.get(token);
        if (u == null) {
            throw new Failure(EnumCodes.TOKEN_NOT_FOUND, "token not found");
        }
        if (u.banned) {
            throw new Failure(EnumCodes.BLOCKED_BY_SYSTEM, "blocked by system");
        }
        u.sockets.add(socket);
        return u;
    }

    synchronized void detach(User u, WebSocket socket) {
        u.sockets.remove(socket);
    }

    /** Handles one encoded request; returns the encoded reply, or null when none is due. */
    synchronized byte[] handle(byte[] body, String token, User socketUser) {
        Rec req;
        try {
            req = Rec.parse(body);
        } catch (Exception e) {
            return error(0, EnumCodes.DATA_NOT_VALID, "cannot decode: " + e).bytes();
        }
        long ref = req.num("ref");
        try {
            if (!Rec.known(req.name)) {
                throw new Failure(EnumCodes.DATA_NOT_VALID, "unknown record " + req.name);
            }
            User u = socketUser != null ? socketUser : usersByToken.get(token);
            if (!req.name.equals("RequestVerification") && !req.name.equals("ConfirmVerification")) {
                if (u == null) {
                    throw new Failure(EnumCodes.TOKEN_NOT_FOUND, "token not found");
                }
                if (u.banned) {
                    throw new Failure(EnumCodes.BLOCKED_BY_SYSTEM, "blocked by system");
                }
            }
            Rec reply = dispatch(req, u, token);
            return reply == null ? null : reply.bytes();
        } catch (Failure f) {
            // Typing expects no answer, not even an error
            return req.name.equals("Typing") ? null : error(ref, f.code, f.getMessage()).bytes();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error(ref, 1, e.toString()).bytes();
        }
    }

    private Rec dispatch(Rec q, User u, String token) {
        switch (q.name) {
            case "RequestVerification": return requestVerification(q);
            case "ConfirmVerification": return confirmVerification(q);
            case "User": return userResp(u);
            case "UpdateUser": return updateUser(q, u);
            case "Logout":
                usersByToken.remove(token);
                return new Rec("LogoutResp");
            case "Contacts": return contactsResp(u, q.num("syncTime"), q.num("registerType"));
            case "Contact": return contact(q, u);
            case "AddContact": return addContact(q, u);
            case "BlockContact": return setStatus(u, q.str("userId"), 3, 4);
            case "UnBlockContact": return unblock(u, q.str("userId"));
            case "AddToSpam": return setStatus(u, q.str("userId"), 6, 7);
            case "UpdateContact": return updateContact(q, u);
            case "ContactsByUserIds": return contactsByUserIds(q, u);
            case "UploadContacts": return uploadContacts(q, u);
            case "AddFeedback":
                feedback.add(new String[] {u.id, q.str("topic"), q.str("message")});
                System.out.println("[stub server] feedback from " + u.phone + ": " + q.str("topic") + " / " + q.str("message"));
                return new Rec("AddFeedbackResp");
            case "ChatUpdates": return chatUpdates(q, u);
            case "Pointer": return pointer(q, u);
            case "Room": return createRoom(q, u);
            case "ChangeRoomTopic":
            case "ChangeRoomPicture":
            case "AddToRoom":
            case "KickFromRoom":
            case "QuitFromRoom": return changeRoom(q, u);
            case "Message": return message(q, u);
            case "Retrieve": return retrieve(q, u);
            case "Typing":
                typing(q, u);
                return null;
            case "Venues": return venues(q, u);
            case "StarredVenues": return starredVenues(q, u);
            case "StarVenue":
            case "UnstarVenue": return star(q, u);
            case "JoinVenue":
            case "QuitVenue": return joinOrQuit(q, u);
            default: throw new Failure(EnumCodes.DATA_NOT_VALID, "not a request: " + q.name);
        }
    }

    // ---- login and profiles ----

    private Rec requestVerification(Rec q) {
        String phone = digits(q.str("phone"));
        if (phone.length() < 6) {
            throw new Failure(EnumCodes.INVALID_PHONE_NUMBER, "invalid phone number");
        }
        User u = usersByPhone.get(phone);
        if (u != null && u.banned) {
            throw new Failure(EnumCodes.BLOCKED_BY_SYSTEM, "blocked by system");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(phone, code);
        System.out.println("[stub server] SMS code for " + q.str("phone") + ": " + code);
        return new Rec("RequestVerificationResp");
    }

    private Rec confirmVerification(Rec q) {
        if (isEmpty(q.str("deviceId"))) {
            throw new Failure(EnumCodes.DEVICE_ID_REQUIRED, "device id required");
        }
        if (isEmpty(q.str("deviceName"))) {
            throw new Failure(EnumCodes.DEVICE_NAME_REQUIRED, "device name required");
        }
        String phone = digits(q.str("phone"));
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(q.str("smsCode"))) {
            throw new Failure(EnumCodes.SMS_CODE_NOT_CORRECT, "sms code not correct");
        }
        smsCodes.remove(phone);
        User u = usersByPhone.get(phone);
        if (u == null) {
            u = new User();
            u.id = newId();
            u.phone = q.str("phone");
            u.updated = now();
            u.main = new Rec("UserEntity").set("id", u.id).set("name", "").set("phone", u.phone).set("active", true);
            usersById.put(u.id, u);
            usersByPhone.put(phone, u);
            resolvePhoneBooks(u);
        }
        if (u.banned) {
            throw new Failure(EnumCodes.BLOCKED_BY_SYSTEM, "blocked by system");
        }
        u.devices.put(q.str("deviceId"), q.str("deviceName"));
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, u);
        return new Rec("ConfirmVerificationResp").set("token", token);
    }

    private Rec userResp(User u) {
        return new Rec("UserResp").set("user", u.main).set("publicUser", u.pub);
    }

    private Rec updateUser(Rec q, User u) {
        Rec in = q.rec("user");
        if (in == null || isEmpty(in.str("name"))) {
            throw new Failure(EnumCodes.USER_NAME_REQUIRED, "user name required");
        }
        Rec target;
        if (q.num("profileType") == 2) {
            if (u.pub == null) {
                u.publicId = newId();
                u.pub = new Rec("UserEntity").set("id", u.publicId).set("active", true);
                usersById.put(u.publicId, u);
            }
            target = u.pub;
        } else {
            target = u.main;
        }
        for (String f : new String[] {"name", "photo", "thumbnail", "email", "skype", "facebookId", "vkontakteId"}) {
            target.set(f, in.get(f));
        }
        u.updated = now();
        return userResp(u);
    }

    // ---- contacts ----

    /** The profile of u that deals with peerId: the public one for a public peer. */
    private String ownerFor(User u, String peerId) {
        User peer = usersById.get(peerId);
        if (peer != null && peerId.equals(peer.publicId)) {
            if (u.publicId == null) {
                throw new Failure(EnumCodes.PUBLIC_ID_REQUIRED, "public profile required");
            }
            return u.publicId;
        }
        return u.id;
    }

    private Map<String, Rec> book(String ownerId) {
        Map<String, Rec> m = contacts.get(ownerId);
        if (m == null) {
            m = new LinkedHashMap<>();
            contacts.put(ownerId, m);
        }
        return m;
    }

    private Rec profile(String id) {
        User u = usersById.get(id);
        if (u == null) {
            return null;
        }
        return id.equals(u.id) ? u.main : u.pub;
    }

    private User peer(User u, String userId) {
        if (isEmpty(userId)) {
            throw new Failure(EnumCodes.USER_ID_REQUIRED, "user id required");
        }
        User peer = usersById.get(userId);
        if (peer == null) {
            throw new Failure(EnumCodes.USER_NOT_FOUND, "user not found");
        }
        if (peer == u) {
            throw new Failure(EnumCodes.YOURSELF_ACTION, "action on yourself");
        }
        return peer;
    }

    /** The stored contact of ownerId for peerId, created with the given status when missing. */
    private Rec contactOf(String ownerId, String peerId, int statusIfNew) {
        Map<String, Rec> m = book(ownerId);
        Rec c = m.get(peerId);
        if (c == null) {
            User peer = usersById.get(peerId);
            c = new Rec("ContactEntity").set("id", newId()).set("userId", peerId)
                    .set("name", profile(peerId).str("name")).set("status", statusIfNew)
                    .set("profileType", peerId.equals(peer.id) ? 1 : 2)
                    .set("created", now()).set("updated", now());
            List<Object> phones = new ArrayList<>();
            if (peerId.equals(peer.id)) {
                phones.add(peer.phone);
            }
            c.set("phone", phones).set("originalPhone", new ArrayList<>(phones)).set("email", new ArrayList<>());
            m.put(peerId, c);
        }
        return c;
    }

    private int statusOf(String ownerId, String peerId) {
        Map<String, Rec> m = contacts.get(ownerId);
        Rec c = m == null ? null : m.get(peerId);
        return c == null ? 0 : (int) c.num("status");
    }

    /** A copy for the wire, with the peer's current picture and ban flag. */
    private Rec view(Rec c) {
        Rec v = c.copy();
        String peerId = c.str("userId");
        if (peerId != null) {
            Rec p = profile(peerId);
            v.set("photo", p.get("photo")).set("thumbnail", p.get("thumbnail"))
                    .set("blockedBySystem", usersById.get(peerId).banned);
            if (isEmpty(v.str("name"))) {
                v.set("name", p.get("name"));
            }
        }
        return v;
    }

    /** A contact for a user not in the book: status 0, not stored. */
    private Rec transientContact(String peerId) {
        Rec c = new Rec("ContactEntity").set("id", peerId).set("userId", peerId).set("status", 0)
                .set("profileType", peerId.equals(usersById.get(peerId).id) ? 1 : 2)
                .set("phone", new ArrayList<>()).set("originalPhone", new ArrayList<>())
                .set("email", new ArrayList<>()).set("created", now()).set("updated", now());
        return view(c);
    }

    private Rec contactResp(Rec c) {
        return new Rec("ContactResp").set("contact", view(c));
    }

    private Rec contactsResp(User u, long since, long registerType) {
        List<Object> out = new ArrayList<>();
        for (String owner : new String[] {u.id, u.publicId}) {
            if (owner == null || !contacts.containsKey(owner)) {
                continue;
            }
            for (Rec c : contacts.get(owner).values()) {
                String peerId = c.str("userId");
                if (registerType == 1 && peerId == null || registerType == 2 && peerId != null) {
                    continue;
                }
                long changed = Math.max(c.num("updated"), peerId == null ? 0 : usersById.get(peerId).updated);
                if (since <= 1 || changed >= since) {
                    out.add(view(c));
                }
            }
        }
        return new Rec("ContactsResp").set("contacts", out).set("serverTime", now());
    }

    private Rec contact(Rec q, User u) {
        String userId = q.str("userId");
        if (!isEmpty(userId)) {
            if (usersById.get(userId) == null) {
                throw new Failure(EnumCodes.USER_NOT_FOUND, "user not found");
            }
            Rec c = book(ownerFor(u, userId)).get(userId);
            return new Rec("ContactResp").set("contact", c != null ? view(c) : transientContact(userId));
        }
        for (String owner : new String[] {u.id, u.publicId}) {
            for (Rec c : owner == null ? Collections.<Rec>emptyList() : book(owner).values()) {
                if (c.str("id").equals(q.str("id"))) {
                    return contactResp(c);
                }
            }
        }
        throw new Failure(EnumCodes.CONTACT_NOT_FOUND, "contact not found");
    }

    private Rec addContact(Rec q, User u) {
        Rec in = q.rec("contact");
        String peerId = in == null ? null : in.str("userId");
        peer(u, peerId);
        String owner = ownerFor(u, peerId);
        int mine = statusOf(owner, peerId);
        if (mine == 4 || mine == 7) {
            throw new Failure(EnumCodes.ADD_CONTACT_DENIED, "add contact denied");
        }
        Rec c = contactOf(owner, peerId, 2);
        c.set("status", 2).set("updated", now());
        if (!isEmpty(in.str("name"))) {
            c.set("name", in.str("name"));
        }
        contactOf(peerId, owner, 1);
        return contactResp(c);
    }

    /** Block (3, peer sees 4) or spam (6, peer sees 7). */
    private Rec setStatus(User u, String peerId, int mine, int theirs) {
        peer(u, peerId);
        String owner = ownerFor(u, peerId);
        Rec c = contactOf(owner, peerId, mine);
        c.set("status", mine).set("updated", now());
        Rec back = contactOf(peerId, owner, theirs);
        int s = (int) back.num("status");
        if (s != 3 && s != 6) {
            back.set("status", theirs).set("updated", now());
        }
        return contactResp(c);
    }

    private Rec unblock(User u, String peerId) {
        peer(u, peerId);
        String owner = ownerFor(u, peerId);
        if (statusOf(owner, peerId) != 3) {
            throw new Failure(EnumCodes.UNBLOCK_CONTACT_DENIED, "contact is not blocked");
        }
        Rec c = contactOf(owner, peerId, 2).set("status", 2).set("updated", now());
        Rec back = contactOf(peerId, owner, 2);
        if (back.num("status") == 4) {
            back.set("status", 2).set("updated", now());
        }
        return contactResp(c);
    }

    private Rec updateContact(Rec q, User u) {
        Rec in = q.rec("contact");
        if (in == null) {
            throw new Failure(EnumCodes.DATA_NOT_VALID, "contact required");
        }
        if (isEmpty(in.str("name"))) {
            throw new Failure(EnumCodes.CONTACT_NAME_REQUIRED, "contact name required");
        }
        for (String owner : new String[] {u.id, u.publicId}) {
            for (Rec c : owner == null ? Collections.<Rec>emptyList() : book(owner).values()) {
                // the app sends id = userId (Converters.convertContactToEntity)
                boolean byUser = !isEmpty(in.str("userId")) && in.str("userId").equals(c.str("userId"));
                if (byUser || c.str("id").equals(in.str("id")) || in.str("id") != null && in.str("id").equals(c.str("userId"))) {
                    c.set("name", in.str("name")).set("updated", now());
                    return contactResp(c);
                }
            }
        }
        throw new Failure(EnumCodes.CONTACT_NOT_FOUND, "contact not found");
    }

    private Rec contactsByUserIds(Rec q, User u) {
        List<Object> out = new ArrayList<>();
        for (String peerId : q.strings("userIds")) {
            if (usersById.get(peerId) == null || usersById.get(peerId) == u) {
                continue;
            }
            Rec c = book(ownerFor(u, peerId)).get(peerId);
            out.add(c != null ? view(c) : transientContact(peerId));
        }
        return new Rec("ContactsResp").set("contacts", out).set("serverTime", now());
    }

    private Rec uploadContacts(Rec q, User u) {
        Map<String, Rec> m = book(u.id);
        List<Object> resolved = new ArrayList<>();
        for (Object o : q.list("contacts")) {
            Rec in = (Rec) o;
            List<Object> phones = new ArrayList<Object>(in.strings("phone"));
            User match = null;
            for (Object p : phones) {
                for (User cand : usersByPhone.values()) {
                    if (cand != u && samePhone(p.toString(), cand.phone)) {
                        match = cand;
                    }
                }
            }
            String key = match != null ? match.id : "book:" + in.str("id");
            Rec c = m.get(key);
            if (c == null) {
                c = new Rec("ContactEntity").set("id", in.str("id")).set("status", match != null ? 2 : 0)
                        .set("profileType", 1).set("created", now());
                if (match != null) {
                    c.set("userId", match.id);
                }
                m.put(key, c);
            }
            c.set("name", in.str("name")).set("phone", phones).set("originalPhone", new ArrayList<>(phones))
                    .set("email", new ArrayList<Object>(in.strings("email"))).set("skype", in.str("skype"))
                    .set("vkontakteId", in.str("vkontakteId")).set("updated", now());
            if (match != null) {
                resolved.add(view(c));
            }
        }
        return new Rec("ContactsResp").set("contacts", resolved).set("serverTime", now());
    }

    /** A new user turns matching unregistered phone-book entries into friends. */
    private void resolvePhoneBooks(User nu) {
        for (Map.Entry<String, Map<String, Rec>> e : contacts.entrySet()) {
            Map<String, Rec> m = e.getValue();
            for (String key : new ArrayList<>(m.keySet())) {
                Rec c = m.get(key);
                if (c.str("userId") == null && !m.containsKey(nu.id) && !e.getKey().equals(nu.id)) {
                    for (String p : c.strings("phone")) {
                        if (samePhone(p, nu.phone)) {
                            m.remove(key);
                            c.set("userId", nu.id).set("status", 2).set("updated", now());
                            m.put(nu.id, c);
                            break;
                        }
                    }
                }
            }
        }
    }

    // ---- chats and rooms ----

    /** The profile id u uses in a feed of this type: public for venues and public chats. */
    private String me(User u, long feedType) {
        if (feedType == 3 || feedType == 4) {
            if (u.publicId == null) {
                throw new Failure(EnumCodes.PUBLIC_ID_REQUIRED, "public profile required");
            }
            return u.publicId;
        }
        return u.id;
    }

    private static String chatKey(String x, String y) {
        return x.compareTo(y) < 0 ? "c:" + x + ":" + y : "c:" + y + ":" + x;
    }

    /** The feed named from the asker's side, or null when it has never been written to. */
    private Feed feed(long feedType, String myId, String feedId) {
        if (feedType == 1 || feedType == 4) {
            return feeds.get(chatKey(myId, feedId));
        }
        return feeds.get((feedType == 2 ? "r:" : "v:") + feedId);
    }

    private Feed feedFor(String key, int type, String a, String b) {
        Feed f = feeds.get(key);
        if (f == null) {
            f = new Feed();
            f.type = type;
            f.a = a;
            f.b = b;
            feeds.put(key, f);
        }
        return f;
    }

    private long[] pointers(Feed f, String id) {
        long[] p = f.pointers.get(id);
        if (p == null) {
            p = new long[2];
            f.pointers.put(id, p);
        }
        return p;
    }

    private Rec chatUpdate(Feed f, String myId, Rec room) {
        Rec cu = new Rec("ChatUpdateEntity").set("feedType", f != null ? f.type : 2).set("hide", false)
                .set("delivered", 0L).set("seen", 0L).set("unread", 0);
        if (room != null) {
            cu.set("feedId", room.str("id")).set("room", room);
        } else {
            String other = myId.equals(f.a) ? f.b : f.a;
            long[] p = pointers(f, other);
            cu.set("feedId", other).set("delivered", p[0]).set("seen", p[1]);
        }
        if (f != null) {
            long mySeen = pointers(f, myId)[1];
            int unread = 0;
            for (Rec m : f.messages) {
                if (!myId.equals(m.str("origin")) && m.num("created") > mySeen) {
                    unread++;
                }
            }
            cu.set("unread", unread);
            if (!f.messages.isEmpty()) {
                cu.set("top", f.messages.get(f.messages.size() - 1));
            }
        }
        return cu;
    }

    private Rec roomUpdate(Rec room, String myId) {
        return chatUpdate(feeds.get("r:" + room.str("id")), myId, room);
    }

    private Rec chatUpdates(Rec q, User u) {
        List<Object> out = new ArrayList<>();
        String feedId = q.str("feedId");
        for (Feed f : feeds.values()) {
            if (f.type == 3) {
                continue;
            }
            if (f.type == 2) {
                Rec room = rooms.get(f.a);
                if (room.strings("members").contains(u.id) && (feedId == null || feedId.equals(f.a))) {
                    out.add(roomUpdate(room, u.id));
                }
                continue;
            }
            String myId = f.type == 1 ? u.id : u.publicId;
            if (myId == null || !myId.equals(f.a) && !myId.equals(f.b) || f.messages.isEmpty()) {
                continue;
            }
            String other = myId.equals(f.a) ? f.b : f.a;
            if ((feedId == null || feedId.equals(other)) && statusOf(myId, other) != 6) {
                out.add(chatUpdate(f, myId, null));
            }
        }
        return new Rec("ChatUpdatesResp").set("ref", q.get("ref")).set("updates", out).set("serverTime", now());
    }

    private Rec pointer(Rec q, User u) {
        long feedType = q.num("feedType");
        String myId = me(u, feedType);
        Feed f = q.str("feedId") == null ? null : feed(feedType, myId, q.str("feedId"));
        if (f != null) {
            long[] p = pointers(f, myId);
            p[0] = Math.max(p[0], q.num("delivered"));
            p[1] = Math.max(p[1], q.num("seen"));
            if (f.type == 1 || f.type == 4) {
                Rec push = new Rec("Pointer").set("feedType", f.type).set("feedId", myId)
                        .set("delivered", p[0]).set("seen", p[1]);
                push(usersById.get(q.str("feedId")), push);
            }
        }
        return new Rec("PointerResp").set("ref", q.get("ref"));
    }

    private Rec createRoom(Rec q, User u) {
        Rec in = q.rec("room");
        List<Object> members = new ArrayList<>();
        members.add(u.id);
        for (String id : in == null ? Collections.<String>emptyList() : in.strings("members")) {
            User m = usersById.get(id);
            if (m != null && id.equals(m.id) && !members.contains(id)) {
                members.add(id);
            }
        }
        String id = newId();
        Rec room = new Rec("RoomEntity").set("id", id).set("created", now()).set("updated", now())
                .set("members", members).set("admins", new ArrayList<Object>(Collections.singletonList(u.id)))
                .set("topic", in == null || in.str("topic") == null ? "" : in.str("topic"))
                .set("picture", in == null ? null : in.str("picture")).set("deleted", false);
        rooms.put(id, room);
        feedFor("r:" + id, 2, id, null);
        notifyRoom(room, u, Collections.<String>emptyList());
        return new Rec("RoomResp").set("ref", q.get("ref")).set("room", room);
    }

    private Rec roomOf(String roomId, User u) {
        Rec room = roomId == null ? null : rooms.get(roomId);
        if (room == null || Boolean.TRUE.equals(room.get("deleted"))) {
            throw new Failure(EnumCodes.GROUP_DELETED, "group deleted");
        }
        if (!room.strings("members").contains(u.id)) {
            throw new Failure(EnumCodes.NOT_A_MEMBER, "not a member");
        }
        return room;
    }

    private Rec changeRoom(Rec q, User u) {
        Rec room = roomOf(q.str("roomId"), u);
        List<Object> members = room.list("members");
        List<Object> admins = room.list("admins");
        List<String> removed = new ArrayList<>();
        switch (q.name) {
            case "ChangeRoomTopic":
                room.set("topic", q.str("topic"));
                break;
            case "ChangeRoomPicture":
                room.set("picture", q.str("picture"));
                break;
            case "AddToRoom":
                for (String id : q.strings("members")) {
                    User m = usersById.get(id);
                    if (m != null && id.equals(m.id) && !members.contains(id)) {
                        members.add(id);
                    }
                }
                break;
            case "KickFromRoom":
                if (!admins.contains(u.id)) {
                    throw new Failure(EnumCodes.PERMISSION_DENIED, "only admins remove members");
                }
                for (String id : q.strings("members")) {
                    if (!id.equals(u.id) && members.remove(id)) {
                        admins.remove(id);
                        removed.add(id);
                    }
                }
                break;
            default:
                members.remove(u.id);
                admins.remove(u.id);
                removed.add(u.id);
                if (admins.isEmpty() && !members.isEmpty()) {
                    admins.add(members.get(0));
                }
                if (members.isEmpty()) {
                    room.set("deleted", true);
                }
        }
        room.set("updated", now());
        notifyRoom(room, u, removed);
        if (q.name.equals("QuitFromRoom")) {
            return new Rec("QuitFromRoomResp").set("ref", q.get("ref"));
        }
        return new Rec(q.name + "Resp").set("ref", q.get("ref")).set("room", room);
    }

    /**
     * Room changes reach the other members (and those just removed) as a pushed
     * ChatUpdatesResp{ref 0, [their chat update of the room], serverTime}.
     */
    private void notifyRoom(Rec room, User actor, List<String> removed) {
        List<String> targets = new ArrayList<>(room.strings("members"));
        targets.addAll(removed);
        for (String id : targets) {
            if (!id.equals(actor.id)) {
                push(usersById.get(id), new Rec("ChatUpdatesResp").set("updates",
                        new ArrayList<Object>(Collections.singletonList(roomUpdate(room, id)))).set("serverTime", now()));
            }
        }
    }

    private Rec message(Rec q, User u) {
        long feedType = q.num("feedType");
        String feedId = q.str("feedId");
        Rec msg = q.rec("message");
        if (msg == null || feedId == null) {
            throw new Failure(EnumCodes.INVALID_MESSAGE, "invalid message");
        }
        String myId = me(u, feedType);
        Feed f;
        List<User> recipients = new ArrayList<>();
        if (feedType == 1 || feedType == 4) {
            User peer = peer(u, feedId);
            if (!feedId.equals(feedType == 1 ? peer.id : peer.publicId)) {
                throw new Failure(EnumCodes.FEED_TYPE_NOT_VALID, "feed type does not match the user");
            }
            int mine = statusOf(myId, feedId);
            int theirs = statusOf(feedId, myId);
            if (mine == 3 || mine == 6 || theirs == 3 || theirs == 6) {
                throw new Failure(EnumCodes.YOU_BLOCKED, "blocked");
            }
            contactOf(feedId, myId, 1);
            f = feedFor(chatKey(myId, feedId), (int) feedType, myId, feedId);
            recipients.add(peer);
        } else if (feedType == 2) {
            Rec room = roomOf(feedId, u);
            f = feedFor("r:" + feedId, 2, feedId, null);
            for (String id : room.strings("members")) {
                recipients.add(usersById.get(id));
            }
        } else if (feedType == 3) {
            Venue v = venues.get(feedId);
            if (v == null) {
                throw new Failure(EnumCodes.DATA_NOT_VALID, "unknown venue");
            }
            f = feedFor("v:" + feedId, 3, feedId, null);
            for (String id : v.attendees.keySet()) {
                recipients.add(usersById.get(id));
            }
        } else {
            throw new Failure(EnumCodes.FEED_TYPE_NOT_VALID, "feed type not valid");
        }
        long last = f.messages.isEmpty() ? 0 : f.messages.get(f.messages.size() - 1).num("created");
        msg = msg.copy();
        msg.set("created", Math.max(now(), last + 1)).set("origin", myId).set("recipient", feedId);
        if (isEmpty(msg.str("id"))) {
            msg.set("id", newId());
        }
        if (msg.num("type") == 0) {
            msg.set("type", 1);
        }
        for (String list : new String[] {"media", "geo"}) {
            if (msg.get(list) == null) {
                msg.set(list, new ArrayList<>());
            }
        }
        f.messages.add(msg);
        String pushedFeedId = feedType == 1 || feedType == 4 ? myId : feedId;
        Rec push = new Rec("MessageReceived").set("feedType", feedType).set("feedId", pushedFeedId).set("message", msg);
        for (User r : recipients) {
            if (r != u) {
                push(r, push);
            }
        }
        return new Rec("MessageResp").set("ref", q.get("ref")).set("message", msg);
    }

    private Rec retrieve(Rec q, User u) {
        Feed f = feed(q.num("feedType"), me(u, q.num("feedType")), q.str("feedId"));
        List<Rec> all = f == null ? Collections.<Rec>emptyList() : f.messages;
        int count = (int) q.num("count");
        int from;
        int to;
        int top = indexOf(all, q.str("top"));
        int stop = indexOf(all, q.str("stop"));
        if (top >= 0) {
            to = top;
            from = Math.max(0, to - Math.max(count, 0));
        } else if (stop >= 0 && count < 0) {
            from = stop + 1;
            to = all.size();
        } else {
            to = all.size();
            from = Math.max(0, to - (count < 0 ? 50 : count));
        }
        return new Rec("RetrieveResp").set("ref", q.get("ref")).set("messages", new ArrayList<Object>(all.subList(from, to)));
    }

    private static int indexOf(List<Rec> messages, String id) {
        for (int i = 0; id != null && i < messages.size(); i++) {
            if (id.equals(messages.get(i).str("id"))) {
                return i;
            }
        }
        return -1;
    }

    private void typing(Rec q, User u) {
        long feedType = q.num("feedType");
        String feedId = q.str("feedId");
        String myId = me(u, feedType);
        Rec push = new Rec("Typing").set("feedType", feedType).set("userId", myId);
        if (feedType == 1 || feedType == 4) {
            push.set("feedId", myId);
            User peer = usersById.get(feedId);
            if (peer != null && statusOf(feedId, myId) != 3 && statusOf(feedId, myId) != 6) {
                push(peer, push);
            }
            return;
        }
        push.set("feedId", feedId);
        List<String> targets = new ArrayList<>();
        if (feedType == 2 && rooms.containsKey(feedId)) {
            targets.addAll(rooms.get(feedId).strings("members"));
        } else if (feedType == 3 && venues.containsKey(feedId)) {
            targets.addAll(venues.get(feedId).attendees.keySet());
        }
        for (String id : targets) {
            User t = usersById.get(id);
            if (t != u) {
                push(t, push);
            }
        }
    }

    // ---- venues ----

    private Rec venueView(Venue v, User u, List<Object> from) {
        int distance = 0;
        if (from.size() == 2) {
            distance = (int) meters(((Number) from.get(0)).doubleValue(), ((Number) from.get(1)).doubleValue(), v.lat, v.lon);
        }
        return v.entity.copy().set("starred", u.starred.contains(v.entity.str("id")))
                .set("distance", distance).set("attendees", v.attendees.size());
    }

    private Rec venues(Rec q, User u) {
        List<Object> position = q.list("position");
        List<Object> location = q.list("location");
        if (location.size() != 2 || ((Number) location.get(0)).doubleValue() == 0 && ((Number) location.get(1)).doubleValue() == 0) {
            location = position;
        }
        long radius = q.num("distance");
        List<Rec> found = new ArrayList<>();
        for (Venue v : venues.values()) {
            if (radius <= 0 || position.size() == 2 && meters(((Number) position.get(0)).doubleValue(),
                    ((Number) position.get(1)).doubleValue(), v.lat, v.lon) <= radius) {
                found.add(venueView(v, u, location));
            }
        }
        Collections.sort(found, (x, y) -> Long.compare(x.num("distance"), y.num("distance")));
        long limit = q.num("limit") > 0 ? q.num("limit") : found.size();
        List<Object> out = new ArrayList<Object>(found.subList(0, (int) Math.min(limit, found.size())));
        return new Rec("VenuesResp").set("ref", q.get("ref")).set("venues", out).set("total", found.size());
    }

    private Rec starredVenues(Rec q, User u) {
        List<Object> out = new ArrayList<>();
        for (Venue v : venues.values()) {
            if (u.starred.contains(v.entity.str("id"))) {
                out.add(venueView(v, u, Collections.emptyList()));
            }
        }
        return new Rec("StarredVenuesResp").set("ref", q.get("ref")).set("venues", out);
    }

    private Venue venue(String id) {
        Venue v = id == null ? null : venues.get(id);
        if (v == null) {
            throw new Failure(EnumCodes.DATA_NOT_VALID, "unknown venue");
        }
        return v;
    }

    private Rec star(Rec q, User u) {
        String id = venue(q.str("id")).entity.str("id");
        if (q.name.equals("StarVenue")) {
            u.starred.add(id);
        } else {
            u.starred.remove(id);
        }
        return new Rec(q.name + "Resp").set("ref", q.get("ref"));
    }

    private Rec joinOrQuit(Rec q, User u) {
        Venue v = venue(q.str("id"));
        String myId = me(u, 3);
        Rec reply;
        if (q.name.equals("JoinVenue")) {
            v.attendees.put(myId, q.rec("user") != null ? q.rec("user") : u.pub);
            Feed f = feeds.get("v:" + v.entity.str("id"));
            List<Rec> all = f == null ? Collections.<Rec>emptyList() : f.messages;
            reply = new Rec("JoinVenueResp").set("ref", q.get("ref"))
                    .set("users", new ArrayList<Object>(v.attendees.values()))
                    .set("history", new ArrayList<Object>(all.subList(Math.max(0, all.size() - 50), all.size())));
        } else {
            v.attendees.remove(myId);
            reply = new Rec("QuitVenueResp").set("ref", q.get("ref"));
        }
        Rec push = new Rec("VenueUpdate").set("id", v.entity.str("id")).set("users", new ArrayList<Object>(v.attendees.values()));
        for (String id : v.attendees.keySet()) {
            if (!id.equals(myId)) {
                push(usersById.get(id), push);
            }
        }
        return reply;
    }

    // ---- helpers ----

    private void push(User to, Rec r) {
        if (to == null) {
            return;
        }
        byte[] bytes = r.bytes();
        for (WebSocket s : new ArrayList<>(to.sockets)) {
            if (s.isOpen()) {
                s.send(bytes);
            }
        }
    }

    static Rec error(long ref, int code, String message) {
        return new Rec("ErrorResp").set("ref", ref).set("code", code).set("message", message);
    }

    private String newId() {
        return String.format("%024x", idSeq++);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    /** Phone numbers match on their last nine digits (local and international forms). */
    private static boolean samePhone(String x, String y) {
        String a = digits(x);
        String b = digits(y);
        if (a.length() < 9 || b.length() < 9) {
            return !a.isEmpty() && a.equals(b);
        }
        return a.substring(a.length() - 9).equals(b.substring(b.length() - 9));
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** The app's error codes (EnumConstants.ERROR_CODE_*). */
    static final class EnumCodes {
        static final int SMS_CODE_NOT_CORRECT = 2;
        static final int PERMISSION_DENIED = 3;
        static final int TOKEN_NOT_FOUND = 5;
        static final int USER_NOT_FOUND = 6;
        static final int CONTACT_NOT_FOUND = 7;
        static final int DEVICE_ID_REQUIRED = 8;
        static final int DEVICE_NAME_REQUIRED = 9;
        static final int BLOCKED_BY_SYSTEM = 10;
        static final int USER_ID_REQUIRED = 11;
        static final int USER_NAME_REQUIRED = 12;
        static final int CONTACT_NAME_REQUIRED = 13;
        static final int PUBLIC_ID_REQUIRED = 14;
        static final int YOURSELF_ACTION = 15;
        static final int ADD_CONTACT_DENIED = 16;
        static final int UNBLOCK_CONTACT_DENIED = 18;
        static final int DATA_NOT_VALID = 20;
        static final int INVALID_MESSAGE = 22;
        static final int YOU_BLOCKED = 24;
        static final int FEED_TYPE_NOT_VALID = 25;
        static final int INVALID_PHONE_NUMBER = 27;
        static final int GROUP_DELETED = 28;
        static final int NOT_A_MEMBER = 29;
    }
}
