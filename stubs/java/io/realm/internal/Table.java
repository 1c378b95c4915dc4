/*
 * Stand-in for Realm 0.88's io.realm.internal.Table. It keeps a table's schema (columns, search
 * indexes, primary key) for the generated proxies; it holds no rows, as the in-memory stand-in
 * stores the model objects themselves.
 */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Table {

    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<RealmFieldType> columnTypes = new ArrayList<RealmFieldType>();
    private final List<Boolean> nullable = new ArrayList<Boolean>();
    private final List<Table> linkTargets = new ArrayList<Table>();
    private final Set<Long> searchIndexes = new HashSet<Long>();
    private String primaryKey = "";

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        return addColumn(type, name, isNullable, null);
    }

    public long addColumnLink(RealmFieldType type, String name, Table target) {
        return addColumn(type, name, true, target);
    }

    private long addColumn(RealmFieldType type, String name, boolean isNullable, Table target) {
        columnNames.add(name);
        columnTypes.add(type);
        nullable.add(isNullable);
        linkTargets.add(target);
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    /** -1 when there is no such column. */
    public long getColumnIndex(String name) {
        return columnNames.indexOf(name);
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return nullable.get((int) columnIndex);
    }

    public Table getLinkTarget(long columnIndex) {
        return linkTargets.get((int) columnIndex);
    }

    public void addSearchIndex(long columnIndex) {
        searchIndexes.add(columnIndex);
    }

    public boolean hasSearchIndex(long columnIndex) {
        return searchIndexes.contains(columnIndex);
    }

    /** "" means no primary key. */
    public void setPrimaryKey(String columnName) {
        // Stores the name with no checks, unlike Realm, which throws for a missing column or one
        // whose type cannot be a primary key.
        primaryKey = columnName;
    }

    public long getPrimaryKey() {
        return getColumnIndex(primaryKey);
    }

    public boolean hasSameSchema(Table other) {
        return columnNames.equals(other.columnNames) && columnTypes.equals(other.columnTypes);
    }

    /**
     * Always throws in this stub, unlike Realm, which returns the first matching row index or -1.
     */
    public long findFirstString(long columnIndex, String value) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no rows");
    }

    /**
     * Always throws in this stub, unlike Realm, which returns the row at that index.
     */
    public UncheckedRow getUncheckedRow(long rowIndex) {
        throw new UnsupportedOperationException("The in-memory Realm stand-in keeps no rows");
    }
}
