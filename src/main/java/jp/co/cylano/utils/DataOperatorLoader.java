/*
 * Keeps records in a delimited text file whose first line holds the column names joined by dex and
 * whose later lines each hold one record's fields in that order. The constructor reads the header
 * into colm when the file exists. searchData, edit, delete and insert stop early while colm is
 * null, and create sets colm itself. format(String) turns a line into a column-to-value map and
 * format(HashMap) turns a map back into a line, both following colm's order. edit and delete read
 * the whole file into a buffer and then overwrite it, insert appends, and create writes a new
 * file.
 */
package jp.co.cylano.utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DataOperatorLoader {

	/**
	 * Path of the data file; every operation reopens it by this name.
	 */
	private String txtName;

	/**
	 * Field separator, used both in the header and in each record line. It is passed to
	 * String.split, so it is read as a regular expression.
	 */
	private String dex;

	// 列名
	private String[] colm;

	/**
	 * colm stays null when the file is missing or its header cannot be read; create can still set
	 * it later.
	 */
	public DataOperatorLoader(String path, String dex) {
		txtName = path;
		this.dex = dex;
		File file = new File(txtName);
		if (file.exists()) {

			colm = loadColm();
		}
	}

	/**
	 * Returns null when the file is empty, when reading fails, or when the first line has no dex.
	 */
	private String[] loadColm() {

		File file = new File(txtName);
		FileReader fileReader = null;
		LineNumberReader br = null;
		String[] strs = null;

		try {
			fileReader = new FileReader(file);
			br = new LineNumberReader(fileReader);
			String line = br.readLine();
			if (line == null) {
				return null;
			}

			// A header without dex counts as having no columns, so a file with one column leaves
			// colm null.
			if (line.indexOf(this.dex) != -1) {
				strs = line.split(this.dex);
				return strs;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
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

		return null;
	}

	/**
	 * 
	 * 新建数据文件
	 * 
	 * @param data
	 * @param colm
	 * @return 当文件存在时返回false，文件不存在时返回ture
	 */
	public OperateMessage create(List<HashMap<String, String>> data, String[] colm) {
		OperateMessage msg = new OperateMessage();

		// colm is replaced before the existence check, so it changes even when the file already
		// exists and the call fails.
		this.colm = colm;
		File mFile = new File(this.txtName);
		boolean isSuccess = false;
		if (!mFile.exists()) {
			try {
				// mkdirs runs first so that createNewFile can succeed when the parent folders are
				// missing.
				if (mFile.getParentFile() != null) {
					mFile.getParentFile().mkdirs();
				}
				isSuccess = mFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			msg.setResult(isSuccess);
			msg.setMssage("文件已经存在，创建失败！");
			return msg;
		}

		String head = "";
		// The header is the column names joined by dex, for example {"id","name"} gives "id;name" for ";".
		for (int i = 0; i < colm.length; i++) {
			if (i < colm.length - 1) {
				head += colm[i] + dex;
			} else {
				head += colm[i];
			}
		}
		// 向文件中写入数据
		FileWriter fw = null;
		try {
			fw = new FileWriter(mFile);
			fw.write(head + "\r\n");
			// Each map is written as one CRLF-terminated line through format(HashMap), so keys
			// that are not columns are dropped.
			for (HashMap<String, String> item : data) {
				String info = format(item);
				fw.write(info + "\r\n");
			}

			fw.flush();

		} catch (IOException e) {
			e.printStackTrace();
			msg.setResult(false);
			msg.setMssage("文件操作失败！");
			return msg;
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		msg.setResult(true);
		msg.setMssage("创建成功，并初始化" + data.size() + "条数据！");

		return msg;
	}

	/**
	 * Skips the header and returns a map for each line that passes validate. With no sValues every
	 * line matches, because validate starts from true. The result is null when colm is unknown; on
	 * a read error the rows matched so far are returned.
	 */
	public List<HashMap<String, String>> searchData(boolean isFuzzy,
			SearchValue ... sValues) {
		if (colm == null) {
			return null;
		}

		List<HashMap<String, String>> result = new LinkedList<HashMap<String, String>>();
		String str = null;
		File file = new File(this.txtName);
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(file);
			BufferedReader buffer = new BufferedReader(fileReader);
			// 忽略第一行
			buffer.readLine();

			while ((str = buffer.readLine()) != null) {

				if (this.validate(sValues, str, isFuzzy)) {
					HashMap<String, String> line = format(str);
					result.add(line);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 根据键值对修改相关数据
	 * 
	 * @param isFuzzy
	 * @param sValues
	 * @return
	 */
	public OperateMessage edit(boolean isFuzzy,
			List<EditValue> editvalues,
			SearchValue ... sValues) {
		// Rows that match sValues are rebuilt by editRow and other rows are copied unchanged; then
		// the whole text replaces the file. The message reports count, the number of matched rows.
		OperateMessage result = new OperateMessage();

		if (colm == null) {
			result.result = false;
			result.mssage = "没有获取到" + this.txtName + "文件的字段部分，请检查该文件格式是否符合DataOperate规范!";
			return result;
		}

		File file = new File(this.txtName);

		StringBuffer buffer = new StringBuffer();
		
		FileInputStream fileInput = null;
		DataInputStream datainput = null;
		FileWriter write = null;
		int count = 0;

		try {

			String line;

			fileInput = new FileInputStream(file);
			datainput = new DataInputStream(fileInput);
			BufferedReader reader = new BufferedReader(new InputStreamReader(datainput));

			// The header line is kept exactly as read, so the column names never change through an
			// edit.
			if (reader.ready()) {
				// 第一行表头原样保留
				line = reader.readLine();
				buffer.append(line + "\r\n");
			}
			while (reader.ready()) {
				line = reader.readLine();
				if (validate(sValues, line, isFuzzy)) {
					String newLine = editRow(line,editvalues);
					buffer.append(newLine + "\r\n");
					count++;
				} else {
					buffer.append(line + "\r\n");
				}

			}
			// The writer is opened only after all reading is done, because FileWriter truncates
			// the file as it opens.
			write = new FileWriter(file);
			write.write(buffer.toString());

		} catch (Exception e) {
			result.result = false;
			result.mssage = "文件操作失败！";
			return result;
		} finally {
			try {
				if (fileInput != null) {
					fileInput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (datainput != null) {
					datainput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (write!=null) {
					write.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		result.result = true;
		result.mssage = "更新数据成功，受影响的记录有"+count+"条！";
		
		return result;
	}

	/**
	 * 根据一行数据，和修改键值对将其转化成新的一行数据
	 * @param row
	 * @param editvalues
	 * @return
	 */
	private String editRow(String row,List<EditValue> editvalues) {
		// An EditValue with one value sets that value on every matched row. With several values,
		// each matched row removes and takes the first one, and this shrinks the caller's list.
		// For example, [a,b,c] over four rows gives a, b, then c (the list is now down to one
		// value), then c again. An empty list gives "". Keys that are not columns are ignored.
		HashMap<String, String> map = format(row);
		for (EditValue item : editvalues) {
			if (map.containsKey(item.key)) {
				if (item.values.size() == 1) {
					map.put(item.key, item.values.get(0));
				}else {
					String value = "";
					if (item.values.size()>0) {
						value = item.values.remove(0);
					}
					map.put(item.key, value);
				}
			}
		}
		return format(map);
	}

	/**
	 * 
	 * 根据键值对删除相关数据
	 * 
	 * @param isFuzzy
	 * @param sValues
	 * @return
	 */
	public OperateMessage delete(boolean isFuzzy, SearchValue... sValues) {
		// Writes back the header and every line that does not match, and counts the dropped lines
		// as deleted records.
		OperateMessage result = new OperateMessage();

		if (colm == null) {
			result.result = false;
			result.mssage = "没有获取到" + this.txtName + "文件的字段部分，请检查该文件格式是否符合DataOperate规范!";
			return result;
		}

		File file = new File(this.txtName);

		StringBuffer buffer = new StringBuffer();
		
		BufferedReader br = null;
		FileReader fr = null;
		FileWriter fw = null;
		int count = 0;

		try {

			String line;
			fr = new FileReader(file);

			br = new BufferedReader(fr);
			// 第一行表头原样保留
			line = br.readLine();
			buffer.append(line + "\r\n");
			while (br.ready()) {
				line = br.readLine();
				if (!validate(sValues, line, isFuzzy)) {
					buffer.append(line + "\r\n");

				} else {
					count++;
				}
			}
			// As in edit, the file is truncated only after every line has been read into the
			// buffer.
			fw = new FileWriter(file);
			fw.write(buffer.toString());

		} catch (Exception e) {
			result.result = false;
			result.mssage = "文件操作失败！";
			return result;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fr != null) {
					fr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fw!=null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (br!=null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		result.result = true;
		result.mssage = "删除了"+count+"条记录！";
		
		return result;
	}

	/**
	 * 
	 * 验证一行字符串是否满足键值对的搜索规则
	 * 
	 * @param isFuzzy
	 * @param sValues
	 * @param line
	 * @return
	 */
	private boolean validate(SearchValue[] sValues, String line,
			boolean... isFuzzy) {
		// Every criterion must hold, so the criteria are combined with AND, and a key that is not
		// a column fails the line. For example, with columns id,name and the line "1;Tom", name=o
		// matches when fuzzy but fails when exact.
		HashMap<String, String> item = format(line);
		boolean result = true;
		for (SearchValue sValue : sValues) {
			if (item.containsKey(sValue.getKey())) {
				String aimValue = item.get(sValue.getKey());
				// Only the first flag is read; every caller here passes exactly one.
				if (isFuzzy[0]) {
					if (aimValue.indexOf(sValue.getValue()) == -1) {
						result = false;
					}
				} else {
					if (!aimValue.equals(sValue.getValue())) {
						result = false;
					}
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 
	 * 向数据文件插入一组hash map
	 * 
	 * @param data
	 * @return
	 */
	public OperateMessage insert(List<HashMap<String, String>> data) {

		// Appends rows without touching the header, so the maps must use the column names already
		// loaded into colm.
		OperateMessage result = new OperateMessage();

		if (colm == null) {
			result.result = false;
			result.mssage = "没有获取到" + this.txtName + "文件的字段部分，请检查该文件格式是否符合DataOperate规范!";
			return result;
		}

		File file = new File(this.txtName);

		FileWriter fw = null;

		try {

			// The true argument opens the file in append mode, so existing rows stay in place.
			fw = new FileWriter(file, true);

			for (HashMap<String, String> item : data) {
				String info = format(item);
				fw.write(info + "\r\n");
			}

			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
			result.result = false;
			result.mssage = "文件操作失败！";
			return result;
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		result.result = true;
		result.mssage = "新增" + data.size() + "条数据成功!";
		return result;
	}
	
	/***
	 * 
	 * 将一行数据转成键值对
	 * 
	 * @param item
	 * @return
	 */
	private HashMap<String, String> format(String item) {
		// Fields that are missing at the end become "", and extra fields beyond colm are ignored.
		// String.split drops trailing empty strings, so "1;;" yields one piece; with columns
		// id,name,age this still gives name="" and age="".
		HashMap<String, String> info = new HashMap<String, String>();
		String[] strs = item.split(dex);
		for (int i = 0; i < colm.length; i++) {
			String value = "";
			if (strs.length > i) {
				value = strs[i];
			}
			info.put(colm[i], value);
		}
		return info;
	}

	/**
	 * 
	 * 将一条键值对的数据自动往文件格式所规范的格式转成一行文件数据
	 * 
	 * @param item
	 * @return
	 */
	private String format(HashMap<String, String> item) {
		String info = "";
		// Keys missing from item give empty fields: columns a,b,c with {a=1,c=3} give "1;;3" for ";". The
		// last field has no trailing separator.
		for (int i = 0; i < colm.length; i++) {
			if (i != colm.length - 1) {
				if (item.containsKey(colm[i])) {
					info += item.get(colm[i]) + dex;
				} else {
					info += dex;
				}
			} else {
				if (item.containsKey(colm[i])) {
					info += item.get(colm[i]);
				}
			}
		}
		return info;
	}

}
