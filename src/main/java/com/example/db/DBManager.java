/*
 * Keeps a local SQLite list of favourite activities, one row per id_active. One manager per
 * application context owns a private open helper, which creates the single table the first time
 * the database is opened. The public methods then read, count, replace or delete rows in any
 * order, and each one opens the database on demand through the helper. Rows come back as
 * TakePhotoInfoVO objects, ordered by the autoincrement _id.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.vo.TakePhotoInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地收藏的活动(SQLite)，以id_active区分
 */
public class DBManager {
	/**
	 * Table name shared by every query here and by the CREATE statement in DBHelper.
	 */
	private static final String TABLE = "brand";
	private static DBManager manager;
	private Context context;
	private DBHelper helper;

	private DBManager(Context context) {
		this.context = context;
		helper = new DBHelper(context);
	}

	/** 每个Application共用一个(测试里每次新的Application会换一个) */
	public static synchronized DBManager getDBManager(Context context) {
		// The singleton keeps the application context, so a long-lived manager never holds on to
		// the activity that asked for it.
		Context appContext = context.getApplicationContext();
		// Contexts are compared by identity, so a different application object replaces the
		// manager and its helper instead of reusing ones bound to the old context.
		if (manager == null || manager.context != appContext) {
			manager = new DBManager(appContext);
		}
		return manager;
	}

	/** 所有收藏，按收藏顺序；没有时返回空列表 */
	public List<TakePhotoInfoVO> findBrandAll() {
		List<TakePhotoInfoVO> list = new ArrayList<TakePhotoInfoVO>();
		// Null columns and selection return every column of every row; ordering by _id gives
		// insertion order, and a re-added id_active moves to the end because replace inserts a
		// fresh row.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				TakePhotoInfoVO vo = new TakePhotoInfoVO();
				vo.setId_active(cursor.getString(cursor.getColumnIndex("id_active")));
				vo.setActive_name(cursor.getString(cursor.getColumnIndex("active_name")));
				vo.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
				vo.setRebate_amount(cursor.getString(cursor.getColumnIndex("rebate_amount")));
				vo.setRebate_type(cursor.getString(cursor.getColumnIndex("rebate_type")));
				vo.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
				list.add(vo);
			}
		} finally {
			// Closed in finally so the cursor is released even if a column lookup throws.
			cursor.close();
		}
		return list;
	}

	/** 收藏里这个活动的条数，大于0表示已收藏 */
	public int getBrandCountById(String id_active) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + TABLE + " WHERE id_active = ?", new String[] { id_active });
		try {
			// COUNT(*) yields exactly one row, so the result of moveToFirst need not be checked; 0
			// means the activity is not a favourite.
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public void deleteBrandById(String id_active) {
		// Because id_active is declared UNIQUE, a matching id removes at most one row, and an
		// unknown id deletes nothing.
		helper.getWritableDatabase().delete(TABLE, "id_active = ?", new String[] { id_active });
	}

	/** 添加收藏；已有同一个id_active时替换 */
	public void addBrand(TakePhotoInfoVO vo) {
		ContentValues values = new ContentValues();
		values.put("id_active", vo.getId_active());
		values.put("active_name", vo.getActive_name());
		values.put("photo", vo.getPhoto());
		values.put("rebate_amount", vo.getRebate_amount());
		values.put("rebate_type", vo.getRebate_type());
		values.put("amount", vo.getAmount());
		// replace relies on the UNIQUE id_active: a row with the same id is deleted and the new
		// one inserted with a new _id, so re-adding the second of three favourites makes it third
		// in findBrandAll.
		helper.getWritableDatabase().replace(TABLE, null, values);
	}

	public void deleteAll() {
		// A null where clause removes every row but keeps the table.
		helper.getWritableDatabase().delete(TABLE, null, null);
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			// File name and schema version 1; SQLiteOpenHelper compares this version with the
			// stored one to decide whether onCreate or onUpgrade runs.
			super(context, "supermarket.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_active TEXT UNIQUE,"
					+ " active_name TEXT, photo TEXT, rebate_amount TEXT, rebate_type TEXT, amount TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
