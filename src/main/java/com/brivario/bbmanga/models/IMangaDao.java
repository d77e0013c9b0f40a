/*
 * Maps IManga objects to rows of the IMANGA SQLite table through the hooks that greenDAO's
 * AbstractDao calls when it inserts, updates, loads and keys entities. Four orders must stay in
 * step: the column order in createTable, the Properties ordinals, the bind positions (ordinal + 1)
 * and the cursor offsets (offset + ordinal). Changing one without the others puts values in the
 * wrong fields. The four object fields may be null, while the six primitive fields map to NOT NULL
 * columns; the key is stored in _id.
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
 * DAO for table "IMANGA", in the form greenDAO 3 generates.
 */
public class IMangaDao extends AbstractDao<IManga, Long> {

    public static final String TABLENAME = "IMANGA";

    /**
     * Properties of entity IManga.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's index within a row and the boolean marks the primary
         * key; each column name must match the one in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Detail = new Property(2, String.class, "detail", false, "DETAIL");
        public final static Property Photo = new Property(3, String.class, "photo", false, "PHOTO");
        public final static Property Total = new Property(4, int.class, "total", false, "TOTAL");
        public final static Property Chapter_max = new Property(5, int.class, "chapter_max", false, "CHAPTER_MAX");
        public final static Property Click = new Property(6, int.class, "click", false, "CLICK");
        public final static Property Lastupdate = new Property(7, long.class, "lastupdate", false, "LASTUPDATE");
        public final static Property Remember = new Property(8, int.class, "remember", false, "REMEMBER");
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
    }

    public IMangaDao(DaoConfig config) {
        super(config);
    }

    public IMangaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here fixes the offsets readEntity uses. Because _id is INTEGER PRIMARY
        // KEY, SQLite assigns a row id when none is bound, and updateKeyAfterInsert copies that id
        // back.
        db.execSQL("CREATE TABLE " + constraint + "\"IMANGA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DETAIL\" TEXT," + // 2: detail
                "\"PHOTO\" TEXT," + // 3: photo
                "\"TOTAL\" INTEGER NOT NULL," + // 4: total
                "\"CHAPTER_MAX\" INTEGER NOT NULL," + // 5: chapter_max
                "\"CLICK\" INTEGER NOT NULL," + // 6: click
                "\"LASTUPDATE\" INTEGER NOT NULL," + // 7: lastupdate
                "\"REMEMBER\" INTEGER NOT NULL," + // 8: remember
                "\"TYPE\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMANGA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IManga entity) {
        // The statement is reused between entities, and a null field is skipped rather than bound.
        // Without clearing, that position would keep the previous entity's value instead of
        // reading as NULL.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            // Bind positions are 1-based, one more than the Property ordinal; for example, name
            // (ordinal 1) binds at position 2.
            stmt.bindLong(1, id);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }

        String detail = entity.detail;
        if (detail != null) {
            stmt.bindString(3, detail);
        }

        String photo = entity.photo;
        if (photo != null) {
            stmt.bindString(4, photo);
        }
        // Primitive fields are always bound, which matches their NOT NULL columns; each int widens
        // to long without loss.
        stmt.bindLong(5, entity.total);
        stmt.bindLong(6, entity.chapter_max);
        stmt.bindLong(7, entity.click);
        stmt.bindLong(8, entity.lastupdate);
        stmt.bindLong(9, entity.remember);
        stmt.bindLong(10, entity.type);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IManga entity) {
        // This overload binds the same values as the DatabaseStatement one above but for the
        // platform statement type, so the two must change together.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }

        String detail = entity.detail;
        if (detail != null) {
            stmt.bindString(3, detail);
        }

        String photo = entity.photo;
        if (photo != null) {
            stmt.bindString(4, photo);
        }
        stmt.bindLong(5, entity.total);
        stmt.bindLong(6, entity.chapter_max);
        stmt.bindLong(7, entity.click);
        stmt.bindLong(8, entity.lastupdate);
        stmt.bindLong(9, entity.remember);
        stmt.bindLong(10, entity.type);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row; for example, with
        // offset 3 the key is read from column 3 and the name from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IManga readEntity(Cursor cursor, int offset) {
        IManga entity = new IManga();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IManga entity, int offset) {
        // The entity is filled in place, so callers can reuse an instance. Nullable columns are
        // checked with isNull first so that a NULL column becomes null rather than a number or
        // text.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.detail = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.photo = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        // No null check is needed from here on, because these columns are declared NOT NULL.
        entity.total = cursor.getInt(offset + 4);
        entity.chapter_max = cursor.getInt(offset + 5);
        entity.click = cursor.getInt(offset + 6);
        entity.lastupdate = cursor.getLong(offset + 7);
        entity.remember = cursor.getInt(offset + 8);
        entity.type = cursor.getInt(offset + 9);
    }

    @Override
    protected final Long updateKeyAfterInsert(IManga entity, long rowId) {
        // Writes the new row id into the entity, so an entity inserted without an id holds its key
        // afterwards; for example, rowId 12 makes id 12.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(IManga entity) {
        // Returns null both for a null entity and for an entity that has no id yet.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(IManga entity) {
        // True once an id exists, whether the caller set it or an insert assigned it.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
