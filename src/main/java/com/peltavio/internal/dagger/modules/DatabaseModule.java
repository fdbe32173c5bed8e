/*
 * Supplies the database objects: one DatabaseManager built on the application context, and a
 * RemoteDataManager built on that manager's writable database.
 */
package com.peltavio.internal.dagger.modules;

import android.content.Context;

import dagger.Module;
import dagger.Provides;
import com.peltavio.internal.database.DatabaseManager;
import com.peltavio.internal.database.RemoteDataManager;

import javax.inject.Singleton;

@Module
public class DatabaseModule {

	Context mAppContext;

	public DatabaseModule(Context context) {
		// Keeps the application context rather than the one passed in, so an Activity handed here
		// is not held.
		mAppContext = context.getApplicationContext();
	}

	@Provides
	@Singleton
	public DatabaseManager providesDatabaseManager() {
		return new DatabaseManager(mAppContext);
	}

	@Provides
	@Singleton
	public RemoteDataManager providesNetworkDataManager(DatabaseManager databaseManager) {
		return new RemoteDataManager(databaseManager.getWritableDatabase());
	}
}
