/*
 * Stores ChatUpdateRealm objects as rows of a ten-column Realm table. Each realmGet$/realmSet$
 * pair reads or writes one column of the bound row, using column indices cached in
 * ChatUpdateRealmColumnInfo. The static side either creates the table (initTable) or checks an
 * existing one (validateTable); the ColumnInfo returned by validation carries the indices the
 * constructor needs. Objects enter the Realm from a JSONObject, from a JsonReader stream, or from
 * an unmanaged instance through copyOrUpdate, which picks copy or update by looking up the feedId
 * primary key. createDetachedCopy turns rows back into unmanaged objects. Links to RoomRealm and
 * MessageRealm are handed to those classes' proxies, and a shared cache maps each source object to
 * one result.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ua.my.im.android.myua.objects.realm.ChatUpdateRealm;
import ua.my.im.android.myua.objects.realm.MessageRealm;
import ua.my.im.android.myua.objects.realm.RoomRealm;

/**
 * The proxy extends the model class so it can be used wherever a ChatUpdateRealm is expected.
 * Every accessor reads or writes the bound row instead of Java fields. The inherited realm and row
 * fields must be set before any accessor is called, because each accessor dereferences them
 * straight away.
 */
@SuppressWarnings("cast")
public class ChatUpdateRealmRealmProxy extends ChatUpdateRealm
    implements RealmObjectProxy, ChatUpdateRealmRealmProxyInterface {

    /**
     * Turns each of the ten persisted field names into a numeric column index once, so accessors
     * can address columns by number instead of looking names up on every read or write.
     */
    static final class ChatUpdateRealmColumnInfo extends ColumnInfo {

        /**
         * One index per persisted field. They are final, so they stay fixed for the life of this
         * info object, and a changed table layout needs a new instance.
         */
        public final long feedIdIndex;
        public final long feedTypeIndex;
        public final long deliveredIndex;
        public final long seenIndex;
        public final long unreadIndex;
        public final long hideIndex;
        public final long roomIndex;
        public final long topIndex;
        public final long typingIndex;
        public final long topCreatedIndex;

        /**
         * Resolves the ten columns in the same order initTable adds them. getValidColumnIndex
         * receives the file path and class name as well as the table and field name. Each result
         * is also recorded by name for the ColumnInfo base class.
         */
        ChatUpdateRealmColumnInfo(String path, Table table) {
            // The capacity of 10 matches the ten put calls that follow.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(10);
            this.feedIdIndex = getValidColumnIndex(path, table, "ChatUpdateRealm", "feedId");
            indicesMap.put("feedId", this.feedIdIndex);

            this.feedTypeIndex = getValidColumnIndex(path, table, "ChatUpdateRealm", "feedType");
            indicesMap.put("feedType", this.feedTypeIndex);

            this.deliveredIndex = getValidColumnIndex(path, table, "ChatUpdateRealm", "delivered");
            indicesMap.put("delivered", this.deliveredIndex);

            this.seenIndex = getValidColumnIndex(path, table, "ChatUpdateRealm", "seen");
            indicesMap.put("seen", this.seenIndex);

            this.unreadIndex = getValidColumnIndex(path, table, "ChatUpdateRealm", "unread");
            indicesMap.put("unread", this.unreadIndex);

            this.hideIndex = getValidColumnIndex(path, table, "ChatUpdateRealm", "hide");
            indicesMap.put("hide", this.hideIndex);

            this.roomIndex = getValidColumnIndex(path, table, "ChatUpdateRealm", "room");
            indicesMap.put("room", this.roomIndex);

            this.topIndex = getValidColumnIndex(path, table, "ChatUpdateRealm", "top");
            indicesMap.put("top", this.topIndex);

            this.typingIndex = getValidColumnIndex(path, table, "ChatUpdateRealm", "typing");
            indicesMap.put("typing", this.typingIndex);

            this.topCreatedIndex = getValidColumnIndex(path, table, "ChatUpdateRealm", "topCreated");
            indicesMap.put("topCreated", this.topCreatedIndex);

            // The map is handed over only after all ten entries are in.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Indices used by every accessor of this proxy. The constructor casts to the subclass, so
     * passing any other ColumnInfo type fails with a ClassCastException when the proxy is built.
     */
    private final ChatUpdateRealmColumnInfo columnInfo;

    /**
     * Field names in the same order initTable adds the columns. The list is made unmodifiable
     * once, so getFieldNames can return the same list to every caller without copying it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("feedId");
        fieldNames.add("feedType");
        fieldNames.add("delivered");
        fieldNames.add("seen");
        fieldNames.add("unread");
        fieldNames.add("hide");
        fieldNames.add("room");
        fieldNames.add("top");
        fieldNames.add("typing");
        fieldNames.add("topCreated");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Sets only the column indices. createOrUpdateUsingJsonObject and copyOrUpdate assign realm
     * and row directly after construction, and accessors cannot be used before both are set.
     */
    ChatUpdateRealmRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ChatUpdateRealmColumnInfo) columnInfo;
    }

    /**
     * Every getter and setter first calls realm.checkIfValid, then reads or writes one cell of the
     * bound row by its cached column index.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$feedId() {
        this.realm.checkIfValid();
        return (java.lang.String) this.row.getString(columnInfo.feedIdIndex);
    }

    /**
     * Null is refused before the row is touched, because initTable creates this column as
     * non-nullable and makes it the primary key.
     */
    @Override
    public void realmSet$feedId(String value) {
        this.realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field feedId to null.");
        }
        this.row.setString(columnInfo.feedIdIndex, value);
    }

    /**
     * The column holds 64-bit integers, and the int cast keeps only the low 32 bits. For example,
     * a stored 4294967301 (2^32 + 5) reads back as 5.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$feedType() {
        this.realm.checkIfValid();
        return (int) this.row.getLong(columnInfo.feedTypeIndex);
    }

    /**
     * Widening int to long is exact, so a value written here reads back unchanged through
     * realmGet$feedType.
     */
    @Override
    public void realmSet$feedType(int value) {
        this.realm.checkIfValid();
        this.row.setLong(columnInfo.feedTypeIndex, (long) value);
    }

    /**
     * Kept as long at both ends, so no narrowing happens here, unlike feedType and unread.
     */
    @Override
    @SuppressWarnings("cast")
    public long realmGet$delivered() {
        this.realm.checkIfValid();
        return (long) this.row.getLong(columnInfo.deliveredIndex);
    }

    @Override
    public void realmSet$delivered(long value) {
        this.realm.checkIfValid();
        this.row.setLong(columnInfo.deliveredIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$seen() {
        this.realm.checkIfValid();
        return (long) this.row.getLong(columnInfo.seenIndex);
    }

    @Override
    public void realmSet$seen(long value) {
        this.realm.checkIfValid();
        this.row.setLong(columnInfo.seenIndex, (long) value);
    }

    /**
     * The same 32-bit narrowing as feedType applies when reading.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$unread() {
        this.realm.checkIfValid();
        return (int) this.row.getLong(columnInfo.unreadIndex);
    }

    @Override
    public void realmSet$unread(int value) {
        this.realm.checkIfValid();
        this.row.setLong(columnInfo.unreadIndex, (long) value);
    }

    /**
     * The boolean column is created non-nullable, so the getter has no null case to handle.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$hide() {
        this.realm.checkIfValid();
        return (boolean) this.row.getBoolean(columnInfo.hideIndex);
    }

    @Override
    public void realmSet$hide(boolean value) {
        this.realm.checkIfValid();
        this.row.setBoolean(columnInfo.hideIndex, (boolean) value);
    }

    /**
     * A null link gives null. Otherwise getLink yields the target's row index, which realm.get
     * turns into a RoomRealm of this same Realm.
     */
    @Override
    public RoomRealm realmGet$room() {
        this.realm.checkIfValid();
        if (this.row.isNullLink(columnInfo.roomIndex))
            return null;
        return realm.get(RoomRealm.class, this.row.getLink(columnInfo.roomIndex));
    }

    /**
     * Null clears the link. A non-null value must be a valid managed object of this exact Realm
     * instance. Instances are compared by reference, not by path. Only the target's row index is
     * stored, and that index means something only inside this Realm's RoomRealm table.
     */
    @Override
    public void realmSet$room(RoomRealm value) {
        this.realm.checkIfValid();
        if (value == null) {
            row.nullifyLink(columnInfo.roomIndex);
            return;
        }
        if (!(value.isValid())) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if ((value.realm != this.realm)) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        // Writes just the target row index into the link column, which initTable bound to
        // class_RoomRealm.
        row.setLink(columnInfo.roomIndex, value.row.getIndex());
    }

    /**
     * Same scheme as room, but the link column points into the MessageRealm table.
     */
    @Override
    public MessageRealm realmGet$top() {
        this.realm.checkIfValid();
        if (this.row.isNullLink(columnInfo.topIndex))
            return null;
        return realm.get(MessageRealm.class, this.row.getLink(columnInfo.topIndex));
    }

    /**
     * Same rules as realmSet$room: null clears the link, and a non-null value must be valid and
     * belong to this same Realm instance before its row index is stored.
     */
    @Override
    public void realmSet$top(MessageRealm value) {
        this.realm.checkIfValid();
        if (value == null) {
            row.nullifyLink(columnInfo.topIndex);
            return;
        }
        if (!(value.isValid())) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if ((value.realm != this.realm)) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        row.setLink(columnInfo.topIndex, value.row.getIndex());
    }

    /**
     * The boolean column is non-nullable, like hide.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$typing() {
        this.realm.checkIfValid();
        return (boolean) this.row.getBoolean(columnInfo.typingIndex);
    }

    @Override
    public void realmSet$typing(boolean value) {
        this.realm.checkIfValid();
        this.row.setBoolean(columnInfo.typingIndex, (boolean) value);
    }

    /**
     * Kept as long at both ends, like delivered and seen.
     */
    @Override
    @SuppressWarnings("cast")
    public long realmGet$topCreated() {
        this.realm.checkIfValid();
        return (long) this.row.getLong(columnInfo.topCreatedIndex);
    }

    @Override
    public void realmSet$topCreated(long value) {
        this.realm.checkIfValid();
        this.row.setLong(columnInfo.topCreatedIndex, (long) value);
    }

    /**
     * Builds the table only when it is missing, so calling this on a file that already has the
     * table returns that table untouched. Checking whether an existing table matches is
     * validateTable's job. The order of the addColumn calls fixes the column indices and matches
     * FIELD_NAMES.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ChatUpdateRealm")) {
            Table table = transaction.getTable("class_ChatUpdateRealm");
            table.addColumn(RealmFieldType.STRING, "feedId", false);
            table.addColumn(RealmFieldType.INTEGER, "feedType", false);
            table.addColumn(RealmFieldType.INTEGER, "delivered", false);
            table.addColumn(RealmFieldType.INTEGER, "seen", false);
            table.addColumn(RealmFieldType.INTEGER, "unread", false);
            table.addColumn(RealmFieldType.BOOLEAN, "hide", false);
            // A link column needs its target table to exist first, so the RoomRealm table is
            // created on demand before the room link is added.
            if (!transaction.hasTable("class_RoomRealm")) {
                RoomRealmRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.OBJECT, "room", transaction.getTable("class_RoomRealm"));
            // For the same reason, the MessageRealm table is created before the top link column.
            if (!transaction.hasTable("class_MessageRealm")) {
                MessageRealmRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.OBJECT, "top", transaction.getTable("class_MessageRealm"));
            table.addColumn(RealmFieldType.BOOLEAN, "typing", false);
            table.addColumn(RealmFieldType.INTEGER, "topCreated", false);
            // feedId gets a search index and is then made the primary key. validateTable later
            // requires both.
            table.addSearchIndex(table.getColumnIndex("feedId"));
            table.setPrimaryKey("feedId");
            return table;
        }
        // The table already exists, so it is returned as found.
        return transaction.getTable("class_ChatUpdateRealm");
    }

    /**
     * Checks an existing table against this class and returns its column indices. Any mismatch
     * throws RealmMigrationNeededException carrying the file path. Checks run in field order, and
     * the first failure ends validation.
     */
    public static ChatUpdateRealmColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ChatUpdateRealm")) {
            // Without the table there is nothing to validate, so a missing class fails before any
            // column check.
            throw new RealmMigrationNeededException(transaction.getPath(), "The ChatUpdateRealm class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ChatUpdateRealm");
        // Exactly ten columns are required, so an extra column fails here even when all ten
        // expected fields are present.
        if (table.getColumnCount() != 10) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 10 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Columns 0 to 9 are collected as name-to-type pairs, so each field below is checked by
        // name regardless of its position.
        for (long i = 0; i < 10; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability and link-target checks below
        // look columns up by the resolved indices.
        final ChatUpdateRealmColumnInfo columnInfo = new ChatUpdateRealmColumnInfo(transaction.getPath(), table);

        // feedId must exist, be a string column, be non-nullable, be the table's primary key and
        // carry a search index. These are the same properties initTable gives it.
        if (!columnTypes.containsKey("feedId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'feedId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("feedId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'feedId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.feedIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'feedId' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'feedId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The primary key is compared as a column index, so a primary key set on any other column
        // fails this check.
        if (table.getPrimaryKey() != table.getColumnIndex("feedId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'feedId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("feedId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'feedId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // Each primitive field must exist, have the matching column type (INTEGER for the int and
        // long fields, BOOLEAN for the boolean ones) and be non-nullable.
        if (!columnTypes.containsKey("feedType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'feedType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("feedType") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'feedType' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.feedTypeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'feedType' does support null values in the existing Realm file. Use corresponding boxed type for field 'feedType' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("delivered")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'delivered' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("delivered") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'delivered' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.deliveredIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'delivered' does support null values in the existing Realm file. Use corresponding boxed type for field 'delivered' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("seen")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'seen' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("seen") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'seen' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.seenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'seen' does support null values in the existing Realm file. Use corresponding boxed type for field 'seen' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("unread")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'unread' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("unread") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'unread' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.unreadIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'unread' does support null values in the existing Realm file. Use corresponding boxed type for field 'unread' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("hide")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'hide' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("hide") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'hide' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.hideIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'hide' does support null values in the existing Realm file. Use corresponding boxed type for field 'hide' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Link fields have no nullability check. Instead, the target class table must exist and
        // the link column's target must have the same schema as that table.
        if (!columnTypes.containsKey("room")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'room' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("room") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RoomRealm' for field 'room'");
        }
        if (!transaction.hasTable("class_RoomRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RoomRealm' for field 'room'");
        }
        // Looked up by name so the link column's actual target can be compared with it in the next
        // step.
        Table table_3 = transaction.getTable("class_RoomRealm");
        if (!table.getLinkTarget(columnInfo.roomIndex).hasSameSchema(table_3)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'room': '" + table.getLinkTarget(columnInfo.roomIndex).getName() + "' expected - was '" + table_3.getName() + "'");
        }
        // The same three link checks as room, against the MessageRealm table.
        if (!columnTypes.containsKey("top")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'top' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("top") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'MessageRealm' for field 'top'");
        }
        if (!transaction.hasTable("class_MessageRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_MessageRealm' for field 'top'");
        }
        Table table_4 = transaction.getTable("class_MessageRealm");
        if (!table.getLinkTarget(columnInfo.topIndex).hasSameSchema(table_4)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'top': '" + table.getLinkTarget(columnInfo.topIndex).getName() + "' expected - was '" + table_4.getName() + "'");
        }
        if (!columnTypes.containsKey("typing")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'typing' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("typing") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'typing' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.typingIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'typing' does support null values in the existing Realm file. Use corresponding boxed type for field 'typing' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("topCreated")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'topCreated' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("topCreated") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'topCreated' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.topCreatedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'topCreated' does support null values in the existing Realm file. Use corresponding boxed type for field 'topCreated' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Reached only when all ten fields passed. The indices are resolved against this exact
        // table.
        return columnInfo;
    }

    /**
     * The same literal that initTable and validateTable use to find the table.
     */
    public static String getTableName() {
        return "class_ChatUpdateRealm";
    }

    /**
     * Returns the single unmodifiable list built in the static block, so callers cannot change it.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true, a row whose primary key equals the JSON's feedId is reused. Otherwise, or
     * when no row matches, a new object is created. Only keys present in the JSON are written. For
     * example, with update true, existing row "a" and input {"feedId":"a","unread":3}, only unread
     * changes. Nested room and top objects recurse with the same update flag.
     */
    @SuppressWarnings("cast")
    public static ChatUpdateRealm createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        ChatUpdateRealm obj = null;
        if (update) {
            Table table = realm.getTable(ChatUpdateRealm.class);
            long pkColumnIndex = table.getPrimaryKey();
            // org.json's isNull is also true for an absent key, so the lookup is skipped both when
            // feedId is missing and when it is JSON null.
            if (!json.isNull("feedId")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("feedId"));
                // findFirstString returns -1 when no row has this feedId, and then obj stays null
                // so a new object is created below.
                if (rowIndex != -1L) {
                    // The proxy is wired by hand to the found row: column info from the schema,
                    // then the realm, then the row.
                    obj = new ChatUpdateRealmRealmProxy(realm.schema.getColumnInfo(ChatUpdateRealm.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // When feedId is present, it is passed to createObject so the new row gets its primary
            // key value at creation.
            if (json.has("feedId")) {
                if (json.isNull("feedId")) {
                    obj = (ChatUpdateRealmRealmProxy) realm.createObject(ChatUpdateRealm.class, null);
                } else {
                    obj = (ChatUpdateRealmRealmProxy) realm.createObject(ChatUpdateRealm.class, json.getString("feedId"));
                }
            } else {
                obj = (ChatUpdateRealmRealmProxy) realm.createObject(ChatUpdateRealm.class);
            }
        }
        // For a reused row, this writes back the same key value that found it, so the row's
        // identity does not change.
        if (json.has("feedId")) {
            if (json.isNull("feedId")) {
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$feedId(null);
            } else {
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$feedId((String) json.getString("feedId"));
            }
        }
        // For primitive fields, an explicit JSON null throws instead of writing, because these
        // columns are non-nullable. A missing key leaves the column as it is.
        if (json.has("feedType")) {
            if (json.isNull("feedType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field feedType to null.");
            } else {
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$feedType((int) json.getInt("feedType"));
            }
        }
        if (json.has("delivered")) {
            if (json.isNull("delivered")) {
                throw new IllegalArgumentException("Trying to set non-nullable field delivered to null.");
            } else {
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$delivered((long) json.getLong("delivered"));
            }
        }
        if (json.has("seen")) {
            if (json.isNull("seen")) {
                throw new IllegalArgumentException("Trying to set non-nullable field seen to null.");
            } else {
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$seen((long) json.getLong("seen"));
            }
        }
        if (json.has("unread")) {
            if (json.isNull("unread")) {
                throw new IllegalArgumentException("Trying to set non-nullable field unread to null.");
            } else {
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$unread((int) json.getInt("unread"));
            }
        }
        if (json.has("hide")) {
            if (json.isNull("hide")) {
                throw new IllegalArgumentException("Trying to set non-nullable field hide to null.");
            } else {
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$hide((boolean) json.getBoolean("hide"));
            }
        }
        // JSON null clears the link. A nested object is created or updated through
        // RoomRealmRealmProxy with the same update flag, and the result is linked.
        if (json.has("room")) {
            if (json.isNull("room")) {
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$room(null);
            } else {
                RoomRealm roomObj = RoomRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("room"), update);
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$room(roomObj);
            }
        }
        // Same handling as room, with MessageRealmRealmProxy creating or updating the nested
        // object.
        if (json.has("top")) {
            if (json.isNull("top")) {
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$top(null);
            } else {
                MessageRealm topObj = MessageRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("top"), update);
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$top(topObj);
            }
        }
        if (json.has("typing")) {
            if (json.isNull("typing")) {
                throw new IllegalArgumentException("Trying to set non-nullable field typing to null.");
            } else {
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$typing((boolean) json.getBoolean("typing"));
            }
        }
        if (json.has("topCreated")) {
            if (json.isNull("topCreated")) {
                throw new IllegalArgumentException("Trying to set non-nullable field topCreated to null.");
            } else {
                ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$topCreated((long) json.getLong("topCreated"));
            }
        }
        // The returned object is managed by the Realm, whether it was reused or newly created.
        return obj;
    }

    /**
     * Creates a new object before reading anything, then fills it field by field as names arrive
     * from the stream. If a key occurs twice, the later value overwrites the earlier one.
     */
    @SuppressWarnings("cast")
    public static ChatUpdateRealm createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        ChatUpdateRealm obj = realm.createObject(ChatUpdateRealm.class);
        reader.beginObject();
        // Consumes name/value pairs until the current object ends. Each branch must consume
        // exactly one value so the next nextName call lines up.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("feedId")) {
                // The null token must be consumed with skipValue, or the reader would stay on it
                // and the next nextName would fail.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$feedId(null);
                } else {
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$feedId((String) reader.nextString());
                }
            } else if (name.equals("feedType")) {
                // skipValue runs before the throw, so the reader is already past the null when the
                // exception propagates.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field feedType to null.");
                } else {
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$feedType((int) reader.nextInt());
                }
            } else if (name.equals("delivered")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field delivered to null.");
                } else {
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$delivered((long) reader.nextLong());
                }
            } else if (name.equals("seen")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field seen to null.");
                } else {
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$seen((long) reader.nextLong());
                }
            } else if (name.equals("unread")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field unread to null.");
                } else {
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$unread((int) reader.nextInt());
                }
            } else if (name.equals("hide")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field hide to null.");
                } else {
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$hide((boolean) reader.nextBoolean());
                }
            } else if (name.equals("room")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$room(null);
                } else {
                    // The nested call consumes the whole room object, including its end, so the
                    // loop continues at this object's next name.
                    RoomRealm roomObj = RoomRealmRealmProxy.createUsingJsonStream(realm, reader);
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$room(roomObj);
                }
            } else if (name.equals("top")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$top(null);
                } else {
                    // Same as room: the nested reader call consumes the entire top object.
                    MessageRealm topObj = MessageRealmRealmProxy.createUsingJsonStream(realm, reader);
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$top(topObj);
                }
            } else if (name.equals("typing")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field typing to null.");
                } else {
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$typing((boolean) reader.nextBoolean());
                }
            } else if (name.equals("topCreated")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field topCreated to null.");
                } else {
                    ((ChatUpdateRealmRealmProxyInterface) obj).realmSet$topCreated((long) reader.nextLong());
                }
            } else {
                // Names not listed are skipped along with their whole value, nested or not, so
                // extra JSON keys are ignored.
                reader.skipValue();
            }
        }
        // Matches the beginObject above. It can only succeed once hasNext reports that no pairs
        // remain.
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a Realm at the same path is returned as is, without copying.
     * Otherwise, with update true, the feedId primary key is looked up: a match is updated in
     * place, and a miss falls back to copy. The cache is shared across the recursive calls for
     * linked objects.
     */
    public static ChatUpdateRealm copyOrUpdate(Realm realm, ChatUpdateRealm object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // Paths are compared, not instances, so an object from another Realm instance opened on
        // the same file also counts as already present.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        ChatUpdateRealm realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ChatUpdateRealm.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A null primary key cannot be looked up, so it is rejected before the search.
            if (((ChatUpdateRealmRealmProxyInterface) object).realmGet$feedId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, ((ChatUpdateRealmRealmProxyInterface) object).realmGet$feedId());
            if (rowIndex != -1L) {
                realmObject = new ChatUpdateRealmRealmProxy(realm.schema.getColumnInfo(ChatUpdateRealm.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Registered before update runs, so any later cache lookup for this source object
                // finds the existing row instead of copying it again.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row matched, so copy creates one. The update flag passed on to copy stays as
                // the caller gave it, and linked objects can still be updated.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a row keyed by the source's feedId and registers it in the cache before the links
     * are copied. Any cache lookup for this source during those link copies therefore returns the
     * new row. Every field, including feedId, is then copied across.
     */
    public static ChatUpdateRealm copy(Realm realm, ChatUpdateRealm newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        ChatUpdateRealm realmObject = realm.createObject(ChatUpdateRealm.class, ((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$feedId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$feedId(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$feedId());
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$feedType(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$feedType());
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$delivered(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$delivered());
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$seen(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$seen());
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$unread(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$unread());
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$hide(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$hide());

        // A source link already in the cache reuses that result. Otherwise the target is copied or
        // updated through RoomRealmRealmProxy with the same cache and flag. A null source link
        // clears the link.
        RoomRealm roomObj = ((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$room();
        if (roomObj != null) {
            RoomRealm cacheroom = (RoomRealm) cache.get(roomObj);
            if (cacheroom != null) {
                ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$room(cacheroom);
            } else {
                ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$room(RoomRealmRealmProxy.copyOrUpdate(realm, roomObj, update, cache));
            }
        } else {
            ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$room(null);
        }

        // Same handling as room, through MessageRealmRealmProxy.
        MessageRealm topObj = ((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$top();
        if (topObj != null) {
            MessageRealm cachetop = (MessageRealm) cache.get(topObj);
            if (cachetop != null) {
                ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$top(cachetop);
            } else {
                ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$top(MessageRealmRealmProxy.copyOrUpdate(realm, topObj, update, cache));
            }
        } else {
            ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$top(null);
        }

        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$typing(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$typing());
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$topCreated(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$topCreated());
        // The result is the managed copy that was registered in the cache at the start.
        return realmObject;
    }

    /**
     * Builds an unmanaged ChatUpdateRealm from a managed one, following links down to maxDepth.
     * Links that would go past maxDepth come out null. The cache keeps one unmanaged copy per
     * source and records the shallowest depth at which each was filled.
     */
    public static ChatUpdateRealm createDetachedCopy(ChatUpdateRealm realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        ChatUpdateRealm standaloneObject;
        // Example: with maxDepth 1, this object at depth 0 copies room and top at depth 1, and
        // their own links at depth 2 return null.
        if ((currentDepth > maxDepth) || (realmObject == null)) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmObject> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // The source was reached again at the same or a greater depth. The earlier copy
            // already covers at least as many link levels, so it is returned as is.
            if (currentDepth >= cachedObject.minDepth) {
                return (ChatUpdateRealm) cachedObject.object;
            } else {
                // The source was reached at a shallower depth than before. The same instance is
                // refilled, because links from here can go one level further before hitting
                // maxDepth. For example, an object first seen at depth 2 and now at depth 1 gets
                // one more level of links filled.
                standaloneObject = (ChatUpdateRealm) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            standaloneObject = new ChatUpdateRealm();
            // Cached before the links are followed, so a cycle back to this source finds the entry
            // instead of recursing without end.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        ((ChatUpdateRealmRealmProxyInterface) standaloneObject).realmSet$feedId(((ChatUpdateRealmRealmProxyInterface) realmObject).realmGet$feedId());
        ((ChatUpdateRealmRealmProxyInterface) standaloneObject).realmSet$feedType(((ChatUpdateRealmRealmProxyInterface) realmObject).realmGet$feedType());
        ((ChatUpdateRealmRealmProxyInterface) standaloneObject).realmSet$delivered(((ChatUpdateRealmRealmProxyInterface) realmObject).realmGet$delivered());
        ((ChatUpdateRealmRealmProxyInterface) standaloneObject).realmSet$seen(((ChatUpdateRealmRealmProxyInterface) realmObject).realmGet$seen());
        ((ChatUpdateRealmRealmProxyInterface) standaloneObject).realmSet$unread(((ChatUpdateRealmRealmProxyInterface) realmObject).realmGet$unread());
        ((ChatUpdateRealmRealmProxyInterface) standaloneObject).realmSet$hide(((ChatUpdateRealmRealmProxyInterface) realmObject).realmGet$hide());

        ((ChatUpdateRealmRealmProxyInterface) standaloneObject).realmSet$room(RoomRealmRealmProxy.createDetachedCopy(((ChatUpdateRealmRealmProxyInterface) realmObject).realmGet$room(), currentDepth + 1, maxDepth, cache));
        ((ChatUpdateRealmRealmProxyInterface) standaloneObject).realmSet$top(MessageRealmRealmProxy.createDetachedCopy(((ChatUpdateRealmRealmProxyInterface) realmObject).realmGet$top(), currentDepth + 1, maxDepth, cache));
        ((ChatUpdateRealmRealmProxyInterface) standaloneObject).realmSet$typing(((ChatUpdateRealmRealmProxyInterface) realmObject).realmGet$typing());
        ((ChatUpdateRealmRealmProxyInterface) standaloneObject).realmSet$topCreated(((ChatUpdateRealmRealmProxyInterface) realmObject).realmGet$topCreated());
        // Returns the same instance that is stored in the cache for this source.
        return standaloneObject;
    }

    /**
     * Overwrites every non-key field of an existing managed row with the source's values. feedId
     * is not written, since the row was found by it. Links are resolved through the cache first,
     * otherwise through copyOrUpdate with update forced to true, and a null source link clears the
     * link.
     */
    static ChatUpdateRealm update(Realm realm, ChatUpdateRealm realmObject, ChatUpdateRealm newObject, Map<RealmObject, RealmObjectProxy> cache) {
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$feedType(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$feedType());
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$delivered(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$delivered());
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$seen(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$seen());
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$unread(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$unread());
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$hide(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$hide());
        // The room link is taken from the cache when present, otherwise created or updated through
        // RoomRealmRealmProxy.
        RoomRealm roomObj = ((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$room();
        if (roomObj != null) {
            RoomRealm cacheroom = (RoomRealm) cache.get(roomObj);
            if (cacheroom != null) {
                ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$room(cacheroom);
            } else {
                ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$room(RoomRealmRealmProxy.copyOrUpdate(realm, roomObj, true, cache));
            }
        } else {
            ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$room(null);
        }
        // The top link is handled the same way through MessageRealmRealmProxy.
        MessageRealm topObj = ((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$top();
        if (topObj != null) {
            MessageRealm cachetop = (MessageRealm) cache.get(topObj);
            if (cachetop != null) {
                ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$top(cachetop);
            } else {
                ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$top(MessageRealmRealmProxy.copyOrUpdate(realm, topObj, true, cache));
            }
        } else {
            ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$top(null);
        }
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$typing(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$typing());
        ((ChatUpdateRealmRealmProxyInterface) realmObject).realmSet$topCreated(((ChatUpdateRealmRealmProxyInterface) newObject).realmGet$topCreated());
        // Returns the existing managed object, which now holds the new values.
        return realmObject;
    }

    /**
     * Lists all ten fields in column order.
     */
    @Override
    public String toString() {
        // Checked first because every accessor below calls realm.checkIfValid, so an object
        // isValid reports as invalid yields a fixed text instead of reaching those accessors.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ChatUpdateRealm = [");
        stringBuilder.append("{feedId:");
        stringBuilder.append(realmGet$feedId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{feedType:");
        stringBuilder.append(realmGet$feedType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{delivered:");
        stringBuilder.append(realmGet$delivered());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{seen:");
        stringBuilder.append(realmGet$seen());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unread:");
        stringBuilder.append(realmGet$unread());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hide:");
        stringBuilder.append(realmGet$hide());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{room:");
        // Links print only their class name or null and are not followed, so linked objects are
        // not included in the text.
        stringBuilder.append(realmGet$room() != null ? "RoomRealm" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{top:");
        stringBuilder.append(realmGet$top() != null ? "MessageRealm" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{typing:");
        stringBuilder.append(realmGet$typing());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topCreated:");
        stringBuilder.append(realmGet$topCreated());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Built from the Realm path, the table name and the row index, the same three values equals
     * compares, so equal proxies hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // The usual 17/31 combining scheme. Null path or table name parts contribute 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XORing its high and low halves. For example, index
        // 5 gives 5 ^ 0 = 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index in the same-named table of a
     * Realm at the same path. Field values are never compared, so different proxy instances over
     * one row are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requiring the exact proxy class means a plain unmanaged ChatUpdateRealm never equals a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        ChatUpdateRealmRealmProxy aChatUpdateRealm = (ChatUpdateRealmRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aChatUpdateRealm.realm.getPath();
        // Null-aware comparison: two null paths match, while null against non-null does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aChatUpdateRealm.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Checked last, after the cheaper mismatches on path and table have had the chance to end
        // the comparison.
        if (row.getIndex() != aChatUpdateRealm.row.getIndex()) return false;

        return true;
    }

}
