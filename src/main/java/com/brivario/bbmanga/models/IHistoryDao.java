/*
 * Maps IHistory objects to the IHISTORY table with the same pattern as IChapterDao, over six
 * columns: id, name, chapter, chapter_num, ctime and remember. Properties ordinals, the CREATE
 * column order, statement indexes (one higher) and cursor offsets must all agree. The row id
 * assigned on insert is copied back into the entity.
 */
package com.brivario.bbmanga.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IHISTORY", in the form greenDAO 3 generates.
 */
public class IHistoryDao extends AbstractDao<IHistory, Long> {

    public static final String TABLENAME = "IHISTORY";

    /**
     * Properties of entity IHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is the primary key; a null id on insert lets SQLite assign the value.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Chapter = new Property(2, String.class, "chapter", false, "CHAPTER");
        public final static Property Chapter_num = new Property(3, int.class, "chapter_num", false, "CHAPTER_NUM");
        /**
         * ctime is a long stored in an INTEGER column, which holds 64-bit values.
         */
        public final static Property Ctime = new Property(4, long.class, "ctime", false, "CTIME");
        public final static Property Remember = new Property(5, int.class, "remember", false, "REMEMBER");
    }

    public IHistoryDao(DaoConfig config) {
        super(config);
    }

    public IHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes the call harmless when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"IHISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CHAPTER\" TEXT," + // 2: chapter
                "\"CHAPTER_NUM\" INTEGER NOT NULL," + // 3: chapter_num
                "\"CTIME\" INTEGER NOT NULL," + // 4: ctime
                "\"REMEMBER\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IHISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IHistory entity) {
        // Needed because null name or chapter is skipped below; without clearing, a reused
        // statement would keep the previous entity's values.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }

        String chapter = entity.chapter;
        if (chapter != null) {
            stmt.bindString(3, chapter);
        }
        // Index 4 is chapter_num, ordinal 3; adding a column means touching createTable, both
        // bindValues overloads and readEntity.
        stmt.bindLong(4, entity.chapter_num);
        stmt.bindLong(5, entity.ctime);
        stmt.bindLong(6, entity.remember);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IHistory entity) {
        // Same binding for the platform statement type; keep it identical to the overload above.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }

        String chapter = entity.chapter;
        if (chapter != null) {
            stmt.bindString(3, chapter);
        }
        stmt.bindLong(4, entity.chapter_num);
        stmt.bindLong(5, entity.ctime);
        stmt.bindLong(6, entity.remember);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IHistory readEntity(Cursor cursor, int offset) {
        IHistory entity = new IHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IHistory entity, int offset) {
        // Only id, name and chapter may be NULL, so only they are checked with isNull.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.chapter = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.chapter_num = cursor.getInt(offset + 3);
        entity.ctime = cursor.getLong(offset + 4);
        entity.remember = cursor.getInt(offset + 5);
    }

    @Override
    protected final Long updateKeyAfterInsert(IHistory entity, long rowId) {
        // After insert the entity carries its row id; for example, the first insert into an empty
        // table sets id to 1.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(IHistory entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(IHistory entity) {
        // Reads the field directly, so it needs a non-null entity.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows refresh to reload a cached entity's fields from the cursor in place.
        return true;
    }
}
