package com.bravonor.xdias;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SqliteDatabaseUtils {


	/**
	 * Runs VACUUM on the database.
	 * @param dbName database path; ".sqlite" is appended if missing
	 * @return 0 on success or if the database doesn't exist, -1 if a VACUUM fails.
	 */
	public static int vacuumDatabase(String dbName) {
	
		if (!dbName.endsWith(".sqlite"))
			dbName += ".sqlite";

		if (!fileExists(dbName))
			return 0;

		SQLiteDatabase database = SQLiteDatabase.openDatabase(dbName, null, 
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// **% turn off journaling
		disableJournal(database);
		
		int out = 0;
		try {
			// **% clear burst of empty pages caused by deleting a large portion of rows
			database.execSQL("VACUUM");	// 1st time maybe won't clear all of them
			database.execSQL("VACUUM");	// vacuum again to clear all pieces
		} catch (Exception e) {
			out = -1;
		} finally {
			database.close();
		}
		
		return out;
	}
	
	
	/**
	 * Computes SUM or AVG of a column.
	 * @return 1 if a value was read, -1 otherwise.
	 */
	public static int queryAggregate(String dbPath, String tablename, 
			String condition, String column, String[] aggregate, 
			String[] errorMsg, String[] sqlSentence, String[] esqlException) {

		int returnFbCode = -1;
		if (!dbPath.endsWith(".sqlite"))
			dbPath += ".sqlite";
		
		if (!fileExists(dbPath)) {
			errorMsg[0] = "database don't exist: " + dbPath;
			return returnFbCode;
		}
		
		// **< open database
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, 
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// **< turn off journaling
		disableJournal(db);
		
		// **< check if the table exists
		if (!tableExists(db, tablename)) {
			errorMsg[0] = "table don't exist in database: " + tablename;
			db.close();
			return returnFbCode;
		}

		// **< construct SQL sentence
		StringBuilder sb = new StringBuilder(50);
		if (condition == null || 
				condition.equalsIgnoreCase("sum") ||
				!(condition.equalsIgnoreCase("avg") || condition.equalsIgnoreCase("average"))) {
			sb.append("select sum(");
		} else {
			sb.append("select avg(");
		}
		sb.append(column).append(") from ").append(tablename);
		String sqlsencence = sb.toString();
		sqlSentence[0] = sqlsencence;
		
		// **< check if the column exists
		ArrayList<String> arr = new ArrayList<String>();
		arr.add(column);
		String sColumns = findMissingColumns(db, tablename, arr);
		if (!sColumns.isEmpty()) {
			errorMsg[0] = "column don't exist in table: " + sColumns;
			db.close();
			return returnFbCode;
		}

		// **< process query
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sqlsencence, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					returnFbCode = 1;	// 1 for ok and have data
					cursor.moveToFirst();
					double dResult = cursor.getDouble(0);
					String sRet = Double.toString(dResult);
					if (sRet.endsWith(".0")) {
						// **< drop a trailing ".0" from whole numbers
						StringBuilder s = new StringBuilder(sRet);
						s.replace(s.length() - 2, s.length(), "");
						sRet = s.toString();
					}
					aggregate[0] = sRet;
				} else {
					returnFbCode = -1;	// not find
				}
				cursor.close();
			} 
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			errorMsg[0] = "SQLite error occured: " + e.toString();
			esqlException[0] = e.toString();
		} finally {
			db.close();
		}
		
		return returnFbCode;
	}
	
	/**
	 * Updates the rows matching the conditions.
	 * @return 1 on success, -1 on failure.
	 */
	public static int updateRows(String dbPath, String tablename, String compare, 
			HashMap<String, String> columnValue, HashMap<String, String> condition, 
			String[] errorMsg, String[] sqlSentence, String[] esqlException) {
	
		int returnFbCode = -1;
		if (!dbPath.endsWith(".sqlite"))
			dbPath += ".sqlite";

		if (!fileExists(dbPath)) {
			errorMsg[0] = "database don't exist: " + dbPath;
			return returnFbCode;
		}
		
		// **< open database
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, 
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// **< turn off journaling
		disableJournal(db);
		
		if (!tableExists(db, tablename)) {
			errorMsg[0] = "table don't exist in database: " + tablename;
			db.close();
			return returnFbCode;
		}
	
		// **< construct SQL sentence
		// traverses the key values
		Iterator entries = columnValue.entrySet().iterator();
		ContentValues initialValues = new ContentValues();
		ArrayList<String> arr = new ArrayList<String>();
		while (entries.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> entry = (Map.Entry<String, String>) entries.next();
			String key = entry.getKey();
			String value = entry.getValue();
			initialValues.put(key, value);
			arr.add(key);
		}

		String sColumns = findMissingColumns(db, tablename, arr);
		if (!sColumns.isEmpty()) {
			errorMsg[0] = "column don't exist in table: " + sColumns;
			db.close();
			return returnFbCode;
		}
		
		sColumns = initialValues.toString();
		
		// **< construct where statement
		StringBuilder sWhere = new StringBuilder();
		entries = condition.entrySet().iterator();
		arr = new ArrayList<String>();
		while (entries.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> entry = (Map.Entry<String, String>) entries.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (sWhere.length() != 0) {
				sWhere.append(' ').append(compare).append(' ');
			}
			sWhere.append(key).append(value);
			arr.add(key);
		}
		String s = sWhere.toString();

		// **< set sql sentence (for reporting only)
		String sqlsencence = "UPDATE " + tablename + " SET ";
		sqlsencence += "(" + sColumns + " ) ";
		sqlsencence += "WHERE " + s;
		sqlSentence[0] = sqlsencence;

		// **< check if the columns exist
		String sCondColumns = findMissingColumns(db, tablename, arr);
		if (!sCondColumns.isEmpty()) {
			errorMsg[0] = "column don't exist in table: " + sCondColumns;
			db.close();
			return returnFbCode;
		}
		
		// **< process update
		db.beginTransaction();
		try {
			db.update(tablename, initialValues, s, null);
			db.setTransactionSuccessful();
			returnFbCode = 1;
		} catch (Exception e) {
			errorMsg[0] = "SQLite error occured: " + e.toString();
			esqlException[0] = e.toString();
		} finally {
			db.endTransaction();
			db.close();
		}
		db.close();

		return returnFbCode;
	}
	
	
	/**
	 * Deletes the rows matching the conditions.
	 * @param dbPath database file name
	 * @param tablename table name
	 * @param compare OR/AND for multiple conditions
	 * @param condition column name to condition text (operator and value)
	 * @param errorMsg error message
	 * @param sqlSentence the generated sql sentence
	 * @param esqlException exception text
	 * @param rowsAffectedBefore table row number before delete
	 * @param rowsAffectedAfter table row number after delete
	 * @return 1 on success, -1 on failure.
	 */
	public static int deleteRows(String dbPath, 
			String tablename, String compare, HashMap<String, String> condition, 
			String[] errorMsg, String[] sqlSentence, String[] esqlException, 
			int[] rowsAffectedBefore, int[] rowsAffectedAfter) {
	
		int returnFbCode = -1;
		if (!dbPath.endsWith(".sqlite"))
			dbPath += ".sqlite";
	
		if (!fileExists(dbPath)) {
			errorMsg[0] = "database don't exist: " + dbPath;
			return returnFbCode;
		}
		
		// **< open database
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, 
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// **< turn off journaling
		disableJournal(db);
		
		if (!tableExists(db, tablename)) {
			errorMsg[0] = "table don't exist in database: " + tablename;
			db.close();
			return returnFbCode;
		}
	
		// **< construct SQL sentence
		StringBuilder sWhere = new StringBuilder();
		ArrayList<String> arr = new ArrayList<String>();
		Iterator<Map.Entry<String, String>> entries = condition.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			String key = entry.getKey();
			String value = entry.getValue();

			if (sWhere.length() != 0) {
				sWhere.append(' ').append(compare).append(' ');
			}
			sWhere.append(key).append(value);
			
			arr.add(key);
		}
		String s = sWhere.toString();

		// **< set sql sentence
		String sqlsencence = "DELETE FROM " + tablename;
	    sqlsencence += " WHERE " + s;
		sqlSentence[0] = sqlsencence;
		
		// **< check if the columns exist
		String sCondColumns = findMissingColumns(db, tablename, arr);
		
		if (!sCondColumns.isEmpty()) {
			errorMsg[0] = "column don't exist in table: " + sCondColumns;
			db.close();
			return returnFbCode;
		}
		
		// **< do process of delete
		try {
			// **< use a transaction
			db.beginTransaction();
			// **< count current records
			rowsAffectedBefore[0] = countRows(db, tablename);
			db.delete(tablename, s, null);
			// **< recount current records
			rowsAffectedAfter[0] = countRows(db, tablename);

			db.setTransactionSuccessful();
			returnFbCode = 1;
		} catch (Exception e) {
			errorMsg[0] = "SQLite error occured: " + e.toString();
			esqlException[0] = e.toString();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
			db.close();
		}
		
		return returnFbCode;
	}
	
	
	/**
	 * Selects columns of the rows matching the conditions.
	 * @param dbPath database file name
	 * @param tablename table name
	 * @param compare OR/AND for multiple conditions
	 * @param getrow_pivot total row number from query
	 * @param col column names to fetch
	 * @param columnData receives the values row by row
	 * @param condition column name to condition text (operator and value)
	 * @param error error message
	 * @param sqlsencence the generated sql sentence
	 * @param esqlException exception text
	 * @return 1 if rows were found, 0 if none, -1 on failure.
	 */
	public static int selectRows(String dbPath, String tablename, String compare, 
			int[] getrow_pivot, ArrayList<String> col, ArrayList<String> columnData, 
			HashMap<String, String> condition, 
			String[] error, String[] sqlsencence, String[] esqlException) {
		
		int returnFbCode = -1;
		if (!dbPath.endsWith(".sqlite"))
			dbPath += ".sqlite";
	
		if (!fileExists(dbPath)) {
			error[0] = "database don't exist: " + dbPath;
			return returnFbCode;
		}
	
		// **< open the database
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// **< turn off journaling
		disableJournal(db);		
		
		if (!tableExists(db, tablename)) {
			Log.i("unko", "unko2");
			error[0] = "table don't exist in database: " + tablename;
			db.close();
			return returnFbCode;
		}
		
		String sColumns = findMissingColumns(db, tablename, col);
		if (!sColumns.isEmpty()) {
			error[0] = "column don't exist in table: " + sColumns;
			db.close();
			return returnFbCode;
		}
		
	    // Specify columns to fetch
		String[] _col = new String[col.size()];
		Iterator<String> it = col.iterator();
		int index = 0;
		while (it.hasNext()) {
			_col[index++] = it.next();
		}

	    // Specify where clause
		StringBuilder sWhere = new StringBuilder();
		ArrayList<String> arr = new ArrayList<String>();
		Iterator<Map.Entry<String, String>> entries = condition.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			String key = entry.getKey();
			String value = entry.getValue();

			if (sWhere.length() != 0) {
				sWhere.append(' ').append(compare).append(' ');
			}
			sWhere.append(key).append(value);
			
			arr.add(key);
		}		
		String sqlWhere = sWhere.toString();
				
	    // Define groupBy, having and order by clauses
	    String groupBy = null;
	    String having = null;
	    String orderBy = null;
	    
	    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
	    builder.setTables(tablename);
	    String sqlSelect = builder.buildQuery(_col, sqlWhere, 
	    		null, groupBy, having, orderBy, null);
	    sqlsencence[0] = sqlSelect;

		String sCondColumns = findMissingColumns(db, tablename, arr);
		
		if (!sCondColumns.isEmpty()) {
			error[0] = "column don't exist in table: " + sCondColumns;
			db.close();
			return returnFbCode;
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sqlSelect, null);
			if (cursor != null) {
				getrow_pivot[0] = cursor.getCount();
	      
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
		
					int nrOfColumns = cursor.getColumnCount();
		            do {
		                for (int i = 0; i < nrOfColumns; i++) {
		                    String s = cursor.getString(i);
		                    if (s == null)
		                        s = "";	// to avoid problem from null
		                    columnData.add(s);
		                }
		            } while (cursor.moveToNext());
	
					returnFbCode = 1;  // 1 for data and ok
				} else {
					returnFbCode = 0;  // 0 for no data but no error
				}
				cursor.close();
			} else {
				returnFbCode = 0;
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			error[0] = "SQLite error occured: " + e.toString();
			esqlException[0] = e.toString();
		} finally {
			db.close();
		}		
		
		return returnFbCode;
	}
	
	
	/**
	 * Runs a raw SQL sentence; SELECT results go to variant_block[row][column].
	 * @return 0 on success, -1 on failure.
	 */
	public static int executeSql(String dbPath, String sqlsentence, 
			ArrayList<ArrayList<String>> variant_block, int[] rowcount, String[] error, String[] esqlException) {

		int returnFbCode = -1;
		if (dbPath == null || dbPath.isEmpty()) {
			error[0] = "dbPath is empty.";
			return returnFbCode;
		}
		
		if (!dbPath.endsWith(".sqlite"))
			dbPath += ".sqlite";

		if (sqlsentence == null || sqlsentence.isEmpty()) {
			error[0] = "SQLSentence  is empty.";
			return returnFbCode;
		}
		
		if (!fileExists(dbPath)) {
			error[0] = "database don't exist: " + dbPath;
			return returnFbCode;
		}

		// **< open the database
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, 
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// **< turn off journaling
		disableJournal(db);
		
		if (sqlsentence.startsWith("SELECT") || sqlsentence.startsWith("select")) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sqlsentence, null);
				if (cursor != null) {
					rowcount[0] = cursor.getCount();
					if (rowcount[0] > 0) {
						int nrOfColumns = cursor.getColumnCount();
						
						// **< read table
						cursor.moveToFirst();
						for (int i = 0; i < rowcount[0]; ++i) {
							ArrayList<String> rowdata = new ArrayList<String>();
							for (int j = 0; j < nrOfColumns; ++j) {
								rowdata.add(cursor.getString(j));
							}
							variant_block.add(rowdata);
							cursor.moveToNext();
						}
					}
					cursor.close();
					returnFbCode = 0;
				}
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
				error[0] = "SQLite error occured: " + e.toString();
			} finally {
				db.close();
			}
		} else {
			try {
				// **< any other statement
				db.execSQL(sqlsentence);
				returnFbCode = 0;
			} catch (Exception e) {
				error[0] = "SQLite error occured: " + e.toString();
				esqlException[0] = e.toString();
			} finally {
				db.close();
			}
		}
		
		return returnFbCode;
	}
	
	
	/**
	 * Inserts one row.
	 * @return 1 on success, -1 on failure.
	 */
	public static int insertRow(String dbPath, String tablename, HashMap<String, String> columnValue, 
			String[] error, String[] notice, String[] esqlException, 
			int[] rowsAffectedBefore, int[] rowsAffectedAfter) {

		int returnFbCode = -1;
		if (!dbPath.endsWith(".sqlite"))
			dbPath += ".sqlite";

		if (!fileExists(dbPath)) {
			error[0] = "database don't exist: " + dbPath;
			return returnFbCode;
		}
	
		// **< open the database
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// **< turn off journaling
		disableJournal(db);
		
		if (!tableExists(db, tablename)) {
			error[0] = "table don't exist in database: " + tablename;
			db.close();
			return returnFbCode;
		}

		String sqlsencence = "INSERT INTO " + tablename + " ";

		// **< construct SQL sentence
		StringBuilder sbColumns = new StringBuilder("");
		StringBuilder sbValues = new StringBuilder("");
		Iterator<Map.Entry<String, String>> entries = columnValue.entrySet().iterator();
		String key = null;
		String value = null;
		ContentValues initialValues = new ContentValues();
		ArrayList<String> arr = new ArrayList<String>();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			key = entry.getKey();
			value = entry.getValue();

			initialValues.put(key, value); // **% setup initial value

			arr.add(key);
			
			if (sbColumns.length() != 0)
				sbColumns.append(", ");
			sbColumns.append(key);
			
			if (sbValues.length() != 0)
				sbValues.append(", ");
			sbValues.append(value);
		}

		// **< combine into one sql sentence
		sqlsencence += "(" + sbColumns.toString() + " ) VALUES( " + sbValues.toString() + " )";
		notice[0] = sqlsencence;

		String sColumns = findMissingColumns(db, tablename, arr);
		if (!sColumns.isEmpty()) {
			error[0] = "column don't exist in table: " + sColumns;
			db.close();
			return returnFbCode;
		}
		
		// **< do the insert itself
		rowsAffectedBefore[0] = countRows(db, tablename);

		db.beginTransaction();
		try {
			db.insertOrThrow(tablename, null, initialValues);
			rowsAffectedAfter[0] = countRows(db, tablename);
			db.setTransactionSuccessful();
			returnFbCode = 1;
		} catch (Exception e) {
			error[0] = "SQLite error occured: " + e.toString();
			esqlException[0] = e.toString();
		} finally {
			db.endTransaction();
			db.close();
		}		

		return returnFbCode;
	}

	
	private static String findMissingColumns(SQLiteDatabase db, String tablename, String column) {
		ArrayList<String> acolumn = new ArrayList<String>();
		acolumn.add(column);
		return findMissingColumns(db, tablename, acolumn);
	}
	
	private static String findMissingColumns(SQLiteDatabase db, String tablename, 
			ArrayList<String> columns) {
		
		if (columns == null || columns.size() == 0)
			return "";
		
		Cursor cursor = db.rawQuery("select * from " + tablename, null);
		ArrayList<String> colnamelist = new ArrayList<String>();
		if (cursor != null) {
			int ncolumn = cursor.getColumnCount(); 
			String cname = null; 
			// **< collect the column name of database
			for (int i = 0; i < ncolumn; ++i) {
				cname = cursor.getColumnName(i);
				colnamelist.add(cname);
			}
			cursor.close();
		}
		
		// **< check if column names exist in the database table
		String s = null;
		StringBuilder missings = new StringBuilder();
		for (String scolumn : columns) {
			if (scolumn != null && !scolumn.isEmpty()) {
				if (!colnamelist.contains(scolumn)) {
					s = scolumn;
					if (missings.length() != 0) {
						missings.append(", ");
					}
					missings.append(s);
				}
			}
		}
		
		return missings.toString();
	}


	
	/**disableJournal
	 * Turns off the journal mode.
	 * @param db SQLiteDatabase
	 */
	private static void disableJournal(SQLiteDatabase db) {
		String sqlsencence = "PRAGMA journal_mode = OFF";
		Cursor c = db.rawQuery(sqlsencence, null);
		c.moveToNext();  // step the cursor so the pragma runs
		c.close();
	}
	
	private static boolean tableExists(SQLiteDatabase db, String tablename) {
		boolean out = false;
		if (db == null)
			return out;
		
		String sqlsencence = "select * from sqlite_master ";
		sqlsencence += "where type = 'table' and name = ? limit 1";
		Cursor cursor = db.rawQuery(sqlsencence, new String[] { String.valueOf(tablename) });
		if (cursor != null) {
			if (cursor.getCount() > 0)
				out = true;
			cursor.close(); // finally delete cursor
		}
		
		return out;
	}


	private static int countRows(SQLiteDatabase db, String tablename) {
		int out = -1;
		if (db == null)
			return out;

		String sqlsencence = "select count(*) from " + tablename +" limit 1";
		Cursor cursor = db.rawQuery(sqlsencence, null);
		if (cursor != null) {
			cursor.moveToFirst();
			out = cursor.getInt(0);
			cursor.close(); // finally delete cursor
		}
		
		return out;
	}
	
	private static boolean fileExists(String dbPath) {
        File f = new File(dbPath);
        if (f.exists())
        	return true;
		
        return false;
    }
	
	
	private static String describeSqliteError(String msg) {
		// **< map the SQLite error code in the message to its name
		if (msg.contains("error code 1,"))
			return "incorrect SQL sentence : ";
		else if (msg.contains("error code 2,"))
			return "SQLITE_INTERNAL";
		else if (msg.contains("error code 3,"))
			return "SQLITE_PERM";
		else if (msg.contains("error code 4,"))
			return "SQLITE_ABORT";
		else if (msg.contains("error code 5,"))
			return "SQLITE_BUSY";
		else if (msg.contains("error code 6,"))
			return "SQLITE_LOCKED";
		else if (msg.contains("error code 7,"))
			return "SQLITE_NOMEM";
		else if (msg.contains("error code 8,"))
			return "SQLITE_READONLY";
		else if (msg.contains("error code 9,"))
			return "SQLITE_INTERRUPT";
		else if (msg.contains("error code 10,"))
			return "SQLITE_IOERR";
		else if (msg.contains("error code 11,"))
			return "SQLITE_CORRUPT";
		else if (msg.contains("error code 12,"))
			return "SQLITE_NOTFOUND";
		else if (msg.contains("error code 13,"))
			return "SQLITE_FULL";
		else if (msg.contains("error code 14,"))
			return "SQLITE_CANTOPEN";
		else if (msg.contains("error code 15"))
			return "SQLITE_PROTOCOL";
		else if (msg.contains("error code 16,"))
			return "SQLITE_EMPTY";
		else if (msg.contains("error code 17,"))
			return "SQLITE_SCHEMA";
		else if (msg.contains("error code 18,"))
			return "SQLITE_TOOBIG";
		else if (msg.contains("error code 19,"))
			return "SQLITE_CONSTRAINT";
		else if (msg.contains("error code 20,"))
			return "SQLITE_MISMATCH";
		else if (msg.contains("error code 21,"))
			return "SQLITE_MISUSE";
		else if (msg.contains("error code 22,"))
			return "SQLITE_NOLFS";
		else if (msg.contains("error code 23,"))
			return "SQLITE_AUTH";
		else if (msg.contains("error code 24,"))
			return "SQLITE_FORMAT";
		else if (msg.contains("error code 25,"))
			return "SQLITE_RANGE";
		else if (msg.contains("error code 26,"))
			return "SQLITE_NOTADB";
		else
			return "other SQLite error";
	}	
}
