/*
 * Backs the RoomRealm model with a row in the table "class_RoomRealm": each realmGet$/realmSet$
 * accessor reads or writes one column of the inherited row, using the column indices held in a
 * RoomRealmColumnInfo. Schema setup goes through initTable, which creates the table and its
 * columns when absent, or validateTable, which checks an existing table field by field and returns
 * the column info the constructor expects. The static factories build managed objects from a
 * JSONObject, a streaming JsonReader or an unmanaged RoomRealm, and hand the StringRealm elements
 * of members and admins to StringRealmRealmProxy. createDetachedCopy goes the other way, up to a
 * depth limit. Every accessor calls realm.checkIfValid before touching the row; equals and
 * hashCode identify an object by realm path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.my.im.android.myua.objects.realm.RoomRealm;
import ua.my.im.android.myua.objects.realm.StringRealm;

@SuppressWarnings("all")
public class RoomRealmRealmProxy extends RoomRealm
    implements RealmObjectProxy, RoomRealmRealmProxyInterface {

    /**
     * Maps each of the nine fields to its column index, resolved by name once so that accessors
     * can index the row by number.
     */
    static final class RoomRealmColumnInfo extends ColumnInfo {
        public final long idIndex;
        public final long createdIndex;
        public final long updatedIndex;
        public final long membersIndex;
        public final long adminsIndex;
        public final long topicIndex;
        public final long pictureIndex;
        public final long deletedIndex;
        public final long readOnlyIndex;

        /**
         * Each index is looked up by field name, so the column positions in the file need not
         * follow declaration order. The same values are also stored in indicesMap under the field
         * names. Its initial capacity of 9 matches the field count.
         */
        RoomRealmColumnInfo(String path, Table table) {
            Map<String, Long> indicesMap = new HashMap<String, Long>(9);
            this.idIndex = getValidColumnIndex(path, table, "RoomRealm", "id");
            indicesMap.put("id", this.idIndex);
            this.createdIndex = getValidColumnIndex(path, table, "RoomRealm", "created");
            indicesMap.put("created", this.createdIndex);
            this.updatedIndex = getValidColumnIndex(path, table, "RoomRealm", "updated");
            indicesMap.put("updated", this.updatedIndex);
            this.membersIndex = getValidColumnIndex(path, table, "RoomRealm", "members");
            indicesMap.put("members", this.membersIndex);
            this.adminsIndex = getValidColumnIndex(path, table, "RoomRealm", "admins");
            indicesMap.put("admins", this.adminsIndex);
            this.topicIndex = getValidColumnIndex(path, table, "RoomRealm", "topic");
            indicesMap.put("topic", this.topicIndex);
            this.pictureIndex = getValidColumnIndex(path, table, "RoomRealm", "picture");
            indicesMap.put("picture", this.pictureIndex);
            this.deletedIndex = getValidColumnIndex(path, table, "RoomRealm", "deleted");
            indicesMap.put("deleted", this.deletedIndex);
            this.readOnlyIndex = getValidColumnIndex(path, table, "RoomRealm", "readOnly");
            indicesMap.put("readOnly", this.readOnlyIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Shared by every accessor below. It is set once here and never reassigned.
     */
    private final RoomRealmColumnInfo columnInfo;
    /**
     * Lazily created by realmGet$members and returned on every later call. realmSet$members writes
     * through a fresh LinkView and does not touch this field.
     */
    private RealmList<StringRealm> membersRealmList;
    private RealmList<StringRealm> adminsRealmList;
    /**
     * Same order as the columns initTable creates. It is unmodifiable, so getFieldNames can hand
     * out this instance directly.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("created");
        fieldNames.add("updated");
        fieldNames.add("members");
        fieldNames.add("admins");
        fieldNames.add("topic");
        fieldNames.add("picture");
        fieldNames.add("deleted");
        fieldNames.add("readOnly");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Expects the RoomRealmColumnInfo produced by validateTable. Any other ColumnInfo subtype
     * makes the cast throw ClassCastException.
     */
    RoomRealmRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (RoomRealmColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$id() {
        // Every getter and setter runs checkIfValid before reading or writing the row.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(String value) {
        realm.checkIfValid();
        // id is a nullable STRING column (initTable passes true), so null is stored with setNull
        // instead of setString.
        if (value == null) {
            row.setNull(columnInfo.idIndex);
        } else {
            row.setString(columnInfo.idIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$created() {
        realm.checkIfValid();
        // created is a non-nullable INTEGER column, so the value is always a primitive long and
        // the cast changes nothing.
        return (long) row.getLong(columnInfo.createdIndex);
    }

    @Override
    public void realmSet$created(long value) {
        realm.checkIfValid();
        // There is no null branch because the parameter is a primitive and the column rejects
        // null.
        row.setLong(columnInfo.createdIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$updated() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.updatedIndex);
    }

    @Override
    public void realmSet$updated(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.updatedIndex, (long) value);
    }

    @Override
    public RealmList<StringRealm> realmGet$members() {
        realm.checkIfValid();
        // use the cached value if available
        if (membersRealmList != null) {
            return membersRealmList;
        } else {
            Class className =  StringRealm.class;
            LinkView linkView = row.getLinkList(columnInfo.membersIndex);
            membersRealmList = new RealmList<StringRealm>(className, linkView, realm);
            return membersRealmList;
        }
    }

    @Override
    public void realmSet$members(RealmList<StringRealm> value) {
        realm.checkIfValid();
        // The existing links are cleared first, so a null or empty value leaves members empty. If
        // an element fails a check below, the exception is thrown after the clear and after any
        // earlier elements were linked.
        LinkView links = row.getLinkList(columnInfo.membersIndex);
        links.clear();
        if (value == null) {
            return;
        }
        // The cast gives access to each element's realm and row fields.
        for (RealmObject linkedObject : (RealmList<? extends RealmObject>) value) {
            if (!(linkedObject.isValid())) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // This compares Realm instances by reference, not by path.
            if (linkedObject.realm != realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // A link stores the element's row index in the StringRealm table. Elements are
            // appended in order, and the same element given twice is linked twice.
            links.add(linkedObject.row.getIndex());
        }
    }

    @Override
    public RealmList<StringRealm> realmGet$admins() {
        realm.checkIfValid();
        // use the cached value if available
        if (adminsRealmList != null) {
            return adminsRealmList;
        } else {
            Class className =  StringRealm.class;
            LinkView linkView = row.getLinkList(columnInfo.adminsIndex);
            adminsRealmList = new RealmList<StringRealm>(className, linkView, realm);
            return adminsRealmList;
        }
    }

    @Override
    public void realmSet$admins(RealmList<StringRealm> value) {
        realm.checkIfValid();
        // Same replace-all logic as realmSet$members: the list is cleared, then each valid element
        // from this realm is linked by row index.
        LinkView links = row.getLinkList(columnInfo.adminsIndex);
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmObject linkedObject : (RealmList<? extends RealmObject>) value) {
            if (!(linkedObject.isValid())) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (linkedObject.realm != realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(linkedObject.row.getIndex());
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$topic() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.topicIndex);
    }

    @Override
    public void realmSet$topic(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.topicIndex);
        } else {
            row.setString(columnInfo.topicIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$picture() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.pictureIndex);
    }

    @Override
    public void realmSet$picture(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.pictureIndex);
        } else {
            row.setString(columnInfo.pictureIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public Boolean realmGet$deleted() {
        realm.checkIfValid();
        // deleted is a nullable BOOLEAN column. The isNull check must come first so that a null
        // cell is returned as null rather than read as a primitive.
        if (row.isNull(columnInfo.deletedIndex)) {
            return null;
        }
        return (boolean) row.getBoolean(columnInfo.deletedIndex);
    }

    @Override
    public void realmSet$deleted(Boolean value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.deletedIndex);
        } else {
            row.setBoolean(columnInfo.deletedIndex, (boolean) value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$readOnly() {
        realm.checkIfValid();
        // readOnly is non-nullable, so it is read as a primitive with no null check.
        return (boolean) row.getBoolean(columnInfo.readOnlyIndex);
    }

    @Override
    public void realmSet$readOnly(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.readOnlyIndex, (boolean) value);
    }

    /**
     * Creates class_RoomRealm with its nine columns only when the table is absent. An existing
     * table is returned as is, without any column checks; validateTable does those. The third
     * addColumn argument is the nullable flag, true for id, topic, picture and deleted.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if (!transaction.hasTable("class_RoomRealm")) {
            table = transaction.getTable("class_RoomRealm");
            table.addColumn(RealmFieldType.STRING, "id", true);
            table.addColumn(RealmFieldType.INTEGER, "created", false);
            table.addColumn(RealmFieldType.INTEGER, "updated", false);
            // A link column needs its target table to exist, so the StringRealm table is
            // initialised first when missing.
            if (!transaction.hasTable("class_StringRealm")) {
                StringRealmRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "members", transaction.getTable("class_StringRealm"));
            // By this point the first check has already created class_StringRealm, so
            // StringRealmRealmProxy.initTable runs at most once per call.
            if (!transaction.hasTable("class_StringRealm")) {
                StringRealmRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "admins", transaction.getTable("class_StringRealm"));
            table.addColumn(RealmFieldType.STRING, "topic", true);
            table.addColumn(RealmFieldType.STRING, "picture", true);
            table.addColumn(RealmFieldType.BOOLEAN, "deleted", true);
            table.addColumn(RealmFieldType.BOOLEAN, "readOnly", false);
            table.setPrimaryKey("");
        } else {
            table = transaction.getTable("class_RoomRealm");
        }
        return table;
    }

    /**
     * Fails with RealmMigrationNeededException, carrying the realm path, at the first mismatch: a
     * missing table, a wrong column count, or a field whose presence, type, nullability or link
     * target differs. Otherwise it returns the column info for the constructor.
     */
    public static RoomRealmColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RoomRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RoomRealm class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RoomRealm");
        // The count is checked before any field, so one extra column fails even when all nine
        // expected ones exist. For example, ten columns gives "expected 9 but was 10".
        if (table.getColumnCount() != 9) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 9 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Reading columns 0 to 8 is in range only because the count check passed. The map is keyed
        // by name, so the lookups below ignore column position.
        for (long i = 0; i < 9; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability checks use its indices.
        final RoomRealmColumnInfo columnInfo = new RoomRealmColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // The type is checked only after presence, since a missing key would make get return null.
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        // Nullability must match the model. id, topic, picture and deleted must be nullable;
        // created, updated and readOnly must not be.
        if (!table.isColumnNullable(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'id' is required. Either set @Required to field 'id' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("created")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'created' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("created") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'created' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.createdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'created' does support null values in the existing Realm file. Use corresponding boxed type for field 'created' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("updated")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'updated' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("updated") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'updated' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.updatedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'updated' does support null values in the existing Realm file. Use corresponding boxed type for field 'updated' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("members")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'members'");
        }
        if (columnTypes.get("members") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'StringRealm' for field 'members'");
        }
        // A list field also needs class_StringRealm to exist and the column's link target to have
        // the same schema as that table.
        if (!transaction.hasTable("class_StringRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_StringRealm' for field 'members'");
        }
        Table table_2 = transaction.getTable("class_StringRealm");
        // hasSameSchema compares the table the members column actually links to against
        // class_StringRealm.
        if (!table.getLinkTarget(columnInfo.membersIndex).hasSameSchema(table_2)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'members': '" + table.getLinkTarget(columnInfo.membersIndex).getName() + "' expected - was '" + table_2.getName() + "'");
        }
        if (!columnTypes.containsKey("admins")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'admins'");
        }
        if (columnTypes.get("admins") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'StringRealm' for field 'admins'");
        }
        if (!transaction.hasTable("class_StringRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_StringRealm' for field 'admins'");
        }
        Table table_3 = transaction.getTable("class_StringRealm");
        // Same link-target check as for members, applied to the admins column.
        if (!table.getLinkTarget(columnInfo.adminsIndex).hasSameSchema(table_3)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'admins': '" + table.getLinkTarget(columnInfo.adminsIndex).getName() + "' expected - was '" + table_3.getName() + "'");
        }
        if (!columnTypes.containsKey("topic")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'topic' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("topic") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'topic' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.topicIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'topic' is required. Either set @Required to field 'topic' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("picture")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'picture' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("picture") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'picture' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.pictureIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'picture' is required. Either set @Required to field 'picture' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("deleted")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'deleted' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("deleted") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Boolean' for field 'deleted' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.deletedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'deleted' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'deleted' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("readOnly")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'readOnly' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("readOnly") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'readOnly' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.readOnlyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'readOnly' does support null values in the existing Realm file. Use corresponding boxed type for field 'readOnly' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        return columnInfo;
    }

    /**
     * This is the "class_"-prefixed name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_RoomRealm";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new row through realm.createObject; update is only passed on to the nested
     * StringRealm calls. Keys missing from json leave their column as createObject set it. A
     * present null clears a nullable field and throws IllegalArgumentException for created,
     * updated or readOnly, after the row already exists. Keys outside the schema are never read.
     */
    public static RoomRealm createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final RoomRealm obj = realm.createObject(RoomRealm.class);
        if (json.has("id")) {
            if (json.isNull("id")) {
                ((RoomRealmRealmProxyInterface) obj).realmSet$id(null);
            } else {
                ((RoomRealmRealmProxyInterface) obj).realmSet$id((String) json.getString("id"));
            }
        }
        // created is non-nullable, so a JSON null is rejected instead of written.
        if (json.has("created")) {
            if (json.isNull("created")) {
                throw new IllegalArgumentException("Trying to set non-nullable field created to null.");
            } else {
                ((RoomRealmRealmProxyInterface) obj).realmSet$created((long) json.getLong("created"));
            }
        }
        if (json.has("updated")) {
            if (json.isNull("updated")) {
                throw new IllegalArgumentException("Trying to set non-nullable field updated to null.");
            } else {
                ((RoomRealmRealmProxyInterface) obj).realmSet$updated((long) json.getLong("updated"));
            }
        }
        // A JSON null clears the list through the setter. An array replaces the list: it is
        // cleared, then each element is built and appended in array order.
        if (json.has("members")) {
            if (json.isNull("members")) {
                ((RoomRealmRealmProxyInterface) obj).realmSet$members(null);
            } else {
                ((RoomRealmRealmProxyInterface) obj).realmGet$members().clear();
                JSONArray array = json.getJSONArray("members");
                for (int i = 0; i < array.length(); i++) {
                    // Each array element must be a JSON object; getJSONObject throws JSONException
                    // otherwise. For example, [{...},{...}] yields two new StringRealm objects
                    // appended in that order.
                    StringRealm item = StringRealmRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((RoomRealmRealmProxyInterface) obj).realmGet$members().add(item);
                }
            }
        }
        if (json.has("admins")) {
            if (json.isNull("admins")) {
                ((RoomRealmRealmProxyInterface) obj).realmSet$admins(null);
            } else {
                ((RoomRealmRealmProxyInterface) obj).realmGet$admins().clear();
                JSONArray array = json.getJSONArray("admins");
                // Same element handling as members: one StringRealm built per JSON object,
                // appended in array order.
                for (int i = 0; i < array.length(); i++) {
                    StringRealm item = StringRealmRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((RoomRealmRealmProxyInterface) obj).realmGet$admins().add(item);
                }
            }
        }
        if (json.has("topic")) {
            if (json.isNull("topic")) {
                ((RoomRealmRealmProxyInterface) obj).realmSet$topic(null);
            } else {
                ((RoomRealmRealmProxyInterface) obj).realmSet$topic((String) json.getString("topic"));
            }
        }
        if (json.has("picture")) {
            if (json.isNull("picture")) {
                ((RoomRealmRealmProxyInterface) obj).realmSet$picture(null);
            } else {
                ((RoomRealmRealmProxyInterface) obj).realmSet$picture((String) json.getString("picture"));
            }
        }
        if (json.has("deleted")) {
            if (json.isNull("deleted")) {
                ((RoomRealmRealmProxyInterface) obj).realmSet$deleted(null);
            } else {
                ((RoomRealmRealmProxyInterface) obj).realmSet$deleted((boolean) json.getBoolean("deleted"));
            }
        }
        // readOnly is non-nullable, so a null value throws just like created and updated.
        if (json.has("readOnly")) {
            if (json.isNull("readOnly")) {
                throw new IllegalArgumentException("Trying to set non-nullable field readOnly to null.");
            } else {
                ((RoomRealmRealmProxyInterface) obj).realmSet$readOnly((boolean) json.getBoolean("readOnly"));
            }
        }
        return obj;
    }

    /**
     * Consumes exactly one JSON object from reader, from beginObject to endObject, and fills a
     * newly created row. Unlike the JSONObject variant, the lists are appended to without a prior
     * clear.
     */
    public static RoomRealm createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final RoomRealm obj = realm.createObject(RoomRealm.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token must be consumed before the setter runs, so that the next
                    // nextName call reads the following key.
                    reader.skipValue();
                    ((RoomRealmRealmProxyInterface) obj).realmSet$id(null);
                } else {
                    ((RoomRealmRealmProxyInterface) obj).realmSet$id((String) reader.nextString());
                }
            } else if (name.equals("created")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null is skipped before throwing. The exception still leaves reader
                    // inside the unfinished object.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field created to null.");
                } else {
                    ((RoomRealmRealmProxyInterface) obj).realmSet$created((long) reader.nextLong());
                }
            } else if (name.equals("updated")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field updated to null.");
                } else {
                    ((RoomRealmRealmProxyInterface) obj).realmSet$updated((long) reader.nextLong());
                }
            } else if (name.equals("members")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RoomRealmRealmProxyInterface) obj).realmSet$members(null);
                } else {
                    // Each nested StringRealmRealmProxy.createUsingJsonStream call reads one
                    // element object from the same reader. hasNext turns false at the closing
                    // bracket, and endArray then consumes it.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        StringRealm item = StringRealmRealmProxy.createUsingJsonStream(realm, reader);
                        ((RoomRealmRealmProxyInterface) obj).realmGet$members().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("admins")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RoomRealmRealmProxyInterface) obj).realmSet$admins(null);
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        StringRealm item = StringRealmRealmProxy.createUsingJsonStream(realm, reader);
                        ((RoomRealmRealmProxyInterface) obj).realmGet$admins().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("topic")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RoomRealmRealmProxyInterface) obj).realmSet$topic(null);
                } else {
                    ((RoomRealmRealmProxyInterface) obj).realmSet$topic((String) reader.nextString());
                }
            } else if (name.equals("picture")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RoomRealmRealmProxyInterface) obj).realmSet$picture(null);
                } else {
                    ((RoomRealmRealmProxyInterface) obj).realmSet$picture((String) reader.nextString());
                }
            } else if (name.equals("deleted")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RoomRealmRealmProxyInterface) obj).realmSet$deleted(null);
                } else {
                    ((RoomRealmRealmProxyInterface) obj).realmSet$deleted((boolean) reader.nextBoolean());
                }
            } else if (name.equals("readOnly")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field readOnly to null.");
                } else {
                    ((RoomRealmRealmProxyInterface) obj).realmSet$readOnly((boolean) reader.nextBoolean());
                }
            } else {
                // Unknown keys are skipped with their whole value, nested objects included, so the
                // reader stays aligned with the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already held by a realm with the same path is returned unchanged; the comparison
     * uses the path, not the instance. An unmanaged object has a null realm and is always copied.
     */
    public static RoomRealm copyOrUpdate(Realm realm, RoomRealm object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new managed row and copies every field into it. The source is put into cache
     * before the lists are copied, so any later lookup during this copy maps it to this row
     * instead of copying it again.
     */
    public static RoomRealm copy(Realm realm, RoomRealm newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        RoomRealm realmObject = realm.createObject(RoomRealm.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((RoomRealmRealmProxyInterface) realmObject).realmSet$id(((RoomRealmRealmProxyInterface) newObject).realmGet$id());
        ((RoomRealmRealmProxyInterface) realmObject).realmSet$created(((RoomRealmRealmProxyInterface) newObject).realmGet$created());
        ((RoomRealmRealmProxyInterface) realmObject).realmSet$updated(((RoomRealmRealmProxyInterface) newObject).realmGet$updated());
        // A null source list is skipped, leaving the target's list as createObject made it.
        RealmList<StringRealm> membersList = ((RoomRealmRealmProxyInterface) newObject).realmGet$members();
        if (membersList != null) {
            RealmList<StringRealm> membersRealmList = ((RoomRealmRealmProxyInterface) realmObject).realmGet$members();
            for (int i = 0; i < membersList.size(); i++) {
                StringRealm membersItem = (StringRealm) membersList.get(i);
                // cache carries copies across the whole operation. A StringRealm that appears in
                // both members and admins is added the second time as the same managed object, not
                // as a second copy.
                StringRealm cachemembers = (StringRealm) cache.get(membersItem);
                if (cachemembers != null) {
                    membersRealmList.add(cachemembers);
                } else {
                    // An element that is not yet cached goes through copyOrUpdate. One already
                    // managed by this realm's path is reused; any other is copied.
                    membersRealmList.add(StringRealmRealmProxy.copyOrUpdate(realm, (StringRealm) membersList.get(i), update, cache));
                }
            }
        }
        RealmList<StringRealm> adminsList = ((RoomRealmRealmProxyInterface) newObject).realmGet$admins();
        if (adminsList != null) {
            RealmList<StringRealm> adminsRealmList = ((RoomRealmRealmProxyInterface) realmObject).realmGet$admins();
            for (int i = 0; i < adminsList.size(); i++) {
                StringRealm adminsItem = (StringRealm) adminsList.get(i);
                StringRealm cacheadmins = (StringRealm) cache.get(adminsItem);
                if (cacheadmins != null) {
                    adminsRealmList.add(cacheadmins);
                } else {
                    adminsRealmList.add(StringRealmRealmProxy.copyOrUpdate(realm, (StringRealm) adminsList.get(i), update, cache));
                }
            }
        }
        ((RoomRealmRealmProxyInterface) realmObject).realmSet$topic(((RoomRealmRealmProxyInterface) newObject).realmGet$topic());
        ((RoomRealmRealmProxyInterface) realmObject).realmSet$picture(((RoomRealmRealmProxyInterface) newObject).realmGet$picture());
        ((RoomRealmRealmProxyInterface) realmObject).realmSet$deleted(((RoomRealmRealmProxyInterface) newObject).realmGet$deleted());
        ((RoomRealmRealmProxyInterface) realmObject).realmSet$readOnly(((RoomRealmRealmProxyInterface) newObject).realmGet$readOnly());
        return realmObject;
    }

    /**
     * Builds an unmanaged RoomRealm from a managed one and follows the link lists down to
     * maxDepth. It returns null when the depth is exceeded or the input is null. cache maps each
     * managed object to its copy and to the smallest depth at which that copy was filled.
     */
    public static RoomRealm createDetachedCopy(RoomRealm realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        RoomRealm standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (RoomRealm)cachedObject.object;
            } else {
                standaloneObject = (RoomRealm)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            standaloneObject = new RoomRealm();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        ((RoomRealmRealmProxyInterface) standaloneObject).realmSet$id(((RoomRealmRealmProxyInterface) realmObject).realmGet$id());
        ((RoomRealmRealmProxyInterface) standaloneObject).realmSet$created(((RoomRealmRealmProxyInterface) realmObject).realmGet$created());
        ((RoomRealmRealmProxyInterface) standaloneObject).realmSet$updated(((RoomRealmRealmProxyInterface) realmObject).realmGet$updated());

        // At the depth limit the lists are set to null, not to empty lists, and their elements are
        // not visited.
        if (currentDepth == maxDepth) {
            ((RoomRealmRealmProxyInterface) standaloneObject).realmSet$members(null);
        } else {
            RealmList<StringRealm> managedmembersList = ((RoomRealmRealmProxyInterface) realmObject).realmGet$members();
            // A new unmanaged RealmList is attached first and then filled. Because currentDepth is
            // below maxDepth here, nextDepth never exceeds maxDepth.
            RealmList<StringRealm> standalonemembersList = new RealmList<StringRealm>();
            ((RoomRealmRealmProxyInterface) standaloneObject).realmSet$members(standalonemembersList);
            int nextDepth = currentDepth + 1;
            int size = managedmembersList.size();
            for (int i = 0; i < size; i++) {
                // Elements share the same cache, so a StringRealm reachable through both lists
                // maps to a single unmanaged copy.
                StringRealm item = StringRealmRealmProxy.createDetachedCopy(managedmembersList.get(i), nextDepth, maxDepth, cache);
                standalonemembersList.add(item);
            }
        }

        if (currentDepth == maxDepth) {
            ((RoomRealmRealmProxyInterface) standaloneObject).realmSet$admins(null);
        } else {
            RealmList<StringRealm> managedadminsList = ((RoomRealmRealmProxyInterface) realmObject).realmGet$admins();
            RealmList<StringRealm> standaloneadminsList = new RealmList<StringRealm>();
            ((RoomRealmRealmProxyInterface) standaloneObject).realmSet$admins(standaloneadminsList);
            int nextDepth = currentDepth + 1;
            int size = managedadminsList.size();
            for (int i = 0; i < size; i++) {
                // Same recursion as for members, one depth level further down.
                StringRealm item = StringRealmRealmProxy.createDetachedCopy(managedadminsList.get(i), nextDepth, maxDepth, cache);
                standaloneadminsList.add(item);
            }
        }

        ((RoomRealmRealmProxyInterface) standaloneObject).realmSet$topic(((RoomRealmRealmProxyInterface) realmObject).realmGet$topic());
        ((RoomRealmRealmProxyInterface) standaloneObject).realmSet$picture(((RoomRealmRealmProxyInterface) realmObject).realmGet$picture());
        ((RoomRealmRealmProxyInterface) standaloneObject).realmSet$deleted(((RoomRealmRealmProxyInterface) realmObject).realmGet$deleted());
        ((RoomRealmRealmProxyInterface) standaloneObject).realmSet$readOnly(((RoomRealmRealmProxyInterface) realmObject).realmGet$readOnly());
        return standaloneObject;
    }

    /**
     * An invalid object prints "Invalid object" without reading any column. Otherwise each field
     * appears as {name:value}, null strings and a null deleted print "null", and lists show only
     * their size, for example "RealmList<StringRealm>[3]".
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RoomRealm = [");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id() != null ? realmGet$id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{created:");
        stringBuilder.append(realmGet$created());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updated:");
        stringBuilder.append(realmGet$updated());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{members:");
        stringBuilder.append("RealmList<StringRealm>[").append(realmGet$members().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{admins:");
        stringBuilder.append("RealmList<StringRealm>[").append(realmGet$admins().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topic:");
        stringBuilder.append(realmGet$topic() != null ? realmGet$topic() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{picture:");
        stringBuilder.append(realmGet$picture() != null ? realmGet$picture() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deleted:");
        stringBuilder.append(realmGet$deleted() != null ? realmGet$deleted() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{readOnly:");
        stringBuilder.append(realmGet$readOnly());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The hash comes from the realm path, table name and row index, not from field values. Two
     * proxies for the same row therefore hash alike, and editing fields does not change the hash.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its high and low halves. For example,
        // rowIndex 5 contributes 5, and 2^32 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when realm path, table name and row index all match, the same three
     * inputs that hashCode uses. Field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an unmanaged RoomRealm never equals a proxy, even when all its
        // fields match.
        if (o == null || getClass() != o.getClass()) return false;

        RoomRealmRealmProxy aRoomRealm = (RoomRealmRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aRoomRealm.realm.getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRoomRealm.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
        if (row.getIndex() != aRoomRealm.row.getIndex()) return false;

        return true;
    }

}
