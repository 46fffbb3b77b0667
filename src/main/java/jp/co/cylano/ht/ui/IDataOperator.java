/*
 * Runs one data operation from a DataOperator entity against a delimited data file, chosen by its
 * mode: query and copy the results into input views or files, create, insert, edit or delete. The
 * constructor builds the loader and parses the search keys and output targets once. Those parsed
 * arrays are shared by the mode handlers that dispose calls. Key and value lists are packed into
 * strings: ";" separates columns and ":" separates rows. Values saved to or read from files use
 * ".das" files in the configured data folder, and a path is only used if it stays inside that
 * folder.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.co.cylano.entity.DataOperator;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.utils.DataOperatorLoader;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.EditValue;
import jp.co.cylano.utils.OperateMessage;
import jp.co.cylano.utils.SearchValue;

public class IDataOperator implements HtView {
	/**
	 * Set by dispose, so each instance runs its operation at most once.
	 */
	public boolean excuted = false; // 该控件是不是已经被执行过了
	public final static int DATAOPERATOR_MAX = 10;// 操作DA最大数量

	/**
	 * Matches values that start with "file:"; the (?s) flag lets the rest of the value span line
	 * breaks.
	 */
	private final static String FILE_REG = "(?s)file:.+";
	private final static String FILE_DAS = ".das";
	private DataOperator dor;
	private Context ctx;
	private DataOperatorLoader dol;
	private SearchValue[] searchValues;
	private SaveType[] saveTypes;

	/**
	 * The search values and save targets are parsed here once, so a later setDor does not refresh
	 * them.
	 */
	public IDataOperator(DataOperator dor, Context ctx) {
		this.dor = dor;
		this.ctx = ctx;
		this.dol = new DataOperatorLoader(
				ctx.getString(R.string.dataoperator_file_path) + "/"
						+ dor.getMaster(), dor.getSep());
		this.searchValues = getSearchValues();
		this.saveTypes = getSaveTypes();
	}

	/**
	 * Mode 1 injects query results, 2 creates, 3 inserts, 4 edits and 5 deletes. Any other mode
	 * does nothing but still marks the instance as executed.
	 */
	public void dispose() {
		OperateMessage om = null;
		if (excuted) {
			om = new OperateMessage();
			om.result = false;
			om.mssage = "该DataOperate控件已经执行过！";
		} else if (dor.getMode() == 1) // 查询并注入到下一个视图控件中
			inject();
		else if (dor.getMode() == 2) // 创建文字列
			om = create();
		else if (dor.getMode() == 4) //编辑數據
			om = edit();
		else if (dor.getMode() == 3) //添加數據
			om = insert();
		else if (dor.getMode() == 5) //删除数据
			om = delete();
		// Injection returns no message, so only the other modes and the repeat call show a toast.
		if (null != om) {
			Toast.makeText(ctx, om.getMssage(), Toast.LENGTH_LONG).show();
		}
		excuted = true;
	}

	/**
	 * 查询并注入到下一个视图控件中
	 */
	private void inject() {
		ActivityDataMethodImpl act = (ActivityDataMethodImpl) ctx;
		// 设值给输入框
		List<HashMap<String, String>> values = dol.searchData(false,
				searchValues);
		// When the query finds no rows, no view or file is changed.
		if (null == values || values.size() == 0) {
			return;
		}
		for (int i = 0; i < saveTypes.length; i++) {
			SaveType st = saveTypes[i];
			if (st.type == SaveType.SAVEVIEW) {
				// A view target takes only the first result row, and only the first input whose
				// parameter equals the target name is filled.
				String value = values.get(0).get(st.outputcolm);
				for (Input ip : act.inputList) {
					if (new String(ip.getIe().getParam(false)).equals(st //查询值 保存位置
							.name)) {
						save(value, ip);
						break;
					}
				}
			} else if (st.type == SaveType.SAVEFILE) {
				// A file target collects every row's column joined by CRLF; the trim removes the
				// final line break.
				String value = "";
				for (HashMap<String, String> m : values) {
					value += m.get(st.outputcolm) + "\r\n";
				}
				save(value.trim(), st.name);
			}
		}

	}
	/**
	 * 创建文字列
	 */
	private OperateMessage create() {
		// Columns come from keycolm and each column's values from the matching keydata entry. For
		// example, "a;b" with "1:2;3" builds the rows {a=1,b=3} and {a=2,b=""}.
		String[] cols = dor.getKeycolm().split(";");
		String[] values = dor.getKeydata().split(";");
		int size = 0;
		String[][] valueTemp = new String[values.length][];
		int tempIndex = 0;
		for (String s : values) {
			String[] temp = s.split(":");
			if (temp.length > size) {
				size = temp.length;
			}
			valueTemp[tempIndex++] = temp;
		}

		// 轉換格式
		List<HashMap<String, String>> ts = new LinkedList<HashMap<String, String>>();
		for (int n = 0; n < size; n++) {
			HashMap<String, String> m = new HashMap<String, String>();
			for (int i = 0; i < cols.length; i++) {
				String value = "";
				// A missing column entry or row value throws an index exception, which is
				// swallowed so the cell stays empty.
				try {
					value = valueTemp[i][n];
				} catch (Exception e) {
				}
				m.put(cols[i], value);
			}
			ts.add(m);
		}

		return dol.create(ts, cols);
	}
	/**
	 * 编辑數據
	 */
	private OperateMessage edit() {
		// Each output column is paired by index with a name entry; columns without an entry get
		// the empty string, which gives a single empty value.
		String[] keys = dor.getOutputcolm().split(";");
		String[] names = dor.getName().split(";");
		List<EditValue> values = new LinkedList<EditValue>();
		for (int i = 0; i < keys.length; i++) {
			EditValue ev = new  EditValue();
			ev.key = keys[i];
			String v = names.length > i ? names[i] : "";
			// A "file:" entry takes its values from the lines of the named .das file; other
			// entries are split on ":".
			if (v.matches(FILE_REG)) { // 以文件为单位
				ev.values = getFileContent(v.substring(DataUtils.getStartIndex(v)));
			}else{
				List<String> tempStr = new LinkedList<String>();
				for(String s:v.split(":")){
					tempStr.add(s);
				}
				ev.values = tempStr;
			}
			values.add(ev);
		}
		return dol.edit(false, values, searchValues);
	}
	/**
	 * 添加數據
	 */
	private OperateMessage insert() {
		// Rows are built the same way as in create, with missing cells set to the empty string.
		String[] cols = dor.getKeycolm().split(";");
		String[] values = dor.getKeydata().split(";");
		int size = 0;
		String[][] valueTemp = new String[values.length][];
		int tempIndex = 0;
		for (String s : values) {
			String[] temp = s.split(":");
			if (temp.length > size) {
				size = temp.length;
			}
			valueTemp[tempIndex++] = temp;
		}

		// 轉換格式
		List<HashMap<String, String>> ts = new LinkedList<HashMap<String, String>>();
		for (int n = 0; n < size; n++) {
			HashMap<String, String> m = new HashMap<String, String>();
			for (int i = 0; i < cols.length; i++) {
				String value = "";
				try {
					value = valueTemp[i][n];
				} catch (Exception e) {
				}
				m.put(cols[i], value);
			}
			ts.add(m);
		}
		return dol.insert(ts);
	}
	/**
	 * 删除数据
	 */
	private OperateMessage delete() {
		return dol.delete(false, searchValues);
	}

	/**
	 * 保存到值到view
	 */
	private void save(String value, HtView ht) {
		// Only Input and Text targets are written; other view types are ignored.
		if (ht instanceof Input) { // 输入框
			((Input) ht).setText(value);
		} else if (ht instanceof Text) {
			((Text) ht).setText(value);
		}
	}

	/**
	 * 保存到值到文件
	 */
	private void save(String value, String fileName) {
		String fileFolder = ctx.getString(R.string.dataoperator_file_path);
		File file = new File(fileFolder);
		// Creates the data folder first so that the output file can be opened.
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		fileFolder += "/" + fileName + FILE_DAS;
		FileOutputStream fos = null;
		try {
			// If the name contains parts such as "../" that resolve outside the data folder,
			// nothing is written.
			if (!isInsideFolder(file, new File(fileFolder))) {
				return;
			}
			fos = new FileOutputStream(fileFolder);
			// The bytes use the platform default charset.
			fos.write(value.getBytes());
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获得查询值
	 */
	private SearchValue[] getSearchValues() {
		// Keys and values are paired by index, and keys without a value get the empty string. Any
		// exception, for example a null keycolm, makes this return null.
		try {
			String[] keys = dor.getKeycolm().split(";");
			String[] values = dor.getKeydata().split(";");
			SearchValue[] sv = new SearchValue[keys.length];
			for (int i = 0; i < keys.length; i++) {
				SearchValue sv_ = new SearchValue();
				sv_.setKey(keys[i]);
				sv_.setValue(values.length > i ? values[i] : "");
				sv[i] = sv_;
			}
			return sv;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the lines of the named .das file, or an empty list when the file is missing,
	 * resolves outside the data folder or cannot be read.
	 */
	private List<String> getFileContent(String fileName) {
		List<String> ret = new LinkedList<String>();
		String fileFolder = ctx.getString(R.string.dataoperator_file_path);
		File baseFolder = new File(fileFolder);
		fileFolder += "/" + fileName + FILE_DAS;
		File file = new File(fileFolder);
		if (!file.exists()) {
			return ret;
		}
		DataInputStream dis = null;
		try {
			if (!isInsideFolder(baseFolder, file)) {
				return ret;
			}
			dis = new DataInputStream(new FileInputStream(file));
			BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
			// Reading stops when the reader reports no buffered input; lines read before an
			// exception are kept.
			while (reader.ready()) {
				ret.add(reader.readLine());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * The separator is appended so that a sibling like "/data2" is not accepted as inside "/data".
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 保存时类型
	 */
	public class SaveType {
		/**
		 * A SAVEVIEW target names an input parameter; a SAVEFILE target names a .das file.
		 */
		public static final int SAVEVIEW = 1; // 保存到view
		public static final int SAVEFILE = 2; // 保存到文件
		int type;
		String name;
		String outputcolm;
	}

	private SaveType[] getSaveTypes() {
		// The name string without ";" becomes one target, the same result a split would give.
		String[] saveTypeStr = ((dor.getName().indexOf(";") != -1) ? dor
				.getName().split(";") : new String[] { dor.getName() });

		SaveType[] saveTypes = new SaveType[saveTypeStr.length];
		String[] saveKeys = dor.getOutputcolm().split(";");
		for (int i = 0; i < saveTypes.length; i++) {
			SaveType st = new SaveType();
			String s = saveTypeStr[i];
			// "file:x" becomes a file target named x; any other entry names a view.
			if (s.startsWith("file:")) { // 保存到文件
				st.type = SaveType.SAVEFILE;
				st.name = s.substring(s.indexOf(":") + 1);
			} else { // 保存到view
				st.type = SaveType.SAVEVIEW;
				st.name = s;
			}
			// Targets without a matching output column get null, so they read the null key from
			// result rows.
			st.outputcolm = saveKeys.length > i ? saveKeys[i] : null;
			saveTypes[i] = st;
		}

		return saveTypes;
	}

	public DataOperator getDor() {
		return dor;
	}

	public void setDor(DataOperator dor) {
		this.dor = dor;
	}

	public DataOperatorLoader getDol() {
		return dol;
	}

	public void setDol(DataOperatorLoader dol) {
		this.dol = dol;
	}

	/**
	 * This operator has no visual part, so its layout values are zero and getView returns null.
	 */
	@Override
	public int getAdjustX() {
		return 0;
	}

	@Override
	public int getAdjustY() {
		return 0;
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public int getXcorrd() {
		return 0;
	}

	@Override
	public int getYcorrd() {
		return 0;
	}
}
