/*
 * Entry point to the favourites schema. Static helpers create or drop every table, here only
 * FAVOURITE_CHANNEL. The nested open helpers create the tables on first open, and
 * UpgradeOpenHelper drops and recreates them when SCHEMA_VERSION changes. An instance registers
 * the DAO class so its sessions can build DAOs from the shared config map. Callers open a database
 * with a helper, wrap it in this master, then create a session.
 */
package com.lanririo.dangtv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class FavouriteDaoMaster extends AbstractDaoMaster {
	/**
	 * Creates underlying database table using DAOs.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		FavouriteChannelDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		FavouriteChannelDao.dropTable(db, ifExists);
	}

	public static abstract class CreateOpenHelper extends SQLiteOpenHelper {

		public CreateOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			// SCHEMA_VERSION is handed to SQLiteOpenHelper, which uses it to decide whether
			// onCreate or onUpgrade runs.
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version "
					+ SCHEMA_VERSION);
			// False, because onCreate only runs on a new database where the table cannot exist
			// yet.
			createAllTables(db, false);
		}
	}

	/**
	 * Drops all tables on upgrade and creates them again.
	 */
	public static class UpgradeOpenHelper extends CreateOpenHelper {
		public UpgradeOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO",
					"Upgrading schema from version " + oldVersion + " to "
							+ newVersion + " by dropping all tables");
			// Every stored favourite is lost on upgrade; ifExists true keeps a missing table from
			// failing the drop.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public FavouriteDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Registration fills daoConfigMap, which FavouriteDaoSession reads by
		// FavouriteChannelDao.class when it builds its DAO.
		registerDaoClass(FavouriteChannelDao.class);
	}

	@Override
	public FavouriteDaoSession newSession() {
		return createSession();
	}

	@Override
	public  FavouriteDaoSession newSession(IdentityScopeType type) {
		return createSession(type);
	}

	public static final int SCHEMA_VERSION = 3;

	public FavouriteDaoSession createSession() {
		// The default session uses IdentityScopeType.Session, so entities loaded through it are
		// cached by key until clearIdentityScope runs.
		return new FavouriteDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public FavouriteDaoSession createSession(IdentityScopeType type) {
		return new FavouriteDaoSession(db, type, daoConfigMap);
	}
}
