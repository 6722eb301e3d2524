/*
 * Stores each list as JSON rows in one table keyed by list name and position, so one database file
 * holds several lists. put turns items to JSON with Utils.toJson, and get turns rows back with
 * Utils.toBean, so a cached bean must round-trip through both. Subclasses pick the file and the
 * list names.
 */
package com.renrorio.travel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.travel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last list written under each name, one row per item, for the screens to show offline.
 */
public abstract class ListCacheHelper extends SQLiteOpenHelper {

	protected ListCacheHelper(Context context, String name) {
		// Schema version 1; raising it runs onUpgrade, which throws away every cached list in that
		// file.
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cache (list TEXT NOT NULL, position INTEGER NOT NULL, item TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS cache");
		onCreate(db);
	}

	/**
	 * Replaces the list kept under the name.
	 */
	protected synchronized void put(String list, List<?> items) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting first, inside the transaction, makes the write a replacement; if any item
			// fails to convert, the transaction ends unmarked and the old list stays whole.
			db.delete("cache", "list = ?", new String[] { list });
			for (int i = 0; i < items.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("list", list);
				// The index lets get return items in the order given, e.g. three items are stored
				// at positions 0, 1 and 2.
				values.put("position", i);
				values.put("item", Utils.toJson(items.get(i)).toString());
				db.insert("cache", null, values);
			}
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The list kept under the name; empty when there is none.
	 */
	protected synchronized <T> List<T> get(String list, Class<T> type) {
		List<T> items = new ArrayList<T>();
		// Ordering by position restores the saved order; a row that fails to parse ends the loop,
		// so only the items read before it are returned.
		Cursor cursor = getReadableDatabase().query("cache", new String[] { "item" }, "list = ?",
				new String[] { list }, null, null, "position");
		try {
			while (cursor.moveToNext()) {
				items.add(Utils.toBean(new JSONObject(cursor.getString(0)), type));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return items;
	}
}
