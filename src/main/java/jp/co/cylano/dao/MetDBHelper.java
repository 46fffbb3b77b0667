package jp.co.cylano.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens MetDao's database; MetDao creates its tables itself (initTable), so there is nothing to
 * do on create or upgrade.
 */
public class MetDBHelper extends SQLiteOpenHelper {

	public MetDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
