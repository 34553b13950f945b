/*
 * Maps FavouriteChannel objects to the FAVOURITE_CHANNEL SQLite table for greenDAO. Static helpers
 * create and drop the table, bindValues writes an entity into a prepared statement, and the read
 * methods turn cursor columns back into entities. One column order is shared by Properties, the
 * CREATE statement, bindValues (1-based slots) and the cursor reads (0-based from offset), so
 * these must change together.
 */
package com.lanririo.dangtv.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class FavouriteChannelDao extends AbstractDao<FavouriteChannel, Long> {

	public static final String TABLENAME = "FAVOURITE_CHANNEL";

	public static class Properties {
		/**
		 * Property ordinals 0 to 2 match the cursor offsets used in readKey and readEntity;
		 * ordinal 0 is the primary key, stored as "_id".
		 */
		public static final Property ID = new Property(0, Long.class, "id", true, "_id");
		public static final Property CHANNEL_ID = new Property(1, int.class, "channelId", false, "CHANNEL_ID");
		public static final Property ORDER_DISPLAY = new Property(2, int.class, "orderDisplay", false, "ORDER_DISPLAY");
	}

	public FavouriteChannelDao(DaoConfig config, FavouriteDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, calling this on a database that already has the table does
		// nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'FAVOURITE_CHANNEL' (" +
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'CHANNEL_ID' INTEGER NOT NULL ," + // 1: channelId
				"'ORDER_DISPLAY' INTEGER NOT NULL );"); // 2: orderDisplay
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVOURITE_CHANNEL'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, FavouriteChannel entity) {
		// Clearing first stops a value left from an earlier binding from staying in slot 1 when
		// the id is null; slot 1 stays NULL and SQLite assigns the INTEGER PRIMARY KEY.
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// Slots are 1-based, so channelId goes to slot 2 and orderDisplay to slot 3, the same
		// order as the columns in createTable.
		stmt.bindLong(2, entity.getChannelId());
		stmt.bindLong(3, entity.getOrderDisplay());
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Offset + 0 is the _id column; a NULL key comes back as null, not 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    

	/** @inheritdoc */
	@Override
	public FavouriteChannel readEntity(Cursor cursor, int offset) {
		FavouriteChannel entity = new FavouriteChannel( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.getInt(offset + 1), // channelId
			cursor.getInt(offset + 2) // orderDisplay
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, FavouriteChannel entity, int offset) {
		// Refills an existing entity in place, reading the same three columns as the factory
		// overload above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setChannelId(cursor.getInt(offset + 1));
		entity.setOrderDisplay(cursor.getInt(offset + 2));
	 }
	
	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(FavouriteChannel entity, long rowId) {
		// Puts the SQLite row id back on the entity, so a row inserted as 7 leaves getId()
		// returning 7.
		entity.setId(rowId);
		return rowId;
	}
	
	/** @inheritdoc */
	@Override
	public Long getKey(FavouriteChannel entity) {
		// A null entity gives a null key instead of throwing.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override    
	protected boolean isEntityUpdateable() {
		return true;
	}
	
}
