/*
 * Keeps one shared SQLite helper for a text key/value table. getInstance builds it on the first
 * call, and every later call returns that same helper whatever context it is given.
 */
package es.garrevik.d4qf3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalStorage extends SQLiteOpenHelper {
	private static LocalStorage instance;

	private LocalStorage(Context context) {
		super(context, "local_storage.db", null, 1);
	}

	public static synchronized LocalStorage getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the shared helper does not hold on to the
			// activity that first asked for it.
			instance = new LocalStorage(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With _id as primary key, each key has at most one row.
		db.execSQL("CREATE TABLE local_storage_table (_id TEXT PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
