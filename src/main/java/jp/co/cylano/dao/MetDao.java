/*
 * Maps plain objects to SQLite rows by reflection, using each declared field name as a column name
 * and its value as a string. The constructor opens the database through MetDBHelper and runs the
 * given table statements. Insert, update and the two selects each reopen a connection into the
 * shared sqLiteDatabase field. Fields marked Ignore are left out of every statement. The
 * PrimaryKey field is left out of insert values and names the row for update.
 */
package jp.co.cylano.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import jp.co.cylano.utils.Ignore;
import jp.co.cylano.utils.PrimaryKey;

public class MetDao {

	private MetDBHelper dbHelper;
	/**
	 * Holds the connection opened most recently by any method here; each operation replaces it,
	 * and close() closes whichever one it holds.
	 */
	private SQLiteDatabase sqLiteDatabase;
	private String databaseName;
	private int version;
	private Context context;

	public MetDao(Context context, String databaseName, int version, String[] table) {
		this.dbHelper = new MetDBHelper(context, databaseName, null, version);
		this.databaseName = databaseName;
		this.version = version;
		this.context = context;
		this.initTable(table);

		System.out.println();
	}

	/**
	 * Runs each statement in order on a writable connection, so table statements that already ran
	 * must be safe to repeat when a new MetDao is built.
	 */
	public void initTable(String[] table) {
		this.sqLiteDatabase = this.dbHelper.getWritableDatabase();
		for (String actable : table) {
				this.sqLiteDatabase.execSQL(actable);
		}
	}

	public void close() {
		this.sqLiteDatabase.close();
	}

	/**
	 * Builds a ContentValues from every declared field except the PrimaryKey and Ignore ones, so
	 * the key column is left for the database to fill. A null field is stored as an empty string.
	 */
	public void insert(String tableName, Object obj) {
		sqLiteDatabase = dbHelper.getWritableDatabase();
		Field[] tableFields = obj.getClass().getDeclaredFields();
		ContentValues cValues = new ContentValues();
		String iaw = "";
		for (Field field : tableFields) {
			try {
				// 私有属性可访问设置
				field.setAccessible(true);
				// 获取实体类中属性值、默认为空值
				String fieldKey = field.getName();
				String fieldValue = "";
				//判断属性是否有值，没有值、默认为空值
				Object rawValue = field.get(obj);
				if (rawValue!=null) {
					fieldValue = rawValue.toString();
				}
				// 主键ID属性
				PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
				// 不插入字段
				Ignore ignoreField = field.getAnnotation(Ignore.class);

				if(primaryKey != null) {
					// The key field's name becomes the nullColumnHack, so an object whose only
					// other fields are ignored still inserts a row.
					iaw = fieldKey;
					continue;
				}else if(ignoreField != null) {
					continue;
				} else {
					//存入ContentValues
					cValues.put(fieldKey, fieldValue);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// With no PrimaryKey field the method returns here, and nothing is inserted.
		if (iaw.equals("")) {
			return;
		}
		sqLiteDatabase.insert(tableName, iaw, cValues);
		sqLiteDatabase.close();
	}

	/**
	 * 删除数据
	 * @param tableName 表名称
	 * @param whereClause  字段名=?
	 */
	public void deleteData(String tableName, String whereClause) {
		sqLiteDatabase = dbHelper.getWritableDatabase();
		String table = tableName;
		sqLiteDatabase.delete(table, whereClause, null );
		sqLiteDatabase.close();
	}

	/**
	 * 修改数据
	 * @param tableName 表名称
	 * @param obj 修改的数据
	 */
	public void updataData(String tableName, Object obj) {
		sqLiteDatabase = dbHelper.getWritableDatabase();
		Field[] tableFields = obj.getClass().getDeclaredFields();
		ContentValues cValues = new ContentValues();
		String iaw = "";
		String iaw_value = "";
		for (Field field : tableFields) {
			try {
				// 私有属性可访问设置
				field.setAccessible(true);
				// 获取实体类中属性值
				String fieldKey = field.getName();
				// Every non-ignored field must be non-null here, because toString is called on the
				// value directly and only the two reflection exceptions are caught.
				String fieldValue = field.get(obj).toString();
				// 主键ID属性
				PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
				// 不插入字段
				Ignore ignoreField = field.getAnnotation(Ignore.class);
				if(primaryKey != null) {
					iaw = fieldKey;
					iaw_value = fieldValue;
					continue;
				}else if(ignoreField != null) {
					continue;
				} else {
					//存入ContentValues
					cValues.put(fieldKey, fieldValue);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if (iaw.equals("")) {
			return;
		}
		// Only the row whose key matches is changed; a key field id holding 5 gives the clause
		// "id=?" with the argument "5".
		sqLiteDatabase.update(tableName
				, cValues
				, iaw + "=?"
				, new String[] { iaw_value });
		sqLiteDatabase.close();
	}

	/**
	 * Selects all non-ignored columns, including the key, under the given condition and fills a
	 * new instance from the first row only. Returns null when no row matches. Each column is read
	 * as a string and set directly, so every mapped field must be a String, and the class needs a
	 * no-argument constructor.
	 */
	public <T> T seleteData(String tableName,String condition,Class<T> clazz) throws Exception {
		sqLiteDatabase = dbHelper.getReadableDatabase();
		Field[] fields = clazz.getDeclaredFields();
		List<String> keys = new LinkedList<String>();
		for (int i = 0; i < fields.length; i++) {
			fields[i].setAccessible(true);
			// 忽略字段
			Ignore ignoreField = fields[i].getAnnotation(Ignore.class);
			if (null == ignoreField) {
				keys.add(fields[i].getName());
			}
		}
		String keyStr[] = new String[keys.size()];
		keys.toArray(keyStr);
		Cursor cursor =	sqLiteDatabase.query(tableName, keyStr, condition, null, null, null, null);
		try {
        if (null != cursor && cursor.moveToFirst()) {
        	T t = clazz.newInstance();
        	for (String key : keys) {
        		// getColumnIndex gives -1 for a column the table lacks, so each mapped field name
        		// must exist as a column.
        		String value = cursor.getString(cursor.getColumnIndex(key));
        		Field field = t.getClass().getDeclaredField(key);
        		field.setAccessible(true);
        		field.set(t, value);
        	}
        	cursor.close();
        	return t;
        } else {
        	return null;
        }
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 查询数据
	 * @param tableName 查询表名称
	 * @param condition 查询条件*/
	public <T> List<T> seleteListData(String tableName,String condition,Class<T> clazz) throws Exception {

		sqLiteDatabase = dbHelper.getReadableDatabase();
		Field[] fields = clazz.getDeclaredFields();
		List<String> keys = new LinkedList<String>();
		for (int i = 0; i < fields.length; i++) {
			fields[i].setAccessible(true);
			// 忽略字段
			Ignore ignoreField = fields[i].getAnnotation(Ignore.class);
			if (null == ignoreField) {
				keys.add(fields[i].getName());
			}
		}
		String keyStr[] = new String[keys.size()];
		keys.toArray(keyStr);
		Cursor cursor =	sqLiteDatabase.query(tableName, keyStr, condition, null, null, null, null);
		try {
        if (null != cursor) {
        	List<T> list = new LinkedList<T>();
        	while(cursor.moveToNext()) {
        		T t = clazz.newInstance();
            	for (String key : keys) {
            		String value = cursor.getString(cursor.getColumnIndex(key));
            		Field field = t.getClass().getDeclaredField(key);
            		field.setAccessible(true);
            		field.set(t, value);
            	}
            	list.add(t);
        	}
        	return list;
        } else {
        	return null;
        }
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}


	//判断数据表是否存在
	public boolean tableIsExist(String tableName){
        boolean result = false;
        if(tableName == null){
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from " + "Sqlite_master where type ='table' and name =? ";
            // Opens a readable connection first; the name is trimmed before
            // matching sqlite_master.
            sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery(sql, new String[] { tableName.trim() });
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
	}

}
