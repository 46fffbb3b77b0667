/*
 * Gives page scripts access to one SQLite database file under htClient on external storage. The
 * constructor opens the database at once, and every later call works on that connection until
 * close(). query turns each result row into JSON text, and execute reports success or the SQL
 * error as JSON; both escape strings through escapeJson. Transactions run from beginTransaction to
 * endTransaction, and close rolls back any transaction still open.
 */
package jp.co.cylano.ht.script.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Base64;

import jp.co.cylano.ht.script.JSArray;
import jp.co.cylano.ht.script.PageUtils;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class SQLUtil extends ScriptableObject {

    /**
     * Full path of the database file, set by the constructor; the no-argument constructor leaves
     * it empty and db null.
     */
    private String DB_NAME = "";// 数据库文件路径
    private static final long serialVersionUID = 1L;
    private static final int DB_VERSION = 1;
    private SQLiteDatabase db = null;
    private SQLiteOpenHelper helper = null;

    @Override
    public String getClassName() {
        return "SQLUtil";
    }

    public SQLUtil() {
        super();
    }

    /**
     * 
     * @param context ： Activity实例
     * @param dbName ： 数据库文件名，为空时使用htClient.db
     */
    public SQLUtil(Context context, String dbName) {
        super();
        // 数据库名称没有的话，取默认值
        if (dbName == null || "".equals(dbName)) {
            // A null or empty name falls back to htClient.db, giving <external
            // storage>/htClient/htClient.db.
            dbName = "htClient.db";
        }
        // 数据库文件放在外部存储的htClient目录下
        DB_NAME = Environment.getExternalStorageDirectory().getPath() + "/htClient/" + dbName;

        // The helper only opens the file: onCreate creates no tables and onUpgrade does nothing,
        // so tables come from scripts through createTable or execute. Because the name is a full
        // path, the file is opened there and not in the app's database directory.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                // 无需建表
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        };
        try {
            // If opening for writing throws, the connection comes from getReadableDatabase
            // instead.
            db = this.helper.getWritableDatabase();
        } catch (Exception e) {
            // 无法以可写方式打开时，以只读方式打开
            db = this.helper.getReadableDatabase();
        }
    }

    /**
     * @param page   当前页面
     * @param dbName 数据库文件名
     */
    @JSConstructor
    public SQLUtil(PageUtils page, String dbName) {
        // Script-side constructor; the page's activity serves as the Android context.
        this(page.activity, dbName);
    }

    /**
     * @param createSQL 新建一张新表
     * @return 是否创建成功
     * @Description: 新建一张新表
     */
    @JSFunction
    public int createTable(String createSQL) {
        // Runs any statement, not only CREATE TABLE; returns 1 when execSQL does not throw and 0
        // otherwise.
        try {
            db.execSQL(createSQL);
            return 1;
        } catch (Exception e) {
            System.out.print(e.getMessage());
            return 0;
        }
    }

    /**
     * @param sql SQL语句
     * @param args SQL语句参数
     * @return 查询结果
     */
    @JSFunction
    public String query(String sql, NativeArray args) {
        // Every argument is turned into a string with Rhino's toString because rawQuery binds only
        // strings, so a script number 5 binds as "5".
        JSArray params = new JSArray(args);
        StringBuilder buf = new StringBuilder();
        String[] arr = new String[params.getLength()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = org.mozilla.javascript.Context.toString(params.get(i));
        }
        Cursor cur = null;

        try {

            cur = db.rawQuery(sql, arr);
            if (cur != null) {
                // total is the row count as a quoted string, message is "1" on success, and data
                // holds one object per row. A row with id 1 and name a gives
                // {"total":"1","message":"1","data":[{"id":1,"name":"a"}]}.
                buf.append("{\"total\":\"");
                buf.append(cur.getCount());
                buf.append("\",");
                buf.append("\"message\":\"");
                buf.append(1);
                buf.append("\",");
                buf.append("\"data\":[");
                buf.toString();
                while (cur.moveToNext()) {
                    buf.append("{");
                    String[] names = cur.getColumnNames();
                    for (int i = 0; i < names.length; i++) {
                        // Values are written by SQLite storage type: integers and floats unquoted,
                        // text escaped and quoted, blobs as Base64 without line breaks, and null
                        // as null.
                        switch (cur.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                // null
                                buf.append("\"");
                                buf.append(names[i]);
                                buf.append("\":");
                                buf.append("null");
                                buf.append(",");
                                break;

                            case Cursor.FIELD_TYPE_INTEGER:
                                buf.append("\"");
                                buf.append(names[i]);
                                buf.append("\":");
                                buf.append(cur.getLong(i));
                                buf.append(",");
                                break;

                            case Cursor.FIELD_TYPE_FLOAT:
                                buf.append("\"");
                                buf.append(names[i]);
                                buf.append("\":");
                                buf.append(cur.getDouble(i));
                                buf.append(",");
                                break;

                            case Cursor.FIELD_TYPE_STRING:
                                buf.append("\"");
                                buf.append(names[i]);
                                buf.append("\":\"");
                                buf.append(escapeJson(cur.getString(i)));
                                buf.append("\",");
                                break;

                            case Cursor.FIELD_TYPE_BLOB:
                                buf.append("\"");
                                buf.append(names[i]);
                                buf.append("\":\"");
                                buf.append(Base64.encodeToString(cur.getBlob(i), Base64.NO_WRAP));
                                buf.append("\",");
                                break;

                            default:
                                break;
                        }
                    }
                    // Drops the comma after the row's last column before the object is closed.
                    buf = buf.deleteCharAt(buf.length() - 1);
                    buf.append("},");
                }
                // Drops the comma after the last row; with no rows there is none, so data stays
                // [].
                if (cur.getCount() > 0) {
                    buf = buf.deleteCharAt(buf.length() - 1);
                }
                buf.append("]}");
            } else {
                buf.append("{\"total\":\"0\",\"message\":\"0\",\"data\":[]}");
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Errors, including bad SQL, give total "0" and message "0" with an empty data list.
            buf.append("{\"total\":\"0\",\"message\":\"0\",\"data\":[]}");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return buf.toString();
    }

    /**
     * @param sql SQL语句
     * @param args SQL语句参数
     * @return 执行结果   0:执行失败  1：执行成功
     */
    @JSFunction
    public String execute(String sql, NativeArray args) {
        // Arguments go to execSQL as objects, so they keep their types rather than being turned
        // into strings. Only SQLException is caught. The result is {"result":"1","Msg":""} on
        // success, or result "0" with the escaped error message.
        JSArray params = new JSArray(args);
        int result = 0;
        Object[] arr = new Object[params.getLength()];
        params.entitys.toArray(arr);
        String msg = "";
        try {
            db.execSQL(sql, arr);
            result = 1;
        } catch (SQLException e) {
            msg = e.getMessage();
        }

        return "{\"result\":\"" + result + "\",\"Msg\":\"" + escapeJson(msg) + "\"}";
    }

    private static String escapeJson(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * 设置事务开始
     */
    @JSFunction
    public void beginTransaction() {
        // Must be paired with endTransaction on the same connection.
        db.beginTransaction();
    }

    /**
     * 设置事务标志 成功
     */
    public void setTransactionSuccessful() {
        // Has no @JSFunction annotation; scripts mark success through endTransaction(false)
        // instead.
        db.setTransactionSuccessful();
    }

    /**
     * 结束事务
     * @param rollback true时回滚事务，省略或false时提交事务
     */
    @JSFunction
    public void endTransaction(boolean rollback) {
        //第一步：不回滚时设置事务标志 成功
        if (!rollback) {
            // rollback false marks the transaction successful so that endTransaction commits it.
            // rollback true skips the mark, so endTransaction rolls it back.
            db.setTransactionSuccessful();
        }

        //提交事务（未设置成功标志时回滚）
        db.endTransaction();
    }

    @JSFunction
    public void close() {
        if (db != null) {
            // An open transaction is ended without the success mark, so it rolls back before the
            // connection closes.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }

    }

}
