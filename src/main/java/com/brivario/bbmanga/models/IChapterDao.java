/*
 * Maps IChapter objects to the ICHAPTER table. Static methods create and drop the table,
 * bindValues copies the twelve fields into a prepared statement, and readEntity copies a cursor
 * row back. Column positions must agree across Properties, the CREATE statement, the bind indexes
 * and the cursor offsets. Statement parameters count from 1, while Properties ordinals and cursor
 * offsets count from 0. An insert writes the new row id back into the entity through
 * updateKeyAfterInsert.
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
 * DAO for table "ICHAPTER", in the form greenDAO 3 generates.
 */
public class IChapterDao extends AbstractDao<IChapter, Long> {

    public static final String TABLENAME = "ICHAPTER";

    /**
     * Properties of entity IChapter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary key column, named _id as Android cursor adapters expect; ordinal 0
         * matches cursor offset 0 in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Chapter = new Property(2, String.class, "chapter", false, "CHAPTER");
        /**
         * Primitive-typed properties map to NOT NULL columns, so an unset field is stored as 0
         * rather than NULL.
         */
        public final static Property Chapter_num = new Property(3, int.class, "chapter_num", false, "CHAPTER_NUM");
        public final static Property Total = new Property(4, int.class, "total", false, "TOTAL");
        public final static Property Click = new Property(5, int.class, "click", false, "CLICK");
        public final static Property Picnum = new Property(6, int.class, "picnum", false, "PICNUM");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property Ctime = new Property(8, long.class, "ctime", false, "CTIME");
        public final static Property Lastupdate = new Property(9, long.class, "lastupdate", false, "LASTUPDATE");
        public final static Property Lastread = new Property(10, long.class, "lastread", false, "LASTREAD");
        public final static Property Remember = new Property(11, int.class, "remember", false, "REMEMBER");
    }

    public IChapterDao(DaoConfig config) {
        super(config);
    }

    public IChapterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, the statement can be run again on a database that already has the
        // table without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ICHAPTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CHAPTER\" TEXT," + // 2: chapter
                "\"CHAPTER_NUM\" INTEGER NOT NULL," + // 3: chapter_num
                "\"TOTAL\" INTEGER NOT NULL," + // 4: total
                "\"CLICK\" INTEGER NOT NULL," + // 5: click
                "\"PICNUM\" INTEGER NOT NULL," + // 6: picnum
                "\"STATUS\" INTEGER NOT NULL," + // 7: status
                "\"CTIME\" INTEGER NOT NULL," + // 8: ctime
                "\"LASTUPDATE\" INTEGER NOT NULL," + // 9: lastupdate
                "\"LASTREAD\" INTEGER NOT NULL," + // 10: lastread
                "\"REMEMBER\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ICHAPTER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IChapter entity) {
        // Clearing first matters because the null checks below skip binding, and a reused
        // statement would otherwise keep the previous entity's name or chapter.
        stmt.clearBindings();

        Long id = entity.id;
        // A null id is left unbound, so SQLite stores NULL in the INTEGER PRIMARY KEY and assigns
        // the next rowid itself.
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
        // Parameter 4 pairs with ordinal 3: each bind index is one higher than its property
        // ordinal, here and in every line below.
        stmt.bindLong(4, entity.chapter_num);
        stmt.bindLong(5, entity.total);
        stmt.bindLong(6, entity.click);
        stmt.bindLong(7, entity.picnum);
        stmt.bindLong(8, entity.status);
        stmt.bindLong(9, entity.ctime);
        stmt.bindLong(10, entity.lastupdate);
        stmt.bindLong(11, entity.lastread);
        stmt.bindLong(12, entity.remember);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IChapter entity) {
        // Same binding for the platform statement type; any column change has to be made in both
        // overloads.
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
        stmt.bindLong(5, entity.total);
        stmt.bindLong(6, entity.click);
        stmt.bindLong(7, entity.picnum);
        stmt.bindLong(8, entity.status);
        stmt.bindLong(9, entity.ctime);
        stmt.bindLong(10, entity.lastupdate);
        stmt.bindLong(11, entity.lastread);
        stmt.bindLong(12, entity.remember);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every column index, so the same code reads a row whose columns do not
        // start at position 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IChapter readEntity(Cursor cursor, int offset) {
        IChapter entity = new IChapter();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IChapter entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.chapter = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        // No null checks for these columns, since the table declares them NOT NULL.
        entity.chapter_num = cursor.getInt(offset + 3);
        entity.total = cursor.getInt(offset + 4);
        entity.click = cursor.getInt(offset + 5);
        entity.picnum = cursor.getInt(offset + 6);
        entity.status = cursor.getInt(offset + 7);
        entity.ctime = cursor.getLong(offset + 8);
        entity.lastupdate = cursor.getLong(offset + 9);
        entity.lastread = cursor.getLong(offset + 10);
        entity.remember = cursor.getInt(offset + 11);
    }

    @Override
    protected final Long updateKeyAfterInsert(IChapter entity, long rowId) {
        // Writes the generated row id into the entity so later updates and deletes find the same
        // row; with no deletions, the third insert into an empty table sets id to 3.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(IChapter entity) {
        // A null entity yields a null key here, whereas hasKey reads the field directly.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(IChapter entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base class overwrite a loaded entity in place with a fresh row, as refresh
        // does.
        return true;
    }
}
