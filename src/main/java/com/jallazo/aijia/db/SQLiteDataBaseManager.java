/*
 * Wraps one SQLite file with five tables: user, login, province, city and country. Each call opens
 * the database through the shared helper. A user write clears the table and inserts in one
 * transaction. Login and region writes use insert-or-replace on the primary key, and each region
 * batch runs in a single transaction. The delete methods clear a whole table.
 */
package com.jallazo.aijia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallazo.aijia.bean.CityEntity;
import com.jallazo.aijia.bean.CountryEntiry;
import com.jallazo.aijia.bean.ProvinceEntity;
import com.jallazo.aijia.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: the logged-in user, the last login, and the region tables. Every manager
 * shares one open helper, so managers made on different threads use the same connection.
 */
public class SQLiteDataBaseManager {

	private static final String DB_NAME = "aijia.db";
	/**
	 * Raising this runs onUpgrade on existing installs, which drops every table, so the stored
	 * user, logins and regions are lost.
	 */
	private static final int DB_VERSION = 1;

	private static final String TABLE_USER = "user";
	private static final String TABLE_LOGIN = "login";
	private static final String TABLE_PROVINCE = "province";
	private static final String TABLE_CITY = "city";
	private static final String TABLE_COUNTRY = "country";

	private static DBHelper sharedHelper;
	private static Context sharedContext;

	private final DBHelper helper;

	/**
	 * The helper is made again only when the application context changes (a new process, or a
	 * new application under test).
	 */
	public SQLiteDataBaseManager(Context context) {
		// Uses the given context when it has no application context, so the static helper is never
		// built on null; normally it keeps the long-lived application context rather than a
		// short-lived one such as an Activity.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		// The class lock stops two managers built at once on different threads from each making a
		// helper.
		synchronized (SQLiteDataBaseManager.class) {
			// Compared by identity: the same application object reuses the helper, any other one
			// replaces it.
			if (sharedHelper == null || sharedContext != app) {
				sharedHelper = new DBHelper(app);
				sharedContext = app;
			}
			helper = sharedHelper;
		}
	}

	/**
	 * Returns the stored user, or null when nobody is logged in.
	 */
	public UserInfo getUserInfo() {
		// Limited to one row because the user table has no key; insertUserInfo keeps it to at most
		// one.
		Cursor cursor = helper.getReadableDatabase().query(TABLE_USER,
				new String[] { "id", "name", "token" }, null, null, null, null, null, "1");
		try {
			// An empty table means nobody is logged in.
			if (!cursor.moveToFirst()) {
				return null;
			}
			UserInfo info = new UserInfo();
			info.setId(cursor.getString(0));
			info.setName(cursor.getString(1));
			info.setToken(cursor.getString(2));
			return info;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores the user in place of any stored one: the table holds at most one user.
	 */
	public void insertUserInfo(UserInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", info.getId());
		values.put("name", info.getName());
		values.put("token", info.getToken());
		// Delete and insert share one transaction: if anything throws before it is marked
		// successful, endTransaction rolls back and the previous user row stays.
		db.beginTransaction();
		try {
			db.delete(TABLE_USER, null, null);
			db.insert(TABLE_USER, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteUserInfo() {
		helper.getWritableDatabase().delete(TABLE_USER, null, null);
	}

	/**
	 * Records a login; a later login with the same user name replaces it.
	 */
	public void insertLoginInfo(String username, String pwd, String flag) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("pwd", pwd);
		values.put("flag", flag);
		// username is the primary key, so CONFLICT_REPLACE removes the old row first; logging in
		// twice with one name leaves a single row holding the newer pwd and flag.
		helper.getWritableDatabase().insertWithOnConflict(TABLE_LOGIN, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteLoginInfo() {
		helper.getWritableDatabase().delete(TABLE_LOGIN, null, null);
	}

	/**
	 * insertProvinceInfo alone only adds or replaces rows, so ids missing from a new list stay
	 * unless this runs first.
	 */
	public void deleteProvinceInfo() {
		helper.getWritableDatabase().delete(TABLE_PROVINCE, null, null);
	}

	/**
	 * Adds the provinces in one transaction; a row with an id already stored replaces it.
	 */
	public void insertProvinceInfo(List<ProvinceEntity> list) {
		// The rows are built before the database is touched, so a null list or entity throws
		// before anything is written.
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ProvinceEntity entity : list) {
			ContentValues values = new ContentValues();
			values.put("id", entity.getId());
			values.put("name", entity.getName());
			rows.add(values);
		}
		replaceRows(TABLE_PROVINCE, rows);
	}

	public void deleteCityInfo() {
		helper.getWritableDatabase().delete(TABLE_CITY, null, null);
	}

	public void insertCityInfo(List<CityEntity> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (CityEntity entity : list) {
			ContentValues values = new ContentValues();
			values.put("id", entity.getId());
			values.put("name", entity.getName());
			values.put("province_id", entity.getProvinceId());
			rows.add(values);
		}
		replaceRows(TABLE_CITY, rows);
	}

	public void deleteCountryInfo() {
		helper.getWritableDatabase().delete(TABLE_COUNTRY, null, null);
	}

	public void insertCountryInfo(List<CountryEntiry> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (CountryEntiry entity : list) {
			ContentValues values = new ContentValues();
			values.put("id", entity.getId());
			values.put("name", entity.getName());
			values.put("city_id", entity.getCityId());
			rows.add(values);
		}
		replaceRows(TABLE_COUNTRY, rows);
	}

	/**
	 * All rows commit together: an exception partway through rolls the whole batch back, and a
	 * list of 300 rows costs one commit instead of 300.
	 */
	private void replaceRows(String table, List<ContentValues> rows) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentValues values : rows) {
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Unlike the other four tables, the user table has no primary key, so it relies on
			// insertUserInfo's delete to stay at one row.
			db.execSQL("CREATE TABLE " + TABLE_USER
					+ " (id TEXT, name TEXT, token TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_LOGIN
					+ " (username TEXT PRIMARY KEY, pwd TEXT, flag TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_PROVINCE
					+ " (id TEXT PRIMARY KEY, name TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_CITY
					+ " (id TEXT PRIMARY KEY, name TEXT, province_id TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_COUNTRY
					+ " (id TEXT PRIMARY KEY, name TEXT, city_id TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table is dropped and rebuilt, whatever the old and new versions are.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVINCE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRY);
			onCreate(db);
		}
	}
}
