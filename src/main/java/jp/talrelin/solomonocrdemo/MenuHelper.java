/*
 * Static helpers shared by the demo's menu screens. They turn SDK menu objects into string arrays
 * for spinners, and map characters between their stored and displayed forms. They also read, copy
 * and number files, and provide a list adapter that shows an array of MenuFactory.IMenu items as
 * rows of a title and a spinner. ItemSelectedListener writes each spinner choice back into its
 * menu through setIndex, so the menu objects hold the user's choices for a screen to read back
 * later.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import jp.talrelin.solomon.sdk.SolomonMenuGeneric;
import jp.talrelin.solomon.sdk.SolomonMenuGroup;
import jp.talrelin.solomon.sdk.SolomonMenuRows;

public final class MenuHelper
{
	/**
	 * Key strings shared by the demo's screens; TAG_SOLOMON_MENU_EXPIRATION, for one, names the
	 * Intent extra that carries a serialized SolomonMenuExpiration both into and out of the
	 * expiration screen.
	 */
	public static final String TAG_SOLOMON_MENU_GENERIC = "solomon_menu_generic";
	public static final String TAG_SOLOMON_MENU_IMAGE = "solomon_menu_image";
	public static final String TAG_SOLOMON_MENU_EXPIRATION = "solomon_menu_expiration";
	public static final String TAG_SOLOMON_MENU_ROWS = "solomon_menu_rows";
	public static final String TAG_SOLOMON_MENU_GROUP = "solomon_menu_group";

	public static final String TAG_FILE_NAME = "file_name";

	public static final String TAG_ILLUMINATION = "enabled_illumination";
	public static final String TAG_AIMER = "enabled_aimer";
	public static final String TAG_BUZZER = "buzzer";
	public static final String TAG_BUZZER_VOLUME = "buzzer_volume";

	public static final String TAG_ACTIVE_DECODER = "active_decoder";
	public static final String TAG_2DCODE_COMMAND = "2Dcode_command";
	public static final String TAG_DECODE_VIEW_MODE = "decode_view_mode";

	public static final String TAG_OCR_FORMAT_EDIT = "ocr_format_edit";
	public static final String TAG_OCR_FORMAT_COUNT_MAX = "ocr_format_count_max";
	public static final String TAG_OCR_FORMAT_BUILD_NEWLINE = "ocr_fomat_build_is_enabled_newline";
	public static final String TAG_OCR_FORMAT_BUILD_FORMAT = "ocr_format_build_format";
	public static final String TAG_OCR_FORMAT_GROUP_NAMES = "ocr_format_group_names";
	public static final String TAG_OCR_GROUP_BUILD_NAME = "ocr_group_build_name";
	public static final String TAG_OCR_GROUP_BUILD_CHARS = "ocr_group_build_chars";
	
	public static final String TAG_VERIFY_LICENSE = "is_verified_license";
	
	public static final String TAG_SCAN_READ_MODE = "scan_read_mode";

	/**
	 * Builds one display string per format, using each format object's toString, in index order
	 * from 0 to formatCount() - 1; a count of zero gives an empty array.
	 */
	public static String[] getFormats(final SolomonMenuGeneric sm)
	{
		int count = sm.formatCount();
		String[] formats = new String[count];
		for (int i = 0; i < count; i++) {
			formats[i] = sm.getFormat(i).toString();
		}
		return formats;
	}

	public static String[] getFormatChars()
	{
		// A new array is built on each call, so a caller may change it freely; the last entry is
		// the same full-width yen sign that toVisualized puts in place of a backslash.
		String[] formatChars = {
				"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
				"<", ">", "*", "+", "#", "(", ")", "/", "￥"
		};
		return formatChars;
	}

	/**
	 * Maps each element through toVisualized(String); a null array gives null instead of an
	 * exception.
	 */
	public static String[] toVisualized(final String[] s)
	{
		if (s == null) {
			return null;
		}
		String[] visualized = new String[s.length];
		for (int i = 0; i < s.length; i++) {
			visualized[i] = toVisualized(s[i]);
		}
		return visualized;
	}

	/**
	 * Converts character by character, so the three characters backslash, space, A become "￥□A";
	 * an empty string gives an empty string.
	 */
	public static String toVisualized(final String s)
	{
		final int len = s.length();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < len; i++) {
			final char c = s.charAt(i);
			builder.append(toVisualized(c));
		}
		return builder.toString();
	}

	/**
	 * Only backslash and space are replaced, by "￥" and "□"; every other character comes back as
	 * itself.
	 */
	public static String toVisualized(final char c)
	{
		String result = null;
		switch (c) {
		case '\\':
			result = "￥";
			break;
		case ' ':
			result = "□";
			break;
		default:
			result = String.valueOf(c);
			break;
		}
		return result;
	}

	/**
	 * Maps each element through fromVisualized(String); a null array gives null.
	 */
	public static String[] fromVisualized(final String[] s)
	{
		if (s == null) {
			return null;
		}
		String[] visualized = new String[s.length];
		for (int i = 0; i < s.length; i++) {
			visualized[i] = fromVisualized(s[i]);
		}
		return visualized;
	}

	/**
	 * Only a string that is exactly "￥" turns back into a backslash; longer strings and "□" pass
	 * through unchanged, so this reverses toVisualized for single format characters such as those
	 * from getFormatChars.
	 */
	public static String fromVisualized(final String s)
	{
		String result = null;
		if (s.equals("￥")) {
			result = "\\";
		}
		else {
			result = s;
		}
		return result;
	}

	/**
	 * Same as the SolomonMenuGeneric overload, but reads a SolomonMenuRows menu.
	 */
	public static String[] getFormats(final SolomonMenuRows sm)
	{
		int count = sm.formatCount();
		String[] formats = new String[count];
		for (int i = 0; i < count; i++) {
			formats[i] = sm.getFormat(i).toString();
		}
		return formats;
	}

	/**
	 * Group names in index order, one per groupCount(); an empty array when there are none.
	 */
	public static String[] getGroupNames(final SolomonMenuGroup sm)
	{
		int count = sm.groupCount();
		String[] groupNames = new String[count];
		for (int i = 0; i < count; i++) {
			groupNames[i] = sm.groupName(i);
		}
		return groupNames;
	}

	/**
	 * Reads the file as UTF-8, line by line, and appends the system line separator after every
	 * line, including the last. Line endings therefore come out in platform form, and an empty
	 * file gives an empty string.
	 */
	public static String convertToString(final File file) throws IOException
	{
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line = reader.readLine();
			while (line != null) {
				builder.append(line + System.getProperty("line.separator"));
				line = reader.readLine();
			}
		}
		finally {
			// Closing in finally releases the file even when readLine throws; closing the
			// BufferedReader also closes the wrapped stream.
			reader.close();
		}
		return builder.toString();
	}

	/**
	 * The text is written back with the default charset.
	 */
	public static void copy(final String fileNameFrom, final String fileNameTo) throws MalformedURLException, URISyntaxException, IOException
	{
		FileWriter writer = null;
		try {
			// The source is read as UTF-8 through convertToString, so line breaks in the copy are
			// the platform separator.
			File file1 = new File(fileNameFrom);
			String text = MenuHelper.convertToString(file1);
			// FileWriter replaces any existing contents of the destination. It is created only
			// after the read succeeds, so a failed read leaves the destination untouched.
			writer = new FileWriter(fileNameTo);
			writer.write(text);
		}
		finally {
			// writer is still null if reading or opening failed, hence the check before close.
			if (writer != null) {
				writer.close();
			}
		}
	}
	
	/**
	 * Any failure is printed and reported as false, not thrown.
	 */
	public static boolean existsFile(final String fileName)
	{
		boolean isExists = false;
		try {
			File file = new File(fileName);
			isExists = file.exists();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return isExists;
	}

	public static void save(final Bitmap bitmap, final String path, final String fileName, final Bitmap.CompressFormat format, final int quality) throws FileNotFoundException, IOException
	{
		// FileOutputStream cannot create missing directories, so path must already exist;
		// fileNameWithIndex creates it and picks a free name.
		File file = new File(path, fileName);
		FileOutputStream os = new FileOutputStream(file);
		// quality is handed to Bitmap.compress, which takes 0 to 100.
		bitmap.compress(format, quality, os);
		os.close();
	}

	public static String fileNameWithIndex(final String path, final String filename, final String extension, final int start, final int end)
	{
		// mkdir creates only the last directory level; if a parent is missing, the directory is
		// not made here.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		// Tries indices from start to end inclusive and returns the first name that has no
		// existing file; for example, filename "scan", extension "png" and i = 7 give
		// "scan00007.png". The result has no path, null comes back when every index is taken or
		// start is greater than end, and numbers above 99999 print with more than five digits.
		for (int i = start; i <= end; i++) {
			final String result =  String.format("%s%05d.%s", filename, i, extension);
			if (!MenuHelper.existsFile(String.format("%s/%s", path, result))) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Shows one row per IMenu: a title and a spinner of the menu's strings, preselected at
	 * menu.index() and enabled only when the menu is selectable.
	 */
	public static class CustomAdapterForMenu extends BaseAdapter
	{
		private Activity mActivity;
		private MenuFactory.IMenu[] mMenus;

		public CustomAdapterForMenu(Activity activity, MenuFactory.IMenu[] menus) {
			mActivity = activity;
			mMenus = menus;
		}

		@Override
		public int getCount() {
			return mMenus.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows come straight from mMenus in getView, so no item object or id is supplied.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so each row
			// gets its own spinner and a listener bound to its own menu.
			View itemView = mActivity.getLayoutInflater().inflate(R.layout.menu_item, null);
			TextView textView = (TextView)itemView.findViewById(R.id.text_view_menu_item);
			Spinner spinner = (Spinner)itemView.findViewById(R.id.spinner_menu_item);

			MenuFactory.IMenu menu = mMenus[position];
			textView.setText(menu.title());

			ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(mActivity, R.layout.support_simple_spinner_dropdown_item, menu.getStringArray());
			spinner.setAdapter(adapterSpinner);
			// false selects without animation; the listener is attached only after this initial
			// selection.
			spinner.setSelection(menu.index(), false);
			spinner.setEnabled(menu.isSelectable());
			spinner.setOnItemSelectedListener(new ItemSelectedListener(mActivity, menu));

			return itemView;
		}
	}

	/**
	 * Stores each spinner choice in the menu it was built for.
	 */
	public static class ItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		private Context mContext;
		private MenuFactory.IMenu mMenu;

		public ItemSelectedListener(Context context, MenuFactory.IMenu menu) {
			mContext = context;
			mMenu = menu;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// A menu that is not selectable keeps its index. Otherwise a short toast shows the
			// chosen item's text, and the position becomes the menu's index, the state the owning
			// screen reads back.
			if (mMenu.isSelectable()) {
				Toast.makeText(mContext, String.format("「%s」が選択されました。", parent.getItemAtPosition(position).toString()), Toast.LENGTH_SHORT).show();
				mMenu.setIndex(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}
	
	/**
	 * True only for a string of exactly one character that Character.isDigit accepts, such as "7";
	 * null, "" and "12" all give false.
	 */
	public static boolean isDigit(final String value)
	{
		if (value == null) {
			return false;
		}
		if (1 != value.length()) {
			return false;
		}
		return Character.isDigit(value.charAt(0));
	}

	/**
	 * Same one-character rule with Character.isUpperCase, so "A" gives true while "a" and "AB"
	 * give false.
	 */
	public static boolean isUpper(final String value)
	{
		if (value == null) {
			return false;
		}
		if (1 != value.length()) {
			return false;
		}
		return Character.isUpperCase(value.charAt(0));
	}
}
