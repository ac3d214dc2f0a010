/*
 * Holds one lazily built Room database shared across the process, whose DAO the receipt and event
 * handlers use; getInstance returns null until getOrCreate has run once.
 */
package com.jallavia.chat.dbutils;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
	public abstract ChatDao chatDao();

	private static volatile AppDatabase instance;

	public static AppDatabase getInstance() {
		return instance;
	}


	/**
	 * Synchronized so two first callers cannot each build a database; every later call returns the
	 * same instance.
	 */
	public static synchronized AppDatabase getOrCreate(final Context context) {
		if (instance == null) {
			instance = buildDatabase( context );
		}
		return instance;
	}

	private static AppDatabase buildDatabase( final Context context ) {
		RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, "appdatabase.db");
		builder = builder.fallbackToDestructiveMigration();
		builder = builder.allowMainThreadQueries();

		AppDatabase databaseInstance = builder.build();
		return databaseInstance;
	}
}
