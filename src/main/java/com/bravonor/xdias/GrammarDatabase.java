/*
 * Keeps the voice dialog engine's registration data in one SQLite file: grammars, the dictionary
 * databases and words attached to each grammar, TTS dictionaries, application parameters, folders,
 * name/value parameters and a saved scenario state. A caller opens the file with openDatabase, or
 * with loadScenarioStatus, which opens it itself. The caller may rebuild every table with
 * resetTables, registers entries through the add and set methods, and reads them back through the
 * get and count methods. Most add methods pair a private has helper with an insert helper, so a
 * row is written only when its key is not yet stored. Results come back as integer codes, mostly 0
 * for success and -1 otherwise, and caught exceptions are printed, not rethrown.
 */
package com.bravonor.xdias;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * The class holds one database handle in the field below. The handle is null before openDatabase
 * succeeds and after close, and most methods use it without a null check, so they must run between
 * those two calls.
 */
public final class GrammarDatabase {
    // メンバー変数
    private SQLiteDatabase database;


    // 文法データベースから指定のラベルに該当する行があるかチェックする。
    // 戻り値は文法があれば0、ない場合は-1。
    private int hasDBOfGrammarEntry(
        String grammarLabel,
        int    isMainDB
    ) {
        // Starts at -1, so a query that throws reports the same result as a missing row.
        int ret = -1;
        Cursor cursor = null;
        try {
            // The key is the pair of grammar label and isMainDB, so one label can have one row for
            // each distinct isMainDB value. rawQuery binds only strings, so isMainDB goes in as
            // text, and the INTEGER column's affinity lets it match the stored number.
            cursor = this.database.rawQuery("SELECT viterbiIndex FROM table_registeredDBOfGrammar WHERE grammarLabel = ? AND isMainDB = ?", new String[] { grammarLabel, Integer.toString(isMainDB) });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ret = 0;
                }
                // The cursor is closed whether or not a row was found; the catch block closes it
                // when the query or count throws.
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
        return ret;
    }

    // 文法データベースに文法を入れる。
    private int insertDBOfGrammar(
        String grammarLabel,
        int    viterbiIndex,
        int    isMainDB,
        String dbPath,
        String tableName
    ) {
        int ret = -1;
        try {
            // A new statement is compiled on every call. executeInsert returns the new rowid, or
            // -1 when the insert fails, and that is turned into the 0/-1 code.
            SQLiteStatement statement = this.database.compileStatement("INSERT INTO table_registeredDBOfGrammar(grammarLabel, viterbiIndex, isMainDB, dbPath, tableName) VALUES (?, ?, ?, ?, ?);");

            // On Android, bindString rejects null with an IllegalArgumentException, which the
            // catch turns into -1, so each text argument must be non-null. The same holds for
            // every insert and update helper here.
            statement.bindString(1, grammarLabel);
            statement.bindLong(2, viterbiIndex);
            statement.bindLong(3, isMainDB);
            statement.bindString(4, dbPath);
            statement.bindString(5, tableName);
            long id = statement.executeInsert();
            if (id != -1) {
                ret = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    };

    // 文法データベースに文法を入れる。
    private int insertGrammar(
        String grammarLabel,
        int    viterbiIndex,
        String grammarType,
        String alwaysActive,
        String alwaysGoto
    ) {
        int ret = -1;
        try {
            // Writes one grammar row, and alwaysActive and alwaysGoto are stored as the text
            // given. addGrammar calls this only after hasGrammarEntry finds no row with the label.
            SQLiteStatement statement = this.database.compileStatement("INSERT INTO table_registeredGrammar(grammarLabel, viterbiIndex, grammarType, alwaysActive, alwaysGoto) VALUES (?, ?, ?, ?, ?)");

            statement.bindString(1, grammarLabel);
            statement.bindLong(2, viterbiIndex);
            statement.bindString(3, grammarType);
            statement.bindString(4, alwaysActive);
            statement.bindString(5, alwaysGoto);
            long id = statement.executeInsert();
            if (id != -1) {
                ret = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    };

    // 語彙データベースに語彙を入れる。
    private int insertWordOfGrammar(
        String grammarLabel,
        int    viterbiIndex,
        String label,
        String spelling,
        String pronunciation,
        String appData,
        String model
    ) {
        int ret = -1;
        try {
            // No duplicate check is made, so the same word can be stored more than once under a
            // label, and getWordsOfGrammar returns every copy.
            SQLiteStatement statement = this.database.compileStatement("INSERT INTO table_registeredWordOfGrammar(grammarLabel, viterbiIndex, label, spelling, pronunciation, appData, model) VALUES (?, ?, ?, ?, ?, ?, ?);");

            statement.bindString(1, grammarLabel);
            statement.bindLong(2, viterbiIndex);
            statement.bindString(3, label);
            statement.bindString(4, spelling);
            statement.bindString(5, pronunciation);
            statement.bindString(6, appData);
            statement.bindString(7, model);
            long id = statement.executeInsert();
            if (id != -1) {
                ret = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    };

    // シナリオ実行状態データベースに値を挿入する。
    private int insertScenarioStatus(
        String xml,
        String sceneName,
        int    dialogPhase
    ) {
        int ret = -1;
        try {
            // Appends a row without looking at existing ones. loadScenarioStatus reads only the
            // first row its query returns.
            SQLiteStatement statement = this.database.compileStatement("INSERT INTO table_scenarioStatus(xml, sceneName, dialogPhase) VALUES(?, ?, ?);");

            statement.bindString(1, xml);
            statement.bindString(2, sceneName);
            statement.bindLong(3, dialogPhase);
            if (statement.executeInsert() != -1) {
                ret = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    };

    // シナリオ実行状態データベースの値を更新する。
    private int updateScenarioStatus(
        String xml,
        String sceneName,
        int    dialogPhase
    ) {
        int ret = -1;

        try {
            // The statement has no WHERE clause, so it rewrites every row of table_scenarioStatus.
            // On an empty table it changes nothing.
            SQLiteStatement statement = this.database.compileStatement("UPDATE table_scenarioStatus SET xml = ?, sceneName = ?, dialogPhase = ?");

            statement.bindString(1, xml);
            statement.bindString(2, sceneName);
            statement.bindLong(3, dialogPhase);
            statement.execute();
            // Success here means only that execute did not throw. The number of rows changed is
            // not checked, so an update that matched nothing still returns 0.
            ret = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    };

    // パラメータ設定データベースの値を更新する。
    private int updateParameter(String name, String value) {
        int ret = -1;

        try {
            // Replaces the value in every row with this name. As with the scenario update, 0 means
            // no exception was thrown, not that a row matched.
            SQLiteStatement statement = this.database.compileStatement("UPDATE table_parameters SET value = ? WHERE name = ?");

            statement.bindString(1, value);
            statement.bindString(2, name);
            statement.execute();
            ret = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    };

    // パラメータ設定データベースに値を設定する。
    private int insertParameter(String name, String value) {
        int ret = -1;
        try {
            // Adds a new name/value row; setParameter calls this only when hasParameterEntry finds
            // no row with that name.
            SQLiteStatement statement = this.database.compileStatement("INSERT INTO table_parameters(name, value) VALUES(?, ?);");

            statement.bindString(1, name);
            statement.bindString(2, value);
            if (statement.executeInsert() != -1) {
                ret = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    };

    // パラメータ設定データベースから指定のパラメータを取り出す。
    // 戻り値は取り出した値、取り出せなければ空文字列。
    private String getParameterValue(String name) {
        // Gives back the first matching row's value, or the empty string when no row matches or
        // the query throws. A stored empty value therefore looks the same as a missing name.
        String ret = "";

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT value FROM table_parameters WHERE name = ?", new String[] { name });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ret = cursor.getString(0);
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
        return ret;
    };

    // フォルダー名に対するフォルダーパスがデータベースにあるか否かをチェックする。
    // 戻り値はデータがあれば0、取り出せなければ-1。
    private int hasFolderEntry(String name) {
        int ret = -1;
        Cursor cursor = null;
        try {
            // Matches on the folder name only; the path column is selected but never read, because
            // only the row count decides the result.
            cursor = this.database.rawQuery("SELECT path FROM table_folder WHERE name = ?", new String[] { name });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ret = 0;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
        return ret;
    };

    /**
     * Stores one folder name with its path. addFolder calls it only when hasFolderEntry reports no
     * row with that name.
     */
    private int  insertFolder(
        String name,
        String path
    ) {
        int ret = -1;

        try {
            SQLiteStatement statement = this.database.compileStatement("INSERT INTO table_folder(name, path) VALUES(?, ?);");

            statement.bindString(1, name);
            statement.bindString(2, path);
            if (statement.executeInsert() != -1) {
                ret = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    };

    // テーブルから指定のラベルに該当する行があるかチェックする。
    // 戻り値は文法があれば0、ない場合は-1。
    private int  hasGrammarEntry(String grammarLabel) {
        int ret = -1;
        Cursor cursor = null;
        try {
            // Looks up by label alone. addGrammar keeps at most one row per label as long as rows
            // are added only through it.
            cursor = this.database.rawQuery("SELECT viterbiIndex FROM table_registeredGrammar WHERE grammarLabel = ?", new String[] { grammarLabel });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ret = 0;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
        return ret;
    };

    // アプリケーション依存のパラメーターを挿入する。
    private int  insertApplicationParameter(
        String name,
        String value
    ) {
        int ret = -1;
        try {
            // Adds an application parameter row. addApplicationParameter calls it only when
            // hasApplicationParameterEntry finds no row with the name.
            SQLiteStatement statement = database.compileStatement("INSERT INTO table_registeredApplicationParameter(name, value) VALUES(?, ?);");

            statement.bindString(1, name);
            statement.bindString(2, value);
            long id = statement.executeInsert();
            if (id != -1) {
                ret = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    };

    /**
     * Rebuilds the database file to give back the space left by dropped tables. SQLite refuses
     * VACUUM inside a transaction, and the exception that execSQL then throws is not caught here.
     */
    private void vacuumDatabase() {
        database.execSQL("VACUUM");
    }

    // アプリケーション依存のパラメーターがあるかを調べる。
    private int hasApplicationParameterEntry(String name) {
        // Unlike the other has methods, ret starts at 0 and each failure path returns -1 early:
        // either the query throws or it finds no row. So 0 means at least one row with this name
        // exists.
        int ret = 0;
        Cursor cursor = null;
        int count;
        try {
            cursor = this.database.rawQuery("SELECT value FROM table_registeredApplicationParameter WHERE name = ?", new String[] { name });
            // The query is run when getCount is called, so a missing table or other SQL error is
            // caught by the block below.
            count = cursor.getCount();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
            return -1;
        }
        // No matching row: the cursor is closed and -1 returned, which lets
        // addApplicationParameter go on to insert.
        if (count <= 0) {
            cursor.close();
            return -1;
        }
        try {
            cursor.close();
        } catch (Exception ex) {
            cursor.close();
            ex.printStackTrace();
        }
        return ret;
    };

    // TTS辞書があるかを調べる。
    private int hasTTSDictionaryEntry(
        String dbPath,
        String tableName
    ) {
        int ret = -1;
        Cursor cursor = null;
        try {
            // The key is the pair of database path and table name, so one path can be listed
            // several times with different tables.
            cursor = this.database.rawQuery("SELECT dbPath FROM table_TTSDictionary WHERE dbPath = ? AND tableName = ?", new String[] { dbPath, tableName });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ret = 0;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
        return ret;
    };

    // TTS辞書を挿入する。
    private int insertTTSDictionary(
        String dbPath,
        String tableName
    ) {
        int ret = -1;
        try {
            // Adds a TTS dictionary row. addTTSDictionary calls it only when no row with the same
            // path and table exists.
            SQLiteStatement statement = database.compileStatement("INSERT INTO table_TTSDictionary(dbPath, tableName) VALUES(?, ?);");

            statement.bindString(1, dbPath);
            statement.bindString(2, tableName);
            long id = statement.executeInsert();
            if (id != -1) {
                ret = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    };

    /**
     * Inserts only when the name is new. A name that is already stored gives -1, the same code as
     * a failed insert, and its stored value is kept. For example, adding one name twice returns 0
     * and then -1.
     */
    public final int addApplicationParameter(
        String name,
        String value
    ) {
        int ret = -1;

        if (this.hasApplicationParameterEntry(name) != 0) {
            ret = this.insertApplicationParameter(name, value);
        }

        return ret;
    }

    /**
     * Starts a transaction only when none is active, so repeated calls do not nest; endTransaction
     * or close then commits it.
     */
    public final void beginTransaction() {
        if (!this.database.inTransaction()) {
            this.database.beginTransaction();
        }
    }

    /**
     * Inserts only when the path and table pair is new. A pair that is already stored returns -1.
     */
    public final int addTTSDictionary(
        String dbPath,
        String tableName
    ) {
        int ret = -1;
        if (this.hasTTSDictionaryEntry(dbPath, tableName) != 0) {
            ret = this.insertTTSDictionary(dbPath, tableName);
        }
        return ret;
    }

    /**
     * Marks the open transaction successful before ending it, so every write since
     * beginTransaction is committed. This class never rolls a transaction back.
     */
    public final void endTransaction() {
        if (this.database.inTransaction()) {
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        } else {
            this.database.isDbLockedByCurrentThread();
        }
    }

    /**
     * Calls endTransaction first so any pending writes are committed before the handle closes. The
     * handle is set to null only after close returns without error. The result is 0 even when an
     * exception was caught.
     */
    public final int close() {
        int ret = 0;

        try {
            if (this.database != null) {
                this.endTransaction();
                this.database.close();
                this.database = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Counts distinct labels, not rows, so several rows with one label count once. The result is 0
     * both for an empty table and for a failed query.
     */
    public final int countGrammars() {
        int ret = 0;

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT count(distinct grammarLabel) FROM table_registeredGrammar", null);
            if (cursor != null) {
                cursor.moveToFirst();
                ret = cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads alwaysGoto from the first row with this label. It returns the empty string when the
     * label is unknown or the query throws.
     */
    public final String getAlwaysGoto(String grammarLabel) {
        String ret = "";

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT alwaysGoto FROM table_registeredGrammar WHERE grammarLabel = ?", new String[] { grammarLabel });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ret = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Writes the name and value of the row at position index, in query order, into element 0 of
     * the two arrays, which must each hold at least one element. An index outside 0 to count-1
     * leaves both arrays untouched, and no return code reports that.
     */
    public final void getApplicationParameterAt(
        int index,
        String[] name,
        String[] value
    ) {
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT name, value FROM table_registeredApplicationParameter", null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    // The cursor is moved once per row skipped. For index 1 over three rows, i=0
                    // moves to the second row and i=1 reads it and breaks.
                    for (int i = 0; i < count; i++) {
                        if (i == index) {
                            name[0] = cursor.getString(0);
                            value[0] = cursor.getString(1);
                            break;
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
    }

    /**
     * Counts every row in the table; the result is 0 both for an empty table and for a failed
     * query.
     */
    public final int countApplicationParameters() {
        int ret = 0;

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT name FROM table_registeredApplicationParameter", null);
            if (cursor != null) {
                ret = cursor.getCount();
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Counts every dictionary row; this is the range of indexes that getTTSDictionaryAt accepts.
     */
    public final int countTTSDictionaries() {
        int ret = 0;

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT dbPath FROM table_TTSDictionary", null);
            if (cursor != null) {
                ret = cursor.getCount();
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns 0 and fills both arrays when index is within 0 to rowCount-1, and -1 otherwise. It
     * walks rows while countGrammars counts distinct labels, so the two agree only while each
     * label has one row, which addGrammar keeps.
     */
    public final int getGrammarAt(
        int      index,
        String[] grammarType,
        String[] grammarLabel
    ) {
        int ret = -1;

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT grammarType, grammarLabel FROM table_registeredGrammar", null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < count; i++) {
                        if (i == index) {
                            ret = 0;
                            grammarType[0] = cursor.getString(0);
                            grammarLabel[0] = cursor.getString(1);
                            break;
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns the first matching row's viterbiIndex, or -1 when the label is unknown or the query
     * throws. A stored value of -1 cannot be told apart from a missing label.
     */
    public final int getViterbiIndex(String grammarLabel) {
        int ret = -1;

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT viterbiIndex FROM table_registeredGrammar WHERE grammarLabel = ?", new String[] { grammarLabel });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ret = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Works like getGrammarAt over the TTS dictionary rows: it returns 0 and fills element 0 of
     * both arrays for an index below countTTSDictionaries, and -1 otherwise.
     */
    public final int getTTSDictionaryAt(
        int      index,
        String[] dbPath,
        String[] tableName
    ) {
        int ret = -1;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT dbPath, tableName FROM table_TTSDictionary", null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < count; i++) {
                        if (i == index) {
                            dbPath[0] = cursor.getString(0);
                            tableName[0] = cursor.getString(1);
                            ret = 0;
                            break;
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Fills the type and viterbiIndex of the first row with this label and returns 0. It returns
     * -1 with the arrays untouched when the label is not found.
     */
    public final int getGrammarTypeAndIndex(
        String   grammarLabel,
        String[] grammarType,
        int[]    viterbiIndex
    ) {
        int ret = -1;

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT grammarType, viterbiIndex FROM table_registeredGrammar WHERE grammarLabel = ?", new String[] { grammarLabel });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ret = 0;
                    cursor.moveToFirst();
                    grammarType[0] = cursor.getString(0);
                    viterbiIndex[0] = cursor.getInt(1);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns 1, not -1, for a null or empty name. A table name cannot be bound as a parameter, so
     * it is joined into the statement, and execSQL exceptions are not caught here.
     */
    public final int deleteFromTable(String tableName) {
        if (tableName == null || tableName.isEmpty()) {
            return 1;
        }
        this.database.execSQL("DELETE FROM " + tableName);
        return 0;
    }

    // 指定の文法ラベルの辞書データベースを取り出す。
    public final int getDBOfGrammar(
        String    grammarLabel,
        int       isMainDB,
        ArrayList dbPath,
        ArrayList tableName
    ) {
        // An empty label returns -1 before any query is run. The label must be non-null, since
        // isEmpty is called outside the try block.
        int ret = -1;
        if (grammarLabel.isEmpty()) {
            return ret;
        }

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT dbPath, tableName FROM table_registeredDBOfGrammar WHERE grammarLabel = ? and isMainDB = ?", new String[] { grammarLabel, Integer.toString(isMainDB) });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ret = 0;
                    // Only the first matching row is read, so each successful call adds one
                    // element to each list; the lists are added to, not cleared.
                    cursor.moveToFirst();
                    dbPath.add(cursor.getString(0));
                    tableName.add(cursor.getString(1));
                    ret = 0;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
        return ret;
    }

    // 指定の文法ラベルの語彙データベースを取り出す。
    public final int getWordsOfGrammar(
        String    grammarLabel,
        ArrayList label,
        ArrayList spelling,
        ArrayList pronunciation,
        ArrayList appData,
        ArrayList model
    ) {
        // Returns the number of words added to the lists, 0 when the label has none, or -1 for an
        // empty label. The five lists grow together, so index i of each list describes the same
        // word.
        int ret = 0;

        if (grammarLabel.isEmpty()) {
            ret = -1;
            return ret;
        }

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT label, spelling, pronunciation, appData, model FROM table_registeredWordOfGrammar WHERE grammarLabel = ?", new String[] { grammarLabel });
            if (cursor != null) {
                ret = cursor.getCount();
                // On an empty result moveToFirst returns false, and the loop below runs zero
                // times.
                cursor.moveToFirst();
                for (int i = 0; i < ret; i++) {
                    label.add(cursor.getString(0));
                    spelling.add(cursor.getString(1));
                    pronunciation.add(cursor.getString(2));
                    appData.add(cursor.getString(3));
                    model.add(cursor.getString(4));

                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
        return ret;
    }

    // DB を新規作成したり、既存DBをオープンする。
    public final int openDatabase(String dbFileName) {
        // Opens the file, creating it when it does not exist, and replaces the current handle. It
        // returns 0, or 6 when opening throws. No tables are created here; resetTables does that.
        int ret = 0;
        try {
            this.database = SQLiteDatabase.openOrCreateDatabase(dbFileName, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = 6; // DB open error.
        }
        return ret;
    }

    // DB のテーブルをすべて初期化する。
    public final void resetTables() {
        // Does nothing without an open handle. Otherwise it drops and recreates all eight tables,
        // which loses every registration and the saved scenario state.
        if (this.database == null) {
            return;
        }
        Cursor cursor = this.database.rawQuery("PRAGMA journal_mode = OFF", null);
        cursor.moveToNext();
        cursor.close();

        // The tables have no keys or unique constraints. Uniqueness comes only from the
        // has-then-insert checks in the add methods.
        this.database.execSQL("DROP TABLE IF EXISTS table_scenarioStatus;");
        this.database.execSQL("CREATE TABLE table_scenarioStatus(xml TEXT, sceneName TEXT, dialogPhase INTEGER);");
        this.database.execSQL("DROP TABLE IF EXISTS table_parameters;");
        this.database.execSQL("CREATE TABLE table_parameters(name TEXT, value TEXT);");
        this.database.execSQL("DROP TABLE IF EXISTS table_folder;");
        this.database.execSQL("CREATE TABLE table_folder(name TEXT, path TEXT);");
        this.database.execSQL("DROP TABLE IF EXISTS table_registeredApplicationParameter;");
        this.database.execSQL("CREATE TABLE table_registeredApplicationParameter(name TEXT, value TEXT);");
        this.database.execSQL("DROP TABLE IF EXISTS table_registeredGrammar;");
        this.database.execSQL("CREATE TABLE table_registeredGrammar(grammarLabel TEXT, viterbiIndex INTEGER, grammarType TEXT, alwaysActive TEXT, alwaysGoto TEXT);");
        this.database.execSQL("DROP TABLE IF EXISTS table_registeredDBOfGrammar;");
        this.database.execSQL("CREATE TABLE table_registeredDBOfGrammar(grammarLabel TEXT, viterbiIndex INTEGER, isMainDB INTEGER, dbPath TEXT, tableName TEXT);");
        this.database.execSQL("DROP TABLE IF EXISTS table_registeredWordOfGrammar;");
        this.database.execSQL("CREATE TABLE table_registeredWordOfGrammar(grammarLabel TEXT, viterbiIndex INTEGER, label TEXT, spelling TEXT, pronunciation TEXT, appData TEXT, model TEXT);");
        this.database.execSQL("DROP TABLE IF EXISTS table_TTSDictionary;");
        this.database.execSQL("CREATE TABLE table_TTSDictionary(dbPath TEXT, tableName TEXT);");
        // The vacuum comes after the drops so the file shrinks to fit the empty tables; calling
        // resetTables inside a transaction makes it throw.
        this.vacuumDatabase();
    }

    /**
     * The duplicate check uses only the label and isMainDB. viterbiIndex, dbPath and tableName of
     * an existing row are left as they are, and the call returns -1.
     */
    public final int addDBOfGrammar(String grammarLabel, int viterbiIndex, int isMainDB, String dbPath, String tableName) {
        int ret = -1;

        if (this.hasDBOfGrammarEntry(grammarLabel, isMainDB) != 0) {
            ret = this.insertDBOfGrammar(grammarLabel, viterbiIndex, isMainDB, dbPath, tableName);
        }

        return ret;
    }

    /**
     * Passes straight through to the insert with no duplicate check, returning 0 when a row was
     * added and -1 otherwise.
     */
    public final int addWordOfGrammar(String grammarLabel, int viterbiIndex, String label, String spelling, String pronunciation, String appData, String model) {
        int ret = -1;

        ret = this.insertWordOfGrammar(grammarLabel, viterbiIndex, label, spelling, pronunciation, appData, model);

        return ret;
    }

    // シナリオ実行状態をデータベースに更新する。
    // 戻り値は正常に書き込まれたら0、そうでなければ-1。
    public final int setScenarioStatus(
        String  xml,
        String  sceneName,
        int     dialogPhase,
        boolean doInsert
    ) {
        // The caller chooses insert or update with doInsert. An update on an empty table stores
        // nothing yet returns 0, so the first save needs doInsert set to true.
        int ret = -1;
        if (doInsert) {
            ret = insertScenarioStatus(xml, sceneName, dialogPhase);
        }
        else {
            ret = updateScenarioStatus(xml, sceneName, dialogPhase);
        }
        return ret;
    }

    // シナリオ実行状態データベースの値を読み込む。
    // 戻り値はデータがあれば0、なければ-1。
    public final int loadScenarioStatus(
        String   dbFileName,
        String[] xml,
        String[] sceneName,
        int[]    dialogPhase
    ) {
        // Opens dbFileName itself and replaces the current handle. It returns -1 when the open
        // fails, when the table is empty, or when the query throws, for example because the table
        // does not exist yet.
        int ret = -1;
        int rc = this.openDatabase(dbFileName);
        if (rc != 0) {
            return ret;
        }
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT xml, sceneName, dialogPhase FROM table_scenarioStatus", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Only the first row is copied into element 0 of each output array; the arrays
                    // are untouched when -1 is returned.
                    cursor.moveToFirst();
                    if (cursor.getColumnCount() == 3) {
                        ret = 0;
                        xml[0] = cursor.getString(0);
                        sceneName[0] = cursor.getString(1);
                        dialogPhase[0] = cursor.getInt(2);
                        ret = 0;
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
        return ret;
    }

    // パラメータをデータベースに設定する。同名のパラメータがあった場合は値を置き換える。
    // 戻り値は正常に書き込まれたら0、そうでなければ-1。
    public final int setParameter(String name, String value) {
        // Chooses update or insert by whether the name exists. For example, setting a new name
        // once inserts a row, and setting it again updates that row's value, returning 0 both
        // times.
        int hasEntry = hasParameterEntry(name);
        return (hasEntry == 0) ? updateParameter(name, value) : insertParameter(name, value);
    }

    // データベースに保存されたパラメータを取り出す。
    // 戻り値は正常に読み込めたら0、そうでなければ-1。
    public final int getAllParameters(ArrayList name, ArrayList value) {
        // Adds every stored name and value to the two lists in row order. It returns -1 only when
        // the query throws or gives no cursor; an error while reading rows still returns 0 with
        // the lists partly filled.
        int ret = 0;

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT name, value FROM table_parameters", null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        if (cursor == null) {
            return -1;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    name.add(cursor.getString(0));
                    value.add(cursor.getString(1));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception ex) {
            cursor.close();
            ex.printStackTrace();
        }
        return ret;
    }

    // 指定のパラメータがデータベースにあるかチェックする。
    // 戻り値はあれば0、なければ-1。
    public final int hasParameterEntry(String name) {
        // Returns 0 when at least one row has this name, and -1 when none does or the query
        // throws.
        int ret = -1;

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT value FROM table_parameters WHERE name = ?", new String[] { name });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ret= 0;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            ex.printStackTrace();
        }
        return ret;
    }

    // フォルダー名とフォルダーパスを登録する。
    public final int addFolder(
        String name,
        String path
    ){
        // Unlike the other add methods, a name that is already stored counts as success: it
        // returns 0 and keeps the stored path, even if a different path is given.
        int ret = -1;

        if (hasFolderEntry(name) != 0) {
            ret = insertFolder(name, path);
        } else {
            ret = 0;    // 同名のフォルダーがあれば何もせず成功
        }

        return ret;
    }

    // データベースに保存されたフォルダー情報を取り出す。
    // 不具合があれば-1を返す。
    public final int getAllFolders(ArrayList name, ArrayList path) {
        // Adds every folder name and path to the two lists in row order. It returns -1 only when
        // the query cannot be run; a failure while reading rows still returns 0.
        int ret = 0;

        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT name, path FROM table_folder", null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        if (cursor == null) {
            return -1;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    name.add(cursor.getString(0));
                    path.add(cursor.getString(1));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception ex) {
            cursor.close();
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Keeps one row per label: a label that is already stored returns -1 and leaves its type,
     * index and flags as they are.
     */
    public final int addGrammar(String grammarLabel, int viterbiIndex, String grammarType, String alwaysActive, String alwaysGoto) {
        int ret = -1;
        if (this.hasGrammarEntry(grammarLabel) != 0) {
            ret = this.insertGrammar(grammarLabel, viterbiIndex, grammarType, alwaysActive, alwaysGoto);
        }
        return ret;
    }
}
