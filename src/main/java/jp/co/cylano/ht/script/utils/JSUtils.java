/*
 * Exposes file and callback helpers to page scripts run by Rhino: reading whole files or line
 * ranges, checking, creating, copying, finding, deleting and writing files, reading system
 * parameters, and starting downloads. Plain names are resolved under /mnt/sdcard/htClient/, while
 * findFile and deleteFile also accept paths that begin with a backslash and use them as given.
 * Line reading and download completion call back into script by looking up a global function name
 * in the activity's script scope. readLine stores its callback name in a field that readCallBack
 * then reads, so the two share state per instance. Failures come back as return codes (0/1, -1,
 * null or an empty string) rather than exceptions.
 */
package jp.co.cylano.ht.script.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.JSArray;
import jp.co.cylano.ht.script.PageUtils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

/**
 * The PageUtils given at construction supplies the activity used for script callbacks and
 * application parameters; the no-argument constructor leaves it null.
 */
public class JSUtils extends ScriptableObject {

    PageUtils page;

    @JSConstructor
    public JSUtils(PageUtils page) {
        this.page = page;
    }


    public JSUtils() {
    }


    @Override
    public String getClassName() {
        return "JSUtils";
    }

    /**
     * @param fileName 读取文件名
     * @return 读取文件属性值
     * @Description: 读取文本文件
     */
    @JSFunction
    public String readFile(String fileName) {
        // Each line is re-joined with \r\n, including after the last one, so a file holding a\nb
        // comes back as "a\r\nb\r\n". On any error the text read so far is returned, which is
        // empty when the file cannot be opened.
        String filePath = "/mnt/sdcard/htClient/" + fileName;// 获取文件路径

        FileInputStream fis = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();

        try {
            fis = new FileInputStream(filePath);
            br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
            String line = null;

            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\r\n");
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // 关闭输入输出流
            if (fis != null) {
                try {
                    fis.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (br != null) {
                try {
                    br.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    /**
     * @param filePath  文件路径
     * @param startLine 开始行
     * @param endLine   结束行(如果是文件结尾，结束行可以传-1)
     * @param callBack  回调方法，返回false，直接跳出
     * @return 读取行数
     * @Description: 读取文件指定行
     */
    @JSFunction
    public int readLine(String filePath, int startLine, int endLine, String callBack) {
        // Line numbers count from 0, so startLine 2 with endLine 3 delivers the third and fourth
        // lines and returns 2, while endLine -1 reads to the end. The result counts lines handed
        // to the callback, including the one it stopped on.
        this.readCallBack = callBack;// 进度回调函数名称

        // Bad ranges are rejected before the file is opened, e.g. startLine 5 with endLine 3
        // returns -1.
        if (startLine < 0 || (endLine != -1 && startLine > endLine)) {
            return -1;// 如果开始行号小于0或者结束行号不是-1但是开始行号大于结束行号，则直接返回-1
        }

        FileInputStream fis = null;
        BufferedReader br = null;
        String line = null;
        int lineNo = -1;// 行号
        int resCount = 0;// 结果行数

        try {
            fis = new FileInputStream(filePath);
            br = new BufferedReader(new InputStreamReader(fis, "utf-8"));

            while ((line = br.readLine()) != null) {
                lineNo++;

                if (endLine == -1) {
                    if (lineNo >= startLine) {// 如果当前行号大于等于开始行，则输出该行数据到callBack
                        resCount++;

                        if (!readCallBack(lineNo, line)) {// 如果回调函数返回false，直接终止方法
                            break;
                        }
                    }

                } else {
                    if (lineNo >= startLine && lineNo <= endLine) {
                        resCount++;

                        // Stopping at endLine avoids reading the rest of the file once the range
                        // is done.
                        if (!readCallBack(lineNo, line) || lineNo == endLine) {
                            break;// 如果回调函数返回false，或者当前行号和结束行号相等，则直接终止方法
                        }

                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // 关闭输入输出流
            if (fis != null) {
                try {
                    fis.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (br != null) {
                try {
                    br.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return resCount;// 返回回调次数

    }

    private String readCallBack;

    /**
     * Calls the global script function named in readCallBack with (lineNo, line) and reports
     * whether reading should go on. With no name, or the name "undefined", it returns false, so
     * readLine stops after the first line in range. A script result of undefined means continue,
     * and any other result is cast to Boolean. A script error is shown to the user and reading
     * continues.
     */
    public boolean readCallBack(int lineNo, String lineString) {
        if (readCallBack == null || "".equals(readCallBack) || "undefined".equals(readCallBack)) {
            return false;

        } else {
            HTActivity activity = (HTActivity) page.activity;
            boolean entered = false;
            try {
                // Reuses a Rhino context already bound to this thread and enters one only when
                // none exists; the entered flag makes finally exit only a context entered here.
                Context cx = Context.getCurrentContext();

                if (cx == null) {
                    cx = Context.enter();
                    entered = true;

                }

                Scriptable scope = activity.jsExecution.getGlobe();
                Function method = (Function) scope.get(readCallBack, scope);

                if (method != null) {
                    Object res = method.call(cx, scope, scope, new Object[]{lineNo, lineString});
                    return res instanceof Undefined ? true : (Boolean) res;

                } else {
                    return true;

                }

            } catch (Exception e) {
                e.printStackTrace();
                activity.jsExecution.showJSError(e.getMessage());
                return true;

            } finally {
                if (entered) {
                    Context.exit();
                }
            }

        }

    }

    /**
     * @Descript 获取系统设置，密码等常量参数
     */
    @JSFunction
    public String getSystemParam(String key) {
        // Without a page there is no activity through which to reach the application, so null is
        // returned.
        if (page == null) {
            return null;
        }
        GlobeApplication app = (GlobeApplication) (page.activity.getApplication());
        return app.systemParam.get(key);
    }

    /**
     * 文件是否存在
     *
     * @return 0：不存在         1:存在
     */

    @JSFunction
    public int isFileExist(String fileName) {
        // Returns 1 or 0 rather than a boolean; a directory of that name also counts as existing.
        String path = "/mnt/sdcard/htClient/" + fileName;
        File file = new File(path);
        return file.exists() ? 1 : 0;
    }

    /**
     * 创建文件
     *
     * @return 0：创建失败        1：创建成功
     */
    @JSFunction
    public int fileMkdirs(String path) {
        // Creates an empty file, not directories. createNewFile's false result for an existing
        // file is ignored, so 1 comes back then too. 0 is returned only when an exception is
        // thrown, e.g. for a missing parent directory.
        path = "/mnt/sdcard/htClient/" + path;
        File file = new File(path);

        try {
            file.createNewFile();
            file.setWritable(true);
            file.setReadable(true);
            return 1;

        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * @param source      要拷贝的文件源
     * @param dest        拷贝后的文件名
     * @param coveredType 2：目标文件存在时不覆盖       其他：覆盖
     * @return 是否成功
     * @Description: 文件拷贝
     */
    @JSFunction
    public int copyFile(String source, String dest, int coveredType) {
        // Copying a file onto itself is refused by comparing the relative names, before any file
        // is touched.
        if (source.equals(dest)) {
            return 0;
        }

        File sourceFile = new File("/mnt/sdcard/htClient/" + source);
        File destFile = new File("/mnt/sdcard/htClient/" + dest);

        if (!sourceFile.exists()) {
            return 0;
        }

        // coveredType 2 keeps an existing destination; any other value lets FileOutputStream
        // truncate and overwrite it.
        if (destFile.exists() && coveredType == 2) {
            return 0;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(sourceFile);// 输入流
            fos = new FileOutputStream(destFile);// 输出流
            // Copies in 1 KB chunks, writing only len bytes of the last, partly filled buffer.
            byte[] buffer = new byte[1024];
            int len = -1;

            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            fis.close();
            fos.close();

        } catch (Exception e) {
            return 0;
        } finally {
            // 关闭输入输出流
            if (fis != null) {
                try {
                    fis.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 1;
    }

    /**
     * @param path 文件路径
     * @param name 查询条件
     * @return 搜索到的文件列表
     * @Description: 查找文件
     */
    @JSFunction
    public NativeArray findFile(String path, String name) {
        // Turns a wildcard into a regex. Dots are escaped first so they match literally, each *
        // becomes .+ (one or more characters) and each ? becomes \S (one non-whitespace
        // character). For example *.txt becomes .+\.txt, which matches a.txt but not .txt. Other
        // regex characters pass through unchanged.
        name = name.replace(".", "\\.");

        // 先判断*和？是否有在文件名开头或者结尾，有的话先处理
        if (name.startsWith("*")) {
            name = ".+" + name.substring(1);

        }

        if (name.endsWith("*")) {
            name = name.substring(0, name.length() - 1) + ".+";

        }

        if (name.contains("*")) {
            name = name.replace("*", ".+");

        }

        if (name.startsWith("?")) {
            name = "\\S" + name.substring(1);

        }

        if (name.endsWith("?")) {
            name = name.substring(0, name.length() - 1) + "\\S";

        }

        Pattern pattern = null;

        if (name.contains("?")) {
            name = name.replace("?", "\\S");

        }

        // The pattern must match the whole file name, because matches() is used rather than
        // find().
        pattern = Pattern.compile(name);

        JSArray results = null;

        // An empty path lists the htClient directory itself. A path starting with a backslash is
        // listed as given, and null is returned when it cannot be listed. Any other path yields
        // null.
        if (path.equals("")) {
            File dir = new File("/mnt/sdcard/htClient/");
            String[] files = dir.list();
            results = new JSArray();

            for (String file : files) {
                if (pattern.matcher(file).matches()) {
                    results.add(file);
                }
            }

        } else if (path.startsWith("\\")) {
            File dir = new File(path);
            String[] files = dir.list();

            if (files == null) {
                return null;
            }

            results = new JSArray();

            for (String file : files) {
                if (pattern.matcher(file).matches()) {
                    results.add(file);
                }
            }

        }

        if (results == null) {
            return null;
        }

        return results.toNativeArray();

    }

    /**
     * @param path 文件名
     * @Description: 删除文件，可以删除目录，也可以删除任意文件
     */
    @JSFunction
    public int deleteFile(String path) {
        String src = null;
        String dir = null;
        String filename = null;

        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        // A path without a leading backslash is a name under htClient. One with it is split at its
        // last backslash, e.g. \a\b.txt gives dir \a and name b.txt.
        if (!path.startsWith("\\")) {// 简单路径
            src = "/mnt/sdcard/htClient/" + path;
            dir = "";
            filename = path;

        } else {
            filename = path.substring(path.lastIndexOf("\\") + 1);
            dir = path.substring(0, path.lastIndexOf("\\"));
            src = path;

        }

        // A name like *.log deletes every match that findFile reports in that directory, adding
        // the directory prefix when there is one. It returns 1 once the list is found, whatever
        // the single deletes return. When findFile returns null, it falls through to deleting the
        // path itself.
        if (filename.startsWith("*.")) {// 表示要删除dir目录下所有指定文件后缀的文件
            NativeArray files = findFile(dir, filename);

            if (files != null) {
                for (int i = 0; i < files.getLength(); i++) {
                    deleteFile("".equals(dir) ? (String) files.get(i) : dir + "\\" + files.get(i));
                }

                return 1;

            }
        }

        File file = new File(src);
        // File.delete removes only a file or an empty directory; 0 means nothing was deleted.
        return file.delete() == true ? 1 : 0;

    }

    /**
     * @param file      文件路径
     * @param text      文件内容
     * @param overwrite 是否覆盖
     * @return 是否写入成功
     * @Description: 写文件
     */
    @JSFunction
    public int writeFile(String file, String text, boolean overwrite) {
        // The file is created first if needed, and 0 is returned when that fails.
        String filePath = "/mnt/sdcard/htClient/" + file;// 获取文件路径
        File wf = new File(filePath);

        if (wf.exists() == false) {
            try {
                wf.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }

        FileWriter fw = null;

        try {
            // The second argument is append mode: overwrite true replaces the content, false
            // appends to it.
            fw = new FileWriter(wf, !overwrite);
            fw.write(text);
            fw.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return 0;

        } finally {
            // 关闭输入输出流
            if (fw != null) {
                try {
                    fw.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 1;
    }

    /**
     * @Description: 下载文件
     */
    @JSFunction
    public void download(NativeArray fileArray, String path, String callBack) {
        // A null, empty or "undefined" path downloads into htClient itself; otherwise files go to
        // htClient/<path>/, e.g. path img gives /mnt/sdcard/htClient/img/.
        String pathname = "";

        if (!(path == null || "".equals(path) || "undefined".equals(path))) {
            pathname = "/" + path;
        }

        JSDownLoad downLoad = new JSDownLoad(page, "/mnt/sdcard/htClient" + pathname + "/", new JSArray(fileArray));
        // The download object receives this instance and the callback name before down() starts
        // it.
        downLoad.js_Utils = this;
        downLoad.finishedCallBack = callBack;
        downLoad.down();

    }

    /**
     * Runs the global script function named by callBack with no arguments; a null, empty or
     * "undefined" name does nothing. Context handling matches readCallBack, and script errors go
     * to showJSError instead of being thrown.
     */
    public void finishedCallBack(String callBack) {
        if (callBack == null || "".equals(callBack) || "undefined".equals(callBack)) {
            return;

        } else {
            HTActivity activity = (HTActivity) page.activity;
            boolean entered = false;

            try {
                Context cx = Context.getCurrentContext();

                if (cx == null) {
                    cx = Context.enter();
                    entered = true;

                }

                Scriptable scope = activity.jsExecution.getGlobe();

                Function method = (Function) scope.get(callBack, scope);

                if (method != null) {
                    method.call(cx, scope, scope, new Object[]{});

                }

            } catch (Exception e) {
                e.printStackTrace();
                activity.jsExecution.showJSError(e.getMessage());

            } finally {
                if (entered) {
                    Context.exit();
                }
            }

        }
    }

}
