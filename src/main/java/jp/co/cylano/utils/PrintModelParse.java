/*
 * Reads an XML print template from the app's file directory and drives a regoPrinter to print it,
 * filling ${key} placeholders from paramMap. read() starts a page and checks printer status, then
 * pull-parses the file into a list of TagertEntity nodes (text, space, opencash, and prolist with
 * child nodes). On each closing print tag it walks that list to print it, then clears the list. A
 * prolist's rows come from getProducts, which stores them in the shared productList field that
 * getListText reads while printing. The activity field is used for the template path and for error
 * toasts, and the constructor does not set it.
 */
package jp.co.cylano.utils;

import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.utils.TagertEntity.TagertType;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import rego.PrintLib.printLibException;
import rego.PrintLib.regoPrinter;

public class PrintModelParse {
	/**
	 * Row maps of the current product list, keyed by column name; written by getProducts and
	 * reassigned from the PROLIST node at print time.
	 */
	private List<HashMap<String, String>> productList;
	/**
	 * True between a prolist start and end tag, so that text, space and opencash nodes go into the
	 * prolist's child list instead of the top-level list.
	 */
	private boolean isProductList = false;
	/**
	 * Nodes collected since the last closing print tag; cleared at the start of read() and after
	 * each print block.
	 */
	private LinkedList<TagertEntity> tagertList = new LinkedList<TagertEntity>();
	private HashMap<String, String> paramMap;

	private String modelName;
	private int iObjectCode;
	private regoPrinter mobileprint;
	/**
	 * Maximum character width of the first cell in a list row; longer text wraps onto extra lines.
	 * The field is static and not final, so every instance shares it.
	 */
	static int split = 6;
	public ActivityDataMethodImpl activity;

	/**
	 * 初始化模板文件解析类，使用XMLPULL解析文件
	 * */
	public PrintModelParse(regoPrinter mobileprint, String modelName,
			int iObjectCode, HashMap<String, String> paramMap) {
		this.mobileprint = mobileprint;
		this.modelName = modelName;
		this.iObjectCode = iObjectCode;
		this.paramMap = paramMap;
	}

	/*
	 * 开始解析文件
	 * */
	public int read() throws printLibException {
		/* 解析文件之前先查询打印机状态，只有页面开始成功且状态正常时才打印 */
		boolean bConditionFlag = true;
		// Parsing and printing happen only if the page start succeeds and the status query returns
		// 0; otherwise nothing is read and the status code is returned.
		boolean bret = mobileprint.CON_PageStart(iObjectCode, 576, 1);
		int ret = mobileprint.ASCII_QueryPrinterStatus(iObjectCode);
		bConditionFlag = bret && (ret == 0);

		if (bConditionFlag) {
			mobileprint.ASCII_Reset(iObjectCode);
			tagertList.clear();
			FileReader reader = null;
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				// The template path is the directory returned by Tools for this activity with
				// modelName appended.
				reader = new FileReader(new File(
						Tools.getToolsInstall().getFilePath(1, activity) + modelName));
				parser.setInput(reader);
				// Each pull event is handled and then the parser advances with next() at the
				// bottom of the loop.
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						String tag = parser.getName();

						if (tag.equalsIgnoreCase("text")) {
							/*
							 * 添加文本 <text x="3,27" big="true"
							 * bold="false">价钱,${fld1}</text>
							 */
							String x = parser.getAttributeValue(null, "x");
							// A missing big or bold attribute parses as false; the text body
							// arrives later as a separate TEXT event.
							boolean big = Boolean.parseBoolean(parser
									.getAttributeValue(null, "big"));

							boolean bold = Boolean.parseBoolean(parser
									.getAttributeValue(null, "bold"));

							TagertEntity text = new TagertEntity(
									TagertType.TEXT);
							text.getTag_attr().put("x", x);
							text.getTag_attr().put("big", big);
							text.getTag_attr().put("bold", bold);
							// While in a list, the last top-level node is always the open prolist,
							// because nothing else is added at top level until its end tag.
							if (isProductList) {
								tagertList.getLast().getChildList()
										.addLast(text);

							} else {
								tagertList.addLast(text);
							}

						} else if (tag.equalsIgnoreCase("space")) {
							/* 添加空格 */
							TagertEntity space = new TagertEntity(
									TagertType.SPACE);
							if (isProductList) {
								tagertList.getLast().getChildList()
										.addLast(space);
							} else {
								tagertList.addLast(space);
							}

						} else if (tag.equalsIgnoreCase("opencash")) {
							/* 添加打开钱柜 */
							TagertEntity opencash = new TagertEntity(
									TagertType.OPENCASH);
							if (isProductList) {
								tagertList.getLast().getChildList()
										.addLast(opencash);
							} else {
								tagertList.addLast(opencash);
							}

						} else if (tag.equalsIgnoreCase("print")) {
							String localChar = "";

							if (localChar.equals("gb2312")) {
							}

						} else if (tag.equalsIgnoreCase("prolist")) {
							/*
							 * 添加商品列表，param属性为paramMap中列表字符串的键
							 */
							String param = parser.getAttributeValue(null,
									"param");
							// The param attribute names a key in paramMap whose value is parsed
							// into rows at once; if the key is absent, getProducts returns null
							// and the list prints no rows.
							TagertEntity list = new TagertEntity(
									TagertType.PROLIST);
							list.getTag_attr().put("param", param);
							tagertList.addLast(list);
							String listParma = paramMap.get(param);
							productList = getProducts(listParma);
							list.getTag_attr().put("products", productList);
							isProductList = true;

						}

					} else if (parser.getEventType() == XmlPullParser.TEXT) {
						String content = parser.getText();

						// Whitespace-only text between tags is skipped.
						if (content != null && !content.trim().equals("")) {

							// Content attaches only to the node just created by a text tag, either
							// the prolist's last child or the last top-level node; text that
							// follows any other node is dropped.
							if (isProductList) {
								if (tagertList.getLast().getTag_type() == TagertType.PROLIST) {
									TagertEntity text = tagertList.getLast();
									if (text.getChildList().size() > 0
											&& text.getChildList().getLast()
													.getTag_type() == TagertType.TEXT) {
										text.getChildList().getLast()
												.setTag_text(content);
									}
								}
							} else {
								if (tagertList.getLast().getTag_type() == TagertType.TEXT) {
									tagertList.getLast().setTag_text(content);
								}
							}

						}

					} else if (parser.getEventType() == XmlPullParser.END_TAG) {

						String tag = parser.getName();
						if (tag.equalsIgnoreCase("prolist")) {
							isProductList = false;
						} else if (tag.equalsIgnoreCase("print")) {
							/* 打印模块 */
							for (TagertEntity entity : tagertList) {
								switch (entity.getTag_type()) {
								case TEXT:
									printText(entity, false, 0, 0);
									break;
								case SPACE:
									printSpace(entity);
									break;
								case OPENCASH:
									printOpencash();
									break;
								case PROLIST:
									productList = (List<HashMap<String, String>>) entity
											.getTag_attr().get("products");
									// Every child of the prolist is printed once per row; num is
									// the child's 1-based position, and printText wraps only the
									// child with num 1.
									for (int i = 0; productList != null && i < productList.size(); i++) {
										int num = 0;
										for (TagertEntity e : entity
												.getChildList()) {
											num++;
											switch (e.getTag_type()) {
											case TEXT:
												printText(e, true, i, num);
												break;
											case SPACE:
												printSpace(e);
												break;
											case OPENCASH:
												printOpencash();
												break;

											default:
												break;
											}
										}
									}
									break;

								default:
									break;
								}
							}
							tagertList.clear();
						}

					}
					parser.next();
				}
			} catch (FileNotFoundException e) {
				activity.handler
						.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										activity,
										activity.getString(
												R.string.print_info_modelfile_noexsit,
												modelName), Toast.LENGTH_LONG)
										.show();
							}
						});
			} catch (XmlPullParserException e) {
				activity.handler
						.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										activity,
										activity.getString(R.string.print_info_modelfile_parseerror),
										Toast.LENGTH_LONG).show();
							}
						});
			} catch (IOException e) {
				activity.handler
						.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										activity,
										activity.getString(R.string.print_info_modelfile_readerror),
										Toast.LENGTH_LONG).show();
							}
						});
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}

			// After parsing, including after a caught error, eight line feeds are sent before the
			// printer is reset and the page is ended.
			mobileprint.ASCII_PrintCRLF(iObjectCode, 8);
			mobileprint.ASCII_Reset(iObjectCode);				
			mobileprint.CON_PageEnd(iObjectCode, false);
		}
		// Returns the status query result, not whether the template printed.
		return ret;
	}

	/*
	 * 打印文本
	 */
	public void printText(TagertEntity tag, boolean isList, int row, int num)
			throws printLibException {
		byte[] tagertX = null;
		// The x attribute is a comma-separated list of tab stops, for example "3,27" gives {3,
		// 27}. Values of 1 or less, and values that fail Byte.parseByte (above 127 or not
		// numeric), are dropped, so "1,20" gives {20}.
		String x = (String) tag.getTag_attr().get("x");
		String[] tags = { x };
		if (x.indexOf(",") != -1) {
			tags = x.split(",");
		}
		LinkedList<Byte> listByte = new LinkedList<Byte>();
		for (int i = 0; i < tags.length; i++) {
			try {
				byte xchar = Byte.parseByte(tags[i]);
				if (xchar > 1) {
					listByte.add(xchar);
				}
			} catch (Exception e) {

			}
		}
		tagertX = new byte[listByte.size()];
		for (int i = 0; i < listByte.size(); i++) {
			tagertX[i] = listByte.get(i);
		}

		// 按逗号分割文本
		ArrayList<String> data = new ArrayList<String>();
		final String text = tag.getTag_text();

		// When the text has no comma but there is at least one tab stop, an empty first cell is
		// added, so the lone value becomes the second cell. Example: "${total}" with x="30" gives
		// ["", value].
		if (text.indexOf(",") == -1 && !(tagertX.length == 0)) {
			data.add("");
		}
		// Cells are split on commas. List rows fill ${key} from the row map and other text fills
		// it from paramMap, so "价钱,${fld1}" gives ["价钱", the value of fld1].
		String[] datas = text.split(",");
		for (String d : datas) {
			if (isList) {
				data.add(formatProductString(row, d));
			} else {
				data.add(formatText(d));
			}
		}

		String restData = "";
		// Only the first child of a list row wraps, and only when its first cell is longer than
		// split. Example: "ABCDEFGHIJKLMNO" prints "ABCDEF", and "GHIJKLMNO" is kept for the
		// following lines.
		if (isList && data.get(0).length()> split  && num == 1) {
			String str = data.get(0);
			data.set(0,str.substring(0, split));
			restData = str.substring(split,str.length());
		}
		boolean big = (Boolean) tag.getTag_attr().get("big");
		boolean bold = (Boolean) tag.getTag_attr().get("bold");

		mobileprint.ASCII_SetLineSpace(iObjectCode, 30);// 设置行间距
		mobileprint.ASCII_FormatString(iObjectCode, big, big, bold, false, false);
		
		try {
			mobileprint.ASCII_SendTabString(iObjectCode, tagertX, data, "gb2312");
		} catch (NullPointerException nul) {
			activity.handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							activity,
							activity.getString(
									R.string.print_info_modelfile_formaterror,
									data), Toast.LENGTH_LONG).show();
				}
			});
		}

		
		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
		// 列表中第一列的单元格如果太长，则把剩余内容分成多行打印
		if (!isList || restData.equals("") || !(num ==1)) {
			return;
		}
		// restData判断是否有第二行的必要
		String datap = "";
		String tempStr = null;
		// The remainder is printed split characters at a time, each chunk as its own line with an
		// empty second cell at the first tab stop. Example: "GHIJKLMNO" prints "GHIJKL", then
		// "MNO", where tempStr becomes null and the loop ends.
		do {

			if (restData.length() > split) {
				tempStr = restData.substring(split, restData.length());
				datap = restData.substring(0, split);
				restData = tempStr;
			} else {
				datap = restData;
				tempStr = null;
			}

			ArrayList<String> data1 = new ArrayList<String>();
			data1.add(datap);
			data1.add("");

			byte[] tagertX1 = null;
			byte rbyte[] = new byte[] { tagertX[0] };
			tagertX1 = rbyte;

			mobileprint.ASCII_SetLineSpace(iObjectCode, 30);// 设置行间距
			mobileprint.ASCII_FormatString(iObjectCode, big, big, bold, false, false);
			mobileprint.ASCII_SendTabString(iObjectCode, tagertX1, data1, "gb2312");
			mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
			if (tempStr == null) {
				break;
			}
		} while (true);

	}

	/*
	 * 打印空格
	 */
	public void printSpace(TagertEntity tag) throws printLibException {
		// A space node prints one blank line; its attributes are not read.
		mobileprint.ASCII_PrintCRLF(iObjectCode, 1);
	}

	/*
	 * 开现金钱柜
	 */
	public void printOpencash() throws printLibException {
		mobileprint.ASCII_CashDraw(iObjectCode);
	}

	/*
	 * 是否是数字
	 */
	public boolean isNum(String str)

	{
		if (str == null) {
			return false;
		}
		// Matches one or more digits or dots, so "12.5" and also "1.2.3" pass, while an empty
		// string fails.
		Pattern pattern = Pattern.compile("[\\d.]+");
		return pattern.matcher(str).matches();
	}

	/*
	 * 对文本字符串进行处理
	 */
	public String formatText(String str) {
		// Each ${key} has its key trimmed, so "${ name }" looks up "name". quoteReplacement makes
		// any $ or \ in the value print literally.
		Pattern p = Pattern.compile("\\$\\{[^\\}]+\\}");
		Matcher matcher = p.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String key = matcher.group();
			key = key.substring(2, key.length() - 1);
			key = key.trim();
			// A key absent from paramMap prints as the text "null".
			String fillStr = "" + paramMap.get(key);

			matcher.appendReplacement(sb, Matcher.quoteReplacement(fillStr));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/*
	 * 对数组里面的字符串数组进行处理
	 */
	public String formatProductString(int row, String str) {
		// Same substitution as formatText, but values come from row number row of productList
		// through getListText.
		Pattern p = Pattern.compile("\\$\\{[^\\}]+\\}");
		Matcher matcher = p.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String key = matcher.group();

			key = key.substring(2, key.length() - 1);
			key = key.trim();
			String fillStr = getListText(row, key);
			matcher.appendReplacement(sb, Matcher.quoteReplacement(fillStr));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 获取list表格
	 * 
	 * @param row
	 * @param name
	 */
	public String getListText(int row, String name) {
		if (productList != null) {
			String value = "";
			try {
				// A row index outside the list throws and yields an empty string; a key missing
				// from the row's map yields null.
				value = productList.get(row).get(name);

			} catch (Exception e) {
				return "";
			}
			return value;
		} else {
			return "";
		}

	}

	/**
	 * 按照相应的参数规则解析字符串，返回相应的List对象
	 * 
	 * @param str
	 *            规则字符串
	 */
	public List<HashMap<String, String>> getProducts(String str) {
		// Input has the form {[col1][col2]}{[v1][v2]}...: the first brace group names the columns
		// and each later group is one row. Example: "{[name][price]}{[apple][100]}{[pear]}" gives
		// {name=apple, price=100} and {name=pear, price=""}.
		if (str == null) {
			return null;
		}

		LinkedList<String> list = new LinkedList<String>();
		Pattern p = Pattern.compile("\\{[^\\}]+\\}");
		Matcher matcher = p.matcher(str);
		while (matcher.find()) {
			String key = matcher.group();
			key = key.substring(1, key.length() - 1);
			key = key.trim();

			String fillStr = "";

			// The matched group is removed and the scan restarts, so each pass takes the first
			// remaining group; a group ends at its first }.
			str = matcher.replaceFirst(fillStr);
			matcher = p.matcher(str);

			list.add(key);

		}
		// Returns null for input with no brace group; a lone header group gives an empty list.
		if (list.isEmpty()) {
			return null;
		}
		List<String> prolist = formatProductString(list.get(0));

		this.productList = new LinkedList<HashMap<String, String>>();

		for (int i = 1; i < list.size(); i++) {
			List<String> detaillist = formatProductString(list.get(i));
			HashMap<String, String> map = new HashMap<String, String>();
			// Missing trailing values become empty strings, and values beyond the column count are
			// ignored.
			for (int e = 0; e < prolist.size(); e++) {

				String value = "";
				if (detaillist.size() > e) {
					value = detaillist.get(e);
				}
				map.put(prolist.get(e), value);
			}
			// The rows also replace the productList field as a side effect, not only the returned
			// value.
			productList.add(map);
		}

		return productList;

	}

	/**
	 * 解析参数列表，返回字符串数组
	 * 
	 * @param str
	 */
	public List<String> formatProductString(String str) {
		LinkedList<String> pro = new LinkedList<String>();
		// Takes each [item] in order, trimmed. Empty brackets "[]" do not match and are skipped,
		// which shifts later values left, while "[ ]" yields an empty string.
		Pattern p = Pattern.compile("\\[[^\\]]+\\]");
		Matcher matcher = p.matcher(str);
		while (matcher.find()) {
			String key = matcher.group();
			key = key.substring(1, key.length() - 1);
			key = key.trim();

			String fillStr = "";
			str = matcher.replaceFirst(fillStr);
			matcher = p.matcher(str);
			pro.add(key);

		}
		return pro;
	}
}
