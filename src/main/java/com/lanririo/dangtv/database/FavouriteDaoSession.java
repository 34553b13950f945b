/*
 * Holds one FavouriteChannelDao built from a private copy of the master's config, with an identity
 * scope of the requested type, and lets callers clear that scope.
 */
package com.lanririo.dangtv.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class FavouriteDaoSession extends AbstractDaoSession {

	private  DaoConfig daoConfig;

	private  FavouriteChannelDao favouriteChannelDao;

	public FavouriteDaoSession(SQLiteDatabase db, IdentityScopeType type,
							  Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// The clone gives this session its own identity scope, apart from other sessions made from
		// the same map.
		daoConfig = daoConfigMap.get(FavouriteChannelDao.class).clone();
		daoConfig.initIdentityScope(type);

		favouriteChannelDao = new FavouriteChannelDao(daoConfig, this);

		registerDao(FavouriteChannel.class, favouriteChannelDao);
	}

	public void clearIdentityScope() {
		// Forgets every cached entity, so the next query builds new objects from the rows.
		daoConfig.getIdentityScope().clear();
	}

	public FavouriteChannelDao getFavouriteChannelDao() {
		return favouriteChannelDao;
	}



}
