/*
 * Android input filter that decides per edit whether typed text is kept (null), replaced, or
 * dropped (""), reading the field's rules from the Input's getIe() settings. Checks run in order:
 * the Enter marker, pass-through mode, comma stripping for format 11, the keyboard ban for format
 * 7, excluded characters, a one-shot skip flag, the regex, then the length limit. Each rejection
 * plays the field's bad-hint sound and shows a dialog through the Input.
 */
package jp.co.cylano.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Input;

public class InputValueFilter implements InputFilter {

	private Input input;

	private Context context;

	public String regex;

	public int dialogId;

	private boolean all = false;

	private boolean noValidate;

	private boolean isScannerValue;

	/**
	 * Leaves input, context and regex null; filter reaches them only when all is false.
	 */
	public InputValueFilter(boolean all) {
		this.all = all;
	}

	public boolean isNoValidate() {
		return noValidate;
	}

	public void setNoValidate(boolean noValidate) {
		this.noValidate = noValidate;
	}

	public InputValueFilter(Context context, Input input, String regex,
			int dialogId) {
		this.regex = regex;
		this.dialogId = dialogId;
		this.context = context;
		this.input = input;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		/*
		 * source 入力される文字列, dest 変化前のオリジナルの文字列, dstart 変化前の開始位置,
		 * dend 変化前の終了位置
		 */

		if (source.equals(Input.ENTERSTR)) {
			return "";
		} else {
			if (all) {
				return source;
			}

			CharSequence sourceText = source;
			if (this.input.getIe().getFormat() == 11) {
				sourceText = source.toString().replace(",", "");
			}
			// Maximum field length; a length of zero or less falls back to 20.
			int lenNew = input.getIe().getLen() > 0 ? input.getIe().getLen()
					: 20;

			if (!sourceText.equals("")) {
				// フォーマット7の場合、キーボード入力を許可しない
				if (this.input.getIe().getFormat() == 7) {
					// 不正音を鳴らす
					input.hintSuggestion(input.getIe().getM_badHint(), false);
					input.showDialog(context.getResources().getString(
							R.string.input_no_keyboard));
					return "";
				}
			}

			// 除外文字のチェック
			try {
				// Exclude bytes are decoded with the application's encoding; only a value starting
				// with "#" is active, and every character after it is forbidden. The first
				// forbidden character found is stripped and the rest kept, e.g. "#-/" with input
				// "1-2" gives "12".
				String exclude = new String(this.input.getIe().getExclude(),
						GlobeApplication.getGlobe().getCode());
				if (!"".equals(exclude) && !sourceText.equals("")
						&& exclude.startsWith("#")) {
					String ems = exclude.substring(1);
					if (ems != null) {
						for (int i = 0; i < ems.length(); i++) {
							char m = ems.charAt(i);
							String s = String.valueOf(sourceText);
							if (s.contains(String.valueOf(m))) {
								input.hintSuggestion(input.getIe()
										.getM_badHint(), false);
								input.showDialog(context.getResources()
										.getString(R.string.input_exclude)
										+ " " + ems);
								return s.replace(String.valueOf(m), "");
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			Log.d("HywayLog", "noValidate:" + noValidate);

			// One-shot bypass: it clears itself, so only the next edit skips the regex and length
			// checks.
			if (noValidate) {
				noValidate = false;
				return sourceText;
			}

			String validateStr = sourceText.toString();

			// Deletions arrive with an empty source, and returning "" lets them remove text as
			// requested.
			if (sourceText.toString() == null
					|| "".equals(sourceText.toString())) {
				return "";
			}

			// For types 7 and 8 only the part before the last "." is matched, e.g. "12.5" is
			// checked as "12".
			if (validateStr.length() > 1
					&& validateStr.indexOf(".") != -1
					&& (this.input.getIe().getType() == 8 || this.input
					.getIe().getType() == 7)) {
				validateStr = validateStr.substring(0,
						validateStr.lastIndexOf("."));
			}
			Log.d("HywayLog", "validateStr:" + sourceText.toString());

			if (!regex.equals("") && validateStr.matches(regex)) {
				// Room left is the limit minus the text that stays outside the replaced span. E.g.
				// limit 5, dest "123" and inserting "456" at 0: myneed is 2, so only "45" is kept;
				// null accepts the whole insert when it fits.
				int myneed = lenNew - (dest.length() - (dend - dstart));
				if (myneed > 0) {
					if (myneed >= end - start)
						return null; // keep original
					else
						return sourceText.subSequence(Math.min(start, sourceText.length()),
								Math.min(start + myneed, sourceText.length()));
				} else {
					input.hintSuggestion(input.getIe().getM_badHint(), false);
					input.showDialog(context.getResources().getString(
							R.string.input_length_more)
							+ " " + lenNew);
					return "";
				}
			} else if (regex.equals("")) {
				int myneed = lenNew - (dest.length() - (dend - dstart));
				if (myneed > 0) {
					if (myneed >= end - start)
						return null; // keep original
					else
						return sourceText.subSequence(Math.min(start, sourceText.length()),
								Math.min(start + myneed, sourceText.length()));
				} else {
					input.hintSuggestion(input.getIe().getM_badHint(), false);
					input.showDialog(context.getResources().getString(
							R.string.input_length_more)
							+ " " + lenNew);
					return "";
				}
			} else {
				input.hintSuggestion(input.getIe().getM_badHint(), false);
				// dialogId is the string resource shown when the regex does not match.
				input.showDialog(context.getResources().getString(dialogId));
				return "";
			}
		}
	}

	public boolean isScannerValue() {
		return isScannerValue;
	}

	public void setScannerValue(boolean isScannerValue) {
		this.isScannerValue = isScannerValue;
	}
}
