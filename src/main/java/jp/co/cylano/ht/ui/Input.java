/*
 * Builds and runs one form text field described by an InputEntity. The constructor stores the
 * entity and calls buildView, which picks a layout (a plain field, or a field plus a scan, OCR,
 * date, file or signature button), then sizes, colours, aligns, filters and focuses the field.
 * Typing goes into input, which is this object unless buildView swaps in a child of an inflated
 * inputLayout; getView returns the view the screen should place. Pressing enter runs the
 * editor-action listener, which reformats the text, calls the script hooks and runs validation,
 * then clicks a linked button, submits, or moves focus down. onFocusChange keeps the activity's
 * current input and input mode in step and shows or hides the soft keyboard.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import jp.co.cylano.entity.HintEntity;
import jp.co.cylano.entity.InputEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.calendar.HTCalendar;
import jp.co.cylano.ht.custom.CustomEditText;
import jp.co.cylano.ht.script.JSInput;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.InputValueFilter;
import jp.co.cylano.utils.Logout;
import jp.co.cylano.utils.PaintBorderTool;
import jp.co.cylano.utils.ShowToastUtils;
import jp.talrelin.solomonocrdemo.OcrReadActivity;

/**
 * HT客户端输入框的实现类
 *
 */
public class Input extends CustomEditText implements View.OnFocusChangeListener, HtView, Comparable<HtView> {
	/**
	 * Decoded from the entity's exclude, max and min bytes at the start of each validation call.
	 * They are reset to null first, so a value whose decoding fails stays null rather than stale.
	 */
	String maxValue = null, minValue = null, exclude = null;
	/**
	 * 静止
	 */
	public final static int BAR_FORBIDEN = 1;
	/**
	 * isScanInput counts this as a scanner-fed value, which gets the scan-button layout and input
	 * mode 1.
	 */
	public final static int BAR_NORMAL = 2;
	/**
	 * 二维码（QR code）
	 */
	public final static int BAR_QR = 3;
	/**
	 * 外置rfid
	 */
	public final static int BAR_RFID = 4;
	/**
	 * OCR
	 */
	public final static int BAR_OCR = 7;
	/**
	 * nfc标签
	 */
	public final static int BAR_NFC = 6;
	/**
	 * 摄像头切换
	 */
	public final static int BAR_ADD_INPUT = 21;
	/**
	 * For this bar value, onFocusChange starts the activity's scanner as soon as the field gains
	 * focus, unless the focus came from the scan button, which starts scanning itself.
	 */
	public final static int BAR_FOCUS_SHOW = 23;

	/**
	 * 根据百分比录的颜色显示扫描的值
	 */
	public final static int BAR_COLOR = 8;
	/**
	 * 根据色彩录颜色显示扫描的值
	 */
	public final static int BAR_COLORBIT = 9;
	/**
	 * 资材用输入框
	 */
	public final static int BAR_FOR_ADAPTER = 12;
	public final static int BAR_VOHMIAK_SHOW = 31;

	/**
	 * 后半選択バーコード接続
	 */
	public final static int BAR_DEFINE_CONFIG = 16;
	/**
	 * 扫描过程结束后的字符串
	 */
	public final static String SCAN_CANCEL = "cancel";
	/**
	 * 全角数字和半角数字通用正则
	 */
	private static String NUMPUN = ".\\-";
	/**
	 * A single space, added inside each character class that includes it so that blanks pass those
	 * patterns.
	 */
	private static String NULLSTR = " ";
	private static String CHARPUN = "\\$\\-%+/*.~^(){}\\]\\[!/\\\\\"#&,:;<=>?@_`|\uffe5?";
	private static String NUMCHARPUN = "\\$\\-%+/*.~^(){}\\]\\[!/\\\\\"#&,:;<=>?@_`|\uffe5?";

	/**
	 * Each pattern is a character class followed by +$. With String.matches in isNum and
	 * validatiorChar the whole text must match, so one disallowed character anywhere fails and an
	 * empty string never matches. Example for ONLYNUMBIC: "-12.5" passes, "12a" fails on the
	 * letter.
	 */
	private static String ONLYNUMBIC = "[0-9" + NUMPUN + "]+$";
	private static String ONLYNUMBICNONUMPUN = "[0-9]+$";

	private static String NUMCHARACTERSEXPRESSION = "[A-Za-z0-9" + NUMCHARPUN + NULLSTR + "]+$";

	private static String NUMCHARACTERSJAPENEXPRESSION = "[A-Za-z0-9\uff10-\uff19\u0800-\u4e00\u4e00-\u9fbf\uff00-\uffef"
			+ CHARPUN + NUMCHARPUN + NULLSTR + "]+$";
	private static String NUMJAPENHALFEXPRESSION = "[0-9\uff10-\uff19\u0800-\u4e00\uff00-\uffef\u4e00-\u9fbf" + NUMPUN
			+ NULLSTR + "]+$";

	private static String CHARACTERSEXPRESSION = "[a-zA-Z" + CHARPUN + NULLSTR + "]+$";
	private static String JAPENEXPRESSION = "[\uff10-\uff19\u0800-\u4e00\u4e00-\u9fbf\uff00-\uffef" + NULLSTR + "]+$";
	private static String NUMJAPENEXPRESSION = "[0-9\uff10-\uff19\u0800-\u4e00\u4e00-\u9fbf\uff00-\uffef" + NUMPUN
			+ NULLSTR + "]+$";
	private static String CHARACTERSJAPENEXPRESSION = "[a-zA-Z\u0800-\u4e00\u4e00-\u9fbf\uff00-\uffef" + CHARPUN
			+ NULLSTR + "]+$";

	private static String HALFWIDTHJAPENEXPRESSION = "[\uff00-\uffef" + NULLSTR + "]+$";
	private static String NUMHALFWIDTHJAPENEXPRESSION = "[0-9^[\uff61-\uffef]\uff00-\uffef" + NUMPUN + NULLSTR + "]+$";

	private static String NUMCHARACTERSJAPENHALFEXPRESSION = "[A-Za-z0-9\uff10-\uff19\u0800-\u4e00\uff00-\uffef\u4e00-\u9fbf"
			+ NUMCHARPUN + NULLSTR + "]+$";
	private static String CHARACTERSJAPENHALFEXPRESSION = "[a-zA-Z\u0800-\u4e00\uff00-\uffef\u4e00-\u9fbf" + CHARPUN
			+ NULLSTR + "]+$";
	private static String JAPENHALFEXPRESSION = "[\u0800-\u4e00\uff00-\uffef\u4e00-\u9fbf" + NULLSTR + "]+$";
	private static String CHARACTERSHALFEXPRESSION = "[a-zA-Z\uff00-\uffef" + CHARPUN + NULLSTR + "]+$";
	private static String NUMCHARACTERHALFEXPRESSION = "[0-9A-Za-z\uff00-\uffef" + NUMCHARPUN + NULLSTR + "]+$";

	/**
	 * Date patterns chosen in validatiorDate by the entity's fmt value 1 to 8; any other value
	 * falls back to the first.
	 */
	private static final String DATE_FORMAT1 = "yyyyMMdd";
	private static final String DATE_FORMAT2 = "yyyy-MM-dd";
	private static final String DATE_FORMAT3 = "yyyy/MM/dd";
	private static final String DATE_FORMAT4 = "yyMMdd";// 取后两位
	private static final String DATE_FORMAT5 = "yy-MM-dd";
	private static final String DATE_FORMAT6 = "yy/MM/dd";
	private static final String DATE_FORMAT7 = "MMdd";
	private static final String DATE_FORMAT8 = "MM/dd";

	public static String ENTERSTR = "\n";

	/**
	 * Flipped on every OCR-button click so clicks alternate between opening and closing OCR in the
	 * activity.
	 */
	boolean isOpen = false;
	/**
	 * Source code from the last setText(value, from) call, matching From.getValue(). It stays -1
	 * until that overload is used, and isJumpValid reads it.
	 */
	private int from = -1;
	/**
	 * Handles enter, done and next from hardware keys or the soft keyboard. Returning true
	 * consumes the action, so the default focus move does not also run.
	 */
	public TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// With a key event only the ACTION_DOWN half counts, so one enter press is handled
			// once rather than on both down and up. Without an event (soft keyboard) the action id
			// alone decides.
			if (event != null ? event.getAction() == KeyEvent.ACTION_DOWN
					&& (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
					: (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)) {// 回车和完成都做一样的回应
				Logout.writeInputLog(Logout.INPUT_STATE_IN_PARAM, ie.getParam(true), input.getText().toString());
				// Format 11 shows grouped numbers. Commas are stripped, the digits are cut to 18
				// so they always fit a long, and the value is rewritten with the default locale's
				// grouping. For example, "1234567" becomes "1,234,567" in a locale that groups
				// with commas. Text that does not parse is left as typed.
				if (ie.getFormat() == 11) {
					String str = input.getText().toString();
					str = str.replace(",", "");
					if (!TextUtils.isEmpty(str)) {
						if (str.length() > 18) {
							str = str.substring(0, 18);
						}
						try {
							final long f = Long.parseLong(str);
							input.setText(formatString(f));
						} catch (Exception e) {
						}
					}
				}
				// isSetFocus blocks the automatic focus move in both branches below. isEditFinish,
				// set when the script's edit-finished callback returns false, blocks it only for a
				// field other than the activity's last input.
				boolean result = false;
				boolean isEditFinish = false;
				boolean isSetFocus = false;
				// The page flag is cleared before the callback, so only a focus change made during
				// this callback is seen afterwards.
				if (activity.jsExecution != null && activity.jsExecution.pageUtils != null) {
					activity.jsExecution.pageUtils.isSetFocus = false;
				}
				// pageUtils.isEditFinish is true only while the script callback runs. If the
				// script set focus, the action is consumed at once, before validation. When
				// jsInput is set, activity.jsExecution.pageUtils must exist, because it is used
				// here without the null check above.
				if (jsInput != null) {
					activity.jsExecution.pageUtils.isEditFinish = true;
					result = jsInput.onEditFinishedCallBack();
					activity.jsExecution.pageUtils.isEditFinish = false;
					if (activity.jsExecution.pageUtils.isSetFocus) {
						return true;
					} else {
						if (!result) {
							isEditFinish = true;
						} else {
							if (activity.jsExecution.pageUtils.isSetFocus) {
								isSetFocus = true;
							}
						}
					}
				}

				// A validation failure consumes the action so focus stays on the bad field.
				// Validation has already shown the message, fired the bad hint and, for most
				// checks, cleared the text.
				if (!validation(false, true)) {
					return true;
				}

				// Linked button 21 is clicked for non-empty text and button 22 for empty text, and
				// in both cases the action ends here. When a good hint is configured and hints are
				// on, the click is skipped but the action is still consumed.
				if (getFunc_21_button() != null && (!"".equals(input.getText().toString()))) {
					System.out.println("Input func 21 OK");
					if (ie.getM_goodHint() != null && executeAutoBadHint) {
					} else {
						getFunc_21_button().performClick();
					}
					return true;
				}
				if (getFunc_22_button() != null && "".equals(input.getText().toString())) {
					System.out.println("Input func 22 OK");
					if (ie.getM_goodHint() != null && executeAutoBadHint) {
					} else {
						getFunc_22_button().performClick();
					}
					return true;
				}
				// On the activity's last input with no submit button (func6Btn) or no auto-submit
				// URL, the action moves focus down. Otherwise it runs the button's script callback
				// or, with no script, requests the URL through getData with code 6.
				if (Input.this == activity.lastInput) {
					String url = activity.autoSubmitUrl;
					if (activity.func6Btn == null || url == null) {
						if (isSetFocus) {
							return true;
						} else {
							if (ie.getM_goodHint() != null && executeAutoBadHint) {
								return true;
							}
							((HTActivity) context)
									.directionKeyDown(((HTActivity) context).getCurrentFocus(), KeyEvent.KEYCODE_DPAD_DOWN);
							return true;
						}
					} else {
						Log.d("func6Onclick", "editFinish");
						if (activity.func6Btn.getJs_button() != null) {
							activity.func6Btn.getJs_button().clickCallBack();
						} else {
							if (context instanceof HTActivity) {
								// 防止连续点击
								if (ie.getM_goodHint() != null && executeAutoBadHint) {
									return true;
								}
								// A second submit within 200 ms of the recorded click time returns
								// false and does nothing; a time of 0 means no click has been
								// recorded yet. Example: with clicks at t and t + 150 ms, only the
								// first goes through.
								long time = ((GlobeApplication)activity.getApplication()).clickTime;
								long dif = System.currentTimeMillis() - time;
								if (time != 0 && dif < 200) {
									return false;
								}
								globe.clickTime = System.currentTimeMillis();
								((HTActivity) context).getData(url, 6);
								return  true;
							}
						}
					}
				} else {
					// For other fields, focus stays put when the script rejected the edit or moved
					// focus itself, or when a good hint is pending. Otherwise focus moves down as
					// if the down key were pressed.
					if (isEditFinish) {
					} else if (isSetFocus) {
						return true;
					} else {
						if (ie.getM_goodHint() != null && executeAutoBadHint) {
							return true;
						}
						((HTActivity) context)
								.directionKeyDown(((HTActivity) context).getCurrentFocus(), KeyEvent.KEYCODE_DPAD_DOWN);
						return true;
					}
				}
				// Reached after the script submit callback, or after a rejected script edit on the
				// last input. It is true only when one of the two script flags was set.
				return isEditFinish || isSetFocus;
			}
			return false;
		}
	};
	private BaseActivity activity;
	public GlobeApplication globe;
	/**
	 * Script binding. When set, edits, focus changes and edit-finished events are passed to it.
	 */
	public JSInput jsInput;
	private Button func_21_button;

	/**
	 * Eight ASCII '0'/'1' bytes derived from the entity format in buildView. It is null until
	 * buildView runs; setFilter and onFocusChange read it.
	 */
	private byte[] mFormat;
	/**
	 * False right after a programmatic setText. InputTextChange resets it on the next text change
	 * and skips the script edit callback for that change.
	 */
	private boolean isKeyBoardEdit = true;
	/**
	 * Pixel height of one row, computed in setSize after size-code scaling; getHeigth multiplies
	 * it by the entity's row count.
	 */
	private int heigth;
	private InputEntity ie;
	private String code;
	public Context context;
	private String codeType;

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	private String inputID;

	/**
	 * Set only by the layouts that contain them, so they stay null for a plain field; code that
	 * uses them checks for null first.
	 */
	private android.widget.Button scanButton, dateButton;
	private RelativeLayout inputLayout;

	/**
	 * The EditText that is actually edited. It starts as this object, and buildView replaces it
	 * with the content child of an inflated layout for button layouts. Styling and text go to
	 * input, while the visibility of this object and of inputLayout is set separately.
	 */
	public CustomEditText input;
	/**
	 * Starts as the platform default listener and is replaced by a signed-decimal
	 * DigitsKeyListener for the numeric formats.
	 */
	public KeyListener defaultKeyListener;
	/**
	 * True when the decoded param key starts with '#'. It is set once in the constructor and read
	 * through isCache.
	 */
	private boolean cache;

	/**
	 * The entity is stored before buildView because every build step reads it. Entity types equal
	 * to BAR_COLOR or BAR_OCR skip buildView here, which leaves input as this object and mFormat
	 * null. The context must be a BaseActivity whose application is a GlobeApplication, or the
	 * casts fail.
	 */
	public Input(Context context, InputEntity ie) {
		super(context);
		this.ie = ie;
		this.context = context;
		this.input = this;
		this.defaultKeyListener = this.getKeyListener();
		activity = (BaseActivity) context;
		globe = (GlobeApplication) activity.getApplication();
		if (ie.getType() != Input.BAR_COLOR && ie.getType() != Input.BAR_OCR) {
			buildView();
		}
		String key = null;
		try {
			// The param bytes are decoded with the application's charset. An unsupported charset
			// leaves key null, so cache stays false.
			key = new String(ie.getParam(true), globe.getCode());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (key != null && key.startsWith("#")) {
			cache = true;
		}
	}

	public boolean isExecuteAutoBadHint() {
		return executeAutoBadHint;
	}

	public void setExecuteAutoBadHint(boolean executeAutoBadHint) {
		this.executeAutoBadHint = executeAutoBadHint;
	}

	/**
	 * When false, hintSuggestion does nothing, and the editor-action listener no longer holds back
	 * clicks and focus moves for fields that have a good hint.
	 */
	boolean executeAutoBadHint = true;

	public android.widget.Button getScanButton() {
		return scanButton;
	}

	public void setScanButton(android.widget.Button scanButton) {
		this.scanButton = scanButton;
	}

	public RelativeLayout getInputLayout() {
		return inputLayout;
	}

	public void setInputLayout(RelativeLayout inputLayout) {
		this.inputLayout = inputLayout;
	}

	public android.widget.Button getDateButton() {
		return dateButton;
	}

	public void setDateButton(android.widget.Button dateButton) {
		this.dateButton = dateButton;
	}

	/**
	 * Must run once, with ie set, before the field is used. It fills input, inputLayout, mFormat
	 * and heigth, and also filter when validation is on, all of which later methods read.
	 */
	public void buildView() {
		this.code = globe.getCode();
		boolean isCameraButton = ((BaseActivity)context).startCameraButton;
		boolean isOcrButton = ((BaseActivity)context).startOcrButton;
		// Layouts are tried in order and the first match wins: an OCR field while the activity's
		// startOcrButton is false; a scan field that is not BAR_COLOR while startCameraButton is
		// false; BAR_COLORBIT with a date format; the BAR_COLOR file picker; type 11 signature.
		// Otherwise this object itself is the field.
		if (isOcrInput()&&!isOcrButton) {
			inputLayout = (RelativeLayout) inflate(context, R.layout.ocr_input, null);
			input = (CustomEditText) inputLayout.findViewById(R.id.content);
			scanButton = (android.widget.Button) inputLayout.findViewById(R.id.ocr_button);
			scanButton.setOnClickListener(new OcrButtonListener());
		} else if (isScanInput() && (ie.getType() != Input.BAR_COLOR) && !isCameraButton) {
			inputLayout = (RelativeLayout) inflate(context, R.layout.button_input, null);
			input = (CustomEditText) inputLayout.findViewById(R.id.content);
			scanButton = (android.widget.Button) inputLayout.findViewById(R.id.scan_button);
			scanButton.setOnClickListener(new ScanButtonListener());
		} else if ((ie.getType() == Input.BAR_COLORBIT) && ie.getFmt() != 0) {
			inputLayout = (RelativeLayout) inflate(context, R.layout.datebutton_input, null);
			input = (CustomEditText) inputLayout.findViewById(R.id.content);
			dateButton = (android.widget.Button) inputLayout.findViewById(R.id.date_button);
			dateButton.setOnClickListener(new DateButtonListener());
			// Date-button width is the entity width in columns, or len + 1 when width is unset,
			// times globe.getBitmap(). The general width step below sets it again.
			if (ie.getWidth() <= 0) {
				input.setWidth((int) (globe.getBitmap() * (ie.getLen() + 1)));
			} else {
				input.setWidth((int) (globe.getBitmap() * ie.getWidth()));
			}
		} else if (ie.getType() == Input.BAR_COLOR) {
			inputLayout = (RelativeLayout) inflate(context, R.layout.filecomponent, null);
			input = (CustomEditText) inputLayout.findViewById(R.id.fileSrc);
			scanButton = (android.widget.Button) inputLayout.findViewById(R.id.fileButton);
		} else if (ie.getType() == 11) {
			inputLayout = (RelativeLayout) inflate(context, R.layout.signaturebutton_input, null);
			input = (CustomEditText) inputLayout.findViewById(R.id.content);
			scanButton = (android.widget.Button) inputLayout.findViewById(R.id.signature_button);
		} else
			input.setPadding(5, 0, 5, 0);
		// Focus is cleared here; the auto-focus step near the end of this method decides whether
		// this field takes it.
		input.clearFocus();
		// Bits of the entity's focus value from DataUtils.get10To2. Index 2 equal to 0 selects all
		// text on focus, index 1 requests focus on screen refresh, and index 0 opens the soft
		// keyboard with it, as used below and in setDefaultValue.
		byte isFouce[] = DataUtils.get10To2(ie.getInputFocus(), 8);
		if (isFouce[2] == 0) {
			input.setSelectAllOnFocus(true);
		}
		input.setContext(context);
		input.setIe(ie);
		input.setTextColor(getFg("#000000"));
		input.setOnFocusChangeListener(this);
		input.setBackgroundDrawable(getBg(Color.parseColor("#ffffff")));// 默认背景颜色为白色
		// Width is in columns, and an unset width (0 or less) becomes len + 1. For example, len 10
		// with globe.getBitmap() of 12 gives 11 × 12 = 132 pixels. The column count is also passed
		// to setBgcolor to size a background image.
		byte width = ie.getWidth();
		if (width <= 0) {
			width = (byte) (ie.getLen() + 1);
			input.setWidth((int) (globe.getBitmap() * (ie.getLen() + 1)));
		} else {
			input.setWidth((int) (globe.getBitmap() * width));
		}
		// The row count comes from the entity height; 1 or less keeps the field on one line.
		if (ie.getHeight() <= 1) {
			input.setSingleLine(true);
		} else {
			input.setSingleLine(false);
		}
		this.setPadding(5, 0, 5, 0);
		input.setIncludeFontPadding(false);
		// Type 2 masks the text as a password.
		if (ie.getType() == 2) {
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Turns the format code into eight '0'/'1' characters. Codes under 128 have fewer than 8
		// digits and are padded with '0' on the right, so 11 ("1011") becomes "10110000" and
		// position 7 is always '0'. Codes of 128 and up, and negative codes, keep their last 8
		// binary digits reversed, so 128 becomes "00000001" and 129 becomes "10000001".
		// toBinaryString never returns an empty string, so mFormat is always set.
		String onlyNum = Integer.toBinaryString(ie.getFormat());

		if (onlyNum != null && !"".equals(onlyNum)) {
			if (onlyNum.length() < 8) {
				do {
					onlyNum = onlyNum + "0";
				} while (onlyNum.length() != 8);
			} else {
				onlyNum = onlyNum.substring(onlyNum.length() - 8);
				onlyNum = new StringBuffer(onlyNum).reverse().toString();
			}
			mFormat = onlyNum.getBytes();
		}

		// Formats 1 and 11 accept only digits, sign and decimal point from hardware keys, matching
		// the numeric filter set in setFilter.
		if ((ie.getFormat() == 1 || ie.getFormat() == 11) && attrValidateEnable) {
			defaultKeyListener = new DigitsKeyListener(true, true);
			input.setKeyListener(defaultKeyListener);
		}
		// Order matters here. setSize computes heigth and sets gravity START, then setPosition
		// overrides the gravity, and the minimum height and the background image size read heigth.
		setSize();
		setPosition();
		setTextBold();
		input.setMinimumHeight(heigth);
		setBgcolor(width);
		setFgcolor();
		// With changeVisible 2, a visible value of 1 hides the field; otherwise a value of 0 hides
		// it. This object and, for the button layouts, inputLayout are hidden with INVISIBLE, so
		// they keep their space on screen.
		if (globe.getChangeVisible() == 2) {// 可以改变可见性
			if (ie.getVisible() == 1) {
				this.setVisibility(View.INVISIBLE);
				if (isScanInput() || ie.getType() == Input.BAR_COLOR
						|| ie.getType() == 11) {
					if (!isCameraButton) {
						inputLayout.setVisibility(View.INVISIBLE);
					}
				}
				if (ie.getType() == Input.BAR_COLORBIT && ie.getFmt() != 0) {
					inputLayout.setVisibility(View.INVISIBLE);
				}
				if (isOcrInput() && !isOcrButton) {
					inputLayout.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if (ie.getVisible() == 0) {
				this.setVisibility(View.INVISIBLE);
				if (isScanInput() || ie.getType() == Input.BAR_COLOR
						|| ie.getType() == 11) {
					if (!isCameraButton) {
						inputLayout.setVisibility(View.INVISIBLE);
					}
				}
				if (ie.getType() == Input.BAR_COLORBIT && ie.getFmt() != 0) {
					inputLayout.setVisibility(View.INVISIBLE);
				}
				if (isOcrInput()&&!isOcrButton) {
					inputLayout.setVisibility(View.INVISIBLE);
				}

			}
		}
		input.setOnEditorActionListener(editorListener);
		// Filters and numeric key listeners are installed only when attribute validation is on.
		if (attrValidateEnable)
			setFilter();
		// Disabling uses the same inverted rule: with changeDisable 2 a value of 1 disables,
		// otherwise a value of 0 does. A disabled field loses focusability and its key listener,
		// is drawn grey with a dark border and light text, and its buttons stop taking clicks.
		if (globe.getChangeDisable() == 2) {// 改变属性可用
			if (ie.getDisable() == 1) {// 禁用
				input.setEnabled(false);
				input.setFocusableInTouchMode(false);
				input.setFocusable(false);
				input.setKeyListener(null);
				int fstart = Color.GRAY;
				int fcenter = Color.GRAY;
				GradientDrawable ff = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] { fstart, fcenter });
				ff.setCornerRadius(1);
				ff.setStroke(2, Color.parseColor("#555555"));
				input.setBackgroundDrawable(ff);
				input.setTextColor(Color.parseColor("#eeeeee"));
				if (scanButton != null) {
					scanButton.setClickable(false);
				}
				if (dateButton != null) {
					dateButton.setClickable(false);
				}
			}
		} else {
			if (ie.getDisable() == 0) {// 禁用
				input.setEnabled(false);
				input.setFocusableInTouchMode(false);
				input.setFocusable(false);
				input.setKeyListener(null);
				int fstart = Color.GRAY;
				int fcenter = Color.GRAY;
				GradientDrawable ff = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] { fstart, fcenter });
				ff.setCornerRadius(1);
				ff.setStroke(2, Color.parseColor("#555555"));
				input.setBackgroundDrawable(ff);
				input.setTextColor(Color.parseColor("#d0d0d0"));
				if (scanButton != null) {
					scanButton.setClickable(false);
				}
				if (dateButton != null) {
					dateButton.setClickable(false);
				}
			}
		}

		// A param starting with '=' names a key in globe.cacheData, and a cached value found there
		// prefills the field. This decode uses the platform default charset, unlike the
		// constructor. The text watcher is added after this step, so the prefill is not sent to
		// the script.
		String params = new String(ie.getParam(true));
		if (params.startsWith("=")) {
			params = params.substring(1);
			if (globe.cacheData.containsKey(params)) {
				params = globe.cacheData.get(params);
				input.setText(params);
			}
		}
		input.addTextChangedListener(new InputTextChange());
		// Asking the parent not to intercept keeps a scrolling container from taking the gesture
		// away from the field. Returning false keeps the normal EditText touch handling.
		input.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				input.getParent().requestDisallowInterceptTouchEvent(true);
				return false;

			}
		});
		// Sets initial focus for a field whose raw visible and disable values are not 1. Focus
		// values 2 and 3 take focus at once, and 3 also opens the soft keyboard for bar 1
		// (BAR_FORBIDEN) fields that are not format 7. Other focus values leave it to the focus
		// bits. The activity records this field as current and switches its input mode before
		// focus is requested.
		if ((ie.getVisible() != 1) && (ie.getDisable() != 1)) {
			if (ie.getInputFocus() == 2 || ie.getInputFocus() == 3) {
				// 输入框直接显示输入法或者强制回车
				if (ie.getInputFocus() == 3 && ie.getBar() == 1 && ie.getFormat() != 7) {
					activity.showInputMethod = true;
				} else {
					activity.showInputMethod = false;
				}
				activity.onfoucsInput = Input.this;
				// Input mode codes passed to the activity are 1 for a scanner field, 2 for RFID, 3
				// for OCR and 0 for any other. The same mapping is repeated in onFocusChange and
				// in the scan button listener.
				if (activity.onfoucsInput.isScanInput()) {
					activity.setInputEnable(1);
				} else if (activity.onfoucsInput.isRfidInput()) {
					activity.setInputEnable(2);
				} else if (activity.onfoucsInput.isOcrInput()) {
					// ocr录入
					activity.setInputEnable(3);
				} else {
					activity.setInputEnable(0);
				}
				input.setFocusable(true);
				input.requestFocusFromTouch();
			} else {
				if (isFouce[1] == 1) {// 是否在屏幕刷新时获得焦点
					if ((isFouce[0] == 1) && (ie.getBar() == 1) && ie.getFormat() != 7) {
						activity.showInputMethod = true;
					} else {
						activity.showInputMethod = false;
					}
					activity.onfoucsInput = Input.this;
					if (activity.onfoucsInput.isScanInput()) {
						activity.setInputEnable(1);
					} else if (activity.onfoucsInput.isRfidInput()) {
						activity.setInputEnable(2);
					} else if (activity.onfoucsInput.isOcrInput()) {
						// ocr录入
						activity.setInputEnable(3);
					} else {
						activity.setInputEnable(0);
					}
					input.setFocusable(true);
					input.requestFocusFromTouch();
				}
			}
		}

		// The soft keyboard is suppressed when the application's keyboard control is 3, for format
		// 7, or for format ±128 with '1' (byte 49) at position 7 of mFormat.
		if (globe.getKeyboardControl() == 3 || ie.getFormat() == 7
				|| (mFormat[7] == 49 && Math.abs(ie.getFormat()) == 128)) {
			// 不显示输入法
			setShowSoftInputOnFocus2(input, false);
		}
	}

	/**
	 * The entity bgcolor is an image file name or a hex colour without '#'. A name ending in jpg,
	 * jpeg, bmp, gif or png, in any case, is loaded from the "setAddress" download folder (default
	 * htClient on external storage) and scaled to the field width and heigth; an undecodable image
	 * gives null, which removes the background. Otherwise "FF0000" is used as "#FF0000". An empty
	 * string keeps the current background, and any exception falls back to white.
	 */
	private void setBgcolor(int width) {
		if(ie.getBgcolor()!=null){
			try {
				String color = new String(ie.getBgcolor(),code);
				String pattern = "^.*?\\.([j,J][p,P][g,G]|[j,J][p,P][e,E][g,G]|[b,B][m,M][p,P]|[g,G][i,I][f,F]|[p,P][n,N][g,G])$";  
				if(color.matches(pattern)){
					String folder = context.getSharedPreferences("setAddress", Context.MODE_PRIVATE).getString("file_download", android.os.Environment.getExternalStorageDirectory()
							.getPath() + "/htClient/");
					String fileFullName = folder.endsWith("/") ? folder+color : folder+ "/"+color;
					BitmapDrawable bitImage =getBgDrawable(fileFullName,(int)(globe.getBitmap() * width),heigth);
					input.setBackgroundDrawable(bitImage);
				}else{
					if (!"".equals(color)) {
						int inputBgColor = Color.parseColor("#" + color);
						input.setBackgroundDrawable(getBg(inputBgColor));
					}
				}
			}catch(Exception e){
				input.setBackgroundDrawable(getBg(Color.parseColor("#ffffff")));
			}
		}
	}

	/**
	 * Uses the entity's own colour bytes when present, else the activity's fgcolor. The hex text
	 * gets a '#' prefix and goes to getFg, so the focused and pressed colour still comes from
	 * preferences. A bad value falls back to black; with no colour at all, the text colour set in
	 * buildView stays.
	 */
	public void setFgcolor() {
		byte[] charta;
		if (ie.getFgcolor() != null && ie.getFgcolor().length > 0) {
			charta = ie.getFgcolor();
		} else {
			charta = activity.fgcolor;
		}
		if (charta != null) {
			try {
				String color = new String(charta,code);
				if (!"".equals(color)) {
					int inputFgColor = Color.parseColor("#" + color);
					input.setTextColor(getFg("#" + color));
				}
			}catch(Exception e){
				input.setTextColor(getFg("#000000"));
			}
		}
	}

	/**
	 * Bits 0 and 1 set the horizontal alignment and bits 2 and 3 the vertical. The second bit
	 * alone means right or bottom, and neither bit means left or top. Example: bits 1,1,0,1 give
	 * centre-horizontal with bottom.
	 */
	private void setPosition() {
		byte[] position = DataUtils.get10To2(ie.getPosition(), 8);
		// 水平方向：两位都为1时居中
		int horizontal = position[1] == 1 ? Gravity.RIGHT : Gravity.LEFT;
		if (position[0] == 1 && position[1] == 1) {
			horizontal = Gravity.CENTER_HORIZONTAL;
		}
		// 垂直方向：两位都为1时居中
		int vertical = position[3] == 1 ? Gravity.BOTTOM : Gravity.TOP;
		if (position[2] == 1 && position[3] == 1) {
			vertical = Gravity.CENTER_VERTICAL;
		}
		input.setGravity(horizontal | vertical);
	}

	/**
	 * The font family comes from the "setting" preference font_name, and unknown names keep the
	 * default. Entity bold bits are 0 bold, 1 italic, 2 underline and 3 strike-through. setFlags
	 * replaces every paint flag, so anti-aliasing is switched back on right after it.
	 */
	private void setTextBold() {
		String fontName = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("font_name", "normal");
		Typeface typeFace = Typeface.DEFAULT;
		switch (fontName) {
			case "sans":
				typeFace = Typeface.SANS_SERIF;
				break;
			case "serif":
				typeFace = Typeface.SERIF;
				break;
			case "monospace":
				typeFace = Typeface.MONOSPACE;
				break;
			case "normal":
				typeFace = Typeface.DEFAULT;
				break;
		}
		byte[] values = DataUtils.get10To2(ie.getBold(), 8);
		int style = 0;
		if (values[0] == 1) {
			style = style | Typeface.BOLD;
		}
		if (values[1] == 1) {
			style = style | Typeface.ITALIC;
		}
		int flags = 0;
		if (values[2] == 1) {
			flags = flags | Paint.UNDERLINE_TEXT_FLAG;
		}
		if (values[3] == 1) {
			flags = flags | Paint.STRIKE_THRU_TEXT_FLAG;
		}
		input.getPaint().setFlags(flags);
		input.getPaint().setAntiAlias(true);
		input.setTypeface(typeFace, style);
	}

	/**
	 * Uses the default locale's NumberFormat, so the grouping separator follows the device locale,
	 * while the editor listener and onFocusChange strip only commas before parsing.
	 */
	public String formatString(long price) {
		return NumberFormat.getInstance().format(price);
	}

	/**
	 * Shows a short toast through ShowToastUtils, with the application as context.
	 */
	public void showDialog(String message) {
		ShowToastUtils.showToast(globe, message, Toast.LENGTH_SHORT);
	}

	/** 判断是否是数字 */
	public boolean isNum(String strs) {
		// Whole-string match against digits, '.' and '-', so "-3.5" passes and "" does not.
		return strs.matches(ONLYNUMBIC);
	}

	/**
	 * On gaining focus with keyboard control 2, the soft keyboard is shown or hidden by hand: it
	 * is hidden for a disabled field, format 7, or format ±128 with '1' at mFormat position 7. The
	 * field then becomes the activity's current input and sets the input mode. The two branches
	 * differ only in whether the script focus callback runs before or after scanning starts for
	 * BAR_FOCUS_SHOW.
	 */
	@Override
	public void onFocusChange(View inputArea, boolean newFlag) {
		if (newFlag) {// 获得焦点
			if (globe.getKeyboardControl() == 2){
				InputMethodManager  imm = (InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
				if (ie.getDisable()==1||ie.getFormat() == 7||(mFormat[7] == '1' && Math.abs(ie.getFormat())== 128)) {
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}else{
					imm.showSoftInput(inputArea, 0);
				}

			}
			if (activity.onfoucsInput != null && activity.onfoucsInput != this) {
				activity.onfoucsInput = this;
				if (activity.onfoucsInput.isScanInput()) {
					activity.setInputEnable(1);
				} else if (activity.onfoucsInput.isRfidInput()) {
					activity.setInputEnable(2);
				} else if (activity.onfoucsInput.isOcrInput()) {
					// ocr录入
					activity.setInputEnable(3);
				} else {
					activity.setInputEnable(0);
				}
				// isScanBtnClick is true while the scan button requests focus, so scanning is not
				// started twice.
				if (ie.getBar() == BAR_FOCUS_SHOW && !isScanBtnClick) {
					activity.startScanning();
				}
				if (jsInput != null) {
					jsInput.focusChangeCallBack(newFlag);
				}
			} else {
				activity.onfoucsInput = this;
				if (activity.onfoucsInput.isScanInput()) {
					activity.setInputEnable(1);
				} else if (activity.onfoucsInput.isRfidInput()) {
					activity.setInputEnable(2);
				} else if (activity.onfoucsInput.isOcrInput()) {
					// ocr录入
					activity.setInputEnable(3);
				} else {
					activity.setInputEnable(0);
				}

				if (jsInput != null) {
					jsInput.focusChangeCallBack(newFlag);
				}
				if (ie.getBar() == BAR_FOCUS_SHOW && !isScanBtnClick) {
					activity.startScanning();
				}

			}
		} else {// 失去焦点
			// On losing focus, format 11 text is regrouped as in the editor listener, but here a
			// parse failure shows the number message.
			if (ie.getFormat() == 11) {
				String str = input.getText().toString();
				str = str.replace(",", "");
				if (!TextUtils.isEmpty(str)) {
					if (str.length() > 18) {
						str = str.substring(0, 18);
					}
					try {
						final long f = Long.parseLong(str);
						input.setText(formatString(f));
					} catch (Exception e) {
						showDialog(getResources().getString(R.string.input_num));
					}
				}
			}
			if (globe.getKeyboardControl() == 2){
				InputMethodManager  imm = (InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
			// Only the current input resets the activity's mode to 0, so a field that lost focus
			// does not reset a mode that another field has already set.
			if (activity.onfoucsInput == this) {
				activity.setInputEnable(0);
			}
			if (jsInput != null) {
				jsInput.focusChangeCallBack(newFlag);
			}
		}
	}

	// 扫描按钮点击处理中
	boolean isScanBtnClick;

	/**
	 * 输入框的通用验证方法
	 */
	public boolean validation(boolean isFormScan, boolean realOperation) {
		if (!attrValidateEnable) {
			return true;
		}
		status = true;
		exclude = null;
		maxValue = null;
		minValue = null;
		String str = input.getText().toString();
		nowValue = str;
		// Format 11 values carry grouping commas from formatString, and these are removed so the
		// length and range checks see digits only. Example: "1,234" is checked as "1234".
		if (ie.getFormat() == 11) {
			nowValue = nowValue.replace(",", "");
		}
		try {
			exclude = new String(ie.getExclude(), code);
			maxValue = new String(ie.getMax(), code);
			minValue = new String(ie.getMin(), code);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// An exclude starting with '#' lists single forbidden characters, so "#-/" rejects "12-3"
		// because of '-'. Any other exclude is one forbidden substring, so "ab" rejects "xaby" but
		// not "a b". Unlike most other failures, the text is kept.
		if (exclude != null && !"".equals(exclude)) {
			if (exclude.startsWith("#")) {
				String excludeChars = exclude.substring(1);
				if (excludeChars != null) {
					for (int i = 0; i < excludeChars.length(); i++) {
						char c = excludeChars.charAt(i);
						if (nowValue.contains(String.valueOf(c))) {
							hintSuggestion(this.ie.getM_badHint(),false);
							showDialog(getResources().getString(R.string.input_exclude) + " " + excludeChars);
							status = false;
							return false;
						}
					}
				}
			} else {
				if (nowValue.indexOf(exclude) != -1) {
					showDialog(getResources().getString(R.string.input_exclude) + " " + exclude);
					hintSuggestion(this.ie.getM_badHint(),false);
					status = false;
					return false;
				}
			}
		}
		boolean result1 = validatiorLength();
		if (!result1) {
			return result1;
		}
		// Scanned input skips the character-pattern check, and it also skips the good hint below.
		boolean result2 = isFormScan;
		if (!isFormScan) {
			result2 = validatiorChar();
		}
		if (!result2) {
			return result2;
		}
		boolean result = result2;
		// Empty date text is not checked here; whether empty is allowed is decided by min in
		// validatiorLength.
		if (ie.getType() == Input.BAR_COLORBIT) {
			if (ie.getFmt() != 0) {
				// 日期格式输入框
				if (nowValue != null && !"".equals(nowValue)) {
					result = validatiorDate();
				}
			}
		}
		status = result;
		if (result && !isFormScan) {
			if (realOperation) {
				hintSuggestion(this.ie.getM_goodHint(),true);
			}else {
				hintSuggestion(this.ie.getM_goodHint(),false);
			}
		}
		return result;

	}

	/**
	 * Uses the pattern of the filter made by setFilter, so setFilter must have run. Empty text and
	 * an empty pattern (formats 7, 9 and ±128) always pass. A mismatch shows that filter's message
	 * and clears the text through this class's setText, so the clear does not reach the script
	 * edit callback.
	 */
	private boolean validatiorChar() {
		if (!nowValue.equals("") && !filter.regex.equals("") && !nowValue.matches(filter.regex)) {
			hintSuggestion(this.getIe().getM_badHint(),false);
			showDialog(context.getResources().getString(filter.dialogId));
			setText("");
			return false;
		}
		return true;
	}

	/** 判断日期输入框是否正确 */
	private boolean validatiorDate() {
		boolean result = true;
		SimpleDateFormat simpleDatedateFormat;
		int fmt = ie.getFmt();// 日期格式
		if (fmt == 1) {
			simpleDatedateFormat = new SimpleDateFormat(DATE_FORMAT1);
		} else if (fmt == 2) {
			simpleDatedateFormat = new SimpleDateFormat(DATE_FORMAT2);
		} else if (fmt == 3) {
			simpleDatedateFormat = new SimpleDateFormat(DATE_FORMAT3);
		} else if (fmt == 4) {
			simpleDatedateFormat = new SimpleDateFormat(DATE_FORMAT4);
		} else if (fmt == 5) {
			simpleDatedateFormat = new SimpleDateFormat(DATE_FORMAT5);
		} else if (fmt == 6) {
			simpleDatedateFormat = new SimpleDateFormat(DATE_FORMAT6);
		} else if (fmt == 7) {
			simpleDatedateFormat = new SimpleDateFormat(DATE_FORMAT7);
		} else if (fmt == 8) {
			simpleDatedateFormat = new SimpleDateFormat(DATE_FORMAT8);
		} else {
			simpleDatedateFormat = new SimpleDateFormat(DATE_FORMAT1);
		}
		try {
			java.util.Date date = simpleDatedateFormat.parse(nowValue);
			String dateStr = simpleDatedateFormat.format(date).toString();
			if (!nowValue.trim().equalsIgnoreCase(dateStr.trim())) {
				showDialog(getResources().getString(R.string.input_date_error));
				setText("");
				hintSuggestion(this.ie.getM_badHint(),false);
				result = false;
			}
		} catch (Exception e) {
			showDialog(getResources().getString(R.string.input_date_format_error));
			setText("");
			hintSuggestion(this.ie.getM_badHint(),false);
			result = false;
		}
		return result;
	}

	/**
	 * Chooses the OCR route by substrings of Build.MODEL: one group of models uses the
	 * intent-action route, another the bundled OcrReadActivity, and any other model does nothing.
	 */
	public void openOcr() {
		if (Build.MODEL.contains("BHT1600") || Build.MODEL.contains("BHT-1700") || Build.MODEL.contains("BHT-1800")) {
			openDesoOcr();
		} else if (Build.MODEL.contains("DT-X400")) {
			openCasioOcr();
		}
	}

	/**
	 * Starts the bundled OCR activity with request code 7, the same code that the intent-action
	 * route uses.
	 */
	private void openCasioOcr() {
		Intent ocrIntent = new Intent(context, OcrReadActivity.class);
		activity.startActivityForResult(ocrIntent, 7);
	}

	/**
	 * The entity barcode bytes are read as "mode:file". For example, "6:conf.txt" gives mode 6 and
	 * copies htClient/format/conf.txt on external storage to a file named format at the storage
	 * root before the OCR app starts. Without a ':', or with nothing after it, nothing is copied
	 * and the mode stays 5, as it does for a non-numeric mode. Mode 6 starts the passport action
	 * and every other mode the free action; a missing app shows a toast.
	 */
	private void openDesoOcr() {
		String mode = null;
		int mode2 = 5;
		byte[] strs = ie.getBarcode();
		mode = new String(strs);
		if (mode != null) {

			String[] str = mode.split(":");
			if (str.length > 1) {
				try {
					mode2 = Integer.parseInt(str[0]);
				} catch (Exception e) {
				}
				String formatFolder = Environment.getExternalStorageDirectory().getPath() + "/htClient/format/";
				String filename = formatFolder + str[1];
				String tofilePath = Environment.getExternalStorageDirectory().getPath() + "/format";
				File file = new File(filename);
				// The file must resolve inside the format folder and exist. Otherwise a toast
				// reports it missing, and the OCR app is still started below.
				if (isInsideFolder(new File(formatFolder), file) && file.exists()) {
					InputStream in = null;
					OutputStream out = null;
					try {
						in = new FileInputStream(file);
						out = new FileOutputStream(tofilePath);
						// Copies in 1 KB chunks until read returns -1. The finally block repeats
						// closes that already happened on the normal path, and the streams ignore
						// the repeat.
						byte[] byt = new byte[1024];
						int len = 0;
						while (true) {
							len = in.read(byt);
							if (len == -1) {
								break;
							}
							out.write(byt, 0, len);
						}
						out.flush();
						out.close();
						in.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							if (in != null) {
								in.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					showDialog("File is not exists");
				}
			}
		}
		try {
			if (mode2 == 6) {
				Intent intent = new Intent("com.mellerix.ocrreader.action.passport");
				activity.startActivityForResult(intent, 7);
			} else {
				Intent intent = new Intent("com.mellerix.ocrreader.action.free");
				activity.startActivityForResult(intent, 7);
			}
		} catch (Exception e) {
			showDialog("Not install OCR program");
		}
	}


	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The added separator
	 * stops a sibling folder such as format2 from counting as inside format, and any IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs only for a configured hint while executeAutoBadHint is on. It sets the activity's
	 * isLastHint to false and the global good-or-bad-hint flag to true, then passes the hint's
	 * method, time, count, delay and name to the activity along with isGood.
	 */
	public void hintSuggestion(HintEntity he,boolean isGood){
		if (he != null && executeAutoBadHint) {
			// 有校核处理后的反应
			((BaseActivity)context).isLastHint = false;
			globe.setGoodOrBadHint(true);
			BaseActivity ac = ((BaseActivity)context);
			ac.disptachHint(isGood, he.getMethod(), he.getTime(), he.getCount(),
					he.getDelay(), he.getName());
		}
	}
	private boolean isValidationOK;
	private boolean entToValidate;

	/**
	 * Orders fields top to bottom, then left to right, by entity coordinates. For example, (x 5, y
	 * 2) sorts before (x 1, y 3), and equal x and y give 0.
	 */
	@Override
	public int compareTo(HtView obj) {
		if (this.getYcorrd() > obj.getYcorrd()) {
			return 1;
		} else if (this.getYcorrd() == obj.getYcorrd()) {
			if (this.getXcorrd() > obj.getXcorrd()) {
				return 1;
			} else if (this.getXcorrd() == obj.getXcorrd()) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Result of the latest validation run: several failure paths set it false, and the end of
	 * validation sets it to the result.
	 */
	boolean status;
	/**
	 * Text under validation, with format 11 commas removed; the validator helpers share it.
	 */
	String nowValue;

	/**
	 * Compiles the pattern on every call and requires a whole-string match.
	 */
	static boolean validatior(CharSequence inputStr, String left) {
		Pattern pattern = Pattern.compile(left);
		return pattern.matcher(inputStr).matches();
	}

	/**
	 * The length limit is the entity len, or 20 when len is 0 or less, so with len 0 a
	 * 21-character value fails and clears the field. When min is set, empty text fails without
	 * clearing. Formats 1 and 11 compare numerically, and all other formats compare min and max as
	 * strings.
	 */
	private boolean validatiorLength() {
		if (!attrValidateEnable) {
			return true;
		}
		int length = getIe().getLen();
		if (length <= 0) {
			length = 20;
		}
		if (nowValue.length() > length) {
			hintSuggestion(this.getIe().getM_badHint(),false);
			showDialog(getResources().getString(R.string.input_length_more) + " " + length);
			setText("");
			return false;
		}
		if (minValue != null && !"".equals(minValue)) {
			// 有最小值非全空
			if (nowValue == null || "".equals(nowValue)) {
				// 验证失败
				hintSuggestion(this.ie.getM_badHint(),false);
				showDialog(getResources().getString(R.string.input_null));
				return false;
			}
		}
		// For the string comparison, a value shorter than min or longer than max fails. At equal
		// length, each character must be no lower than min's and no higher than max's at the same
		// position; with min "0500", "0499" fails at its second character. A value longer than min
		// or shorter than max skips that per-character check.
		if (ie.getFormat() != 1 && ie.getFormat() != 11) {
			char[] nowData = nowValue.toCharArray();

			if (minValue != null && !"".equals(minValue)) {
				char[] minData = minValue.toCharArray();
				if (nowData.length < minData.length) {
					showDialog(getResources().getString(R.string.input_length_less) + " " + minData.length);
					setText("");
					hintSuggestion(this.ie.getM_badHint(),false);
					status = false;
					return false;
				} else if (nowData.length == minData.length) {
					for (int i = 0; i < nowData.length; i++) {
						if (nowData[i] < minData[i]) {
							showDialog(getResources().getString(R.string.input_error_min, minValue));
							setText("");
							hintSuggestion(this.ie.getM_badHint(),false);
							status = false;
							return false;
						}
					}
				}
			}
			if (maxValue != null && !"".equals(maxValue)) {
				char[] maxData = maxValue.toCharArray();
				if (nowData.length > maxData.length || nowData.length > length) {
					showDialog(getResources().getString(R.string.input_length_more) + " " + maxData.length);
					setText("");
					hintSuggestion(this.ie.getM_badHint(),false);
					status = false;
					return false;
				} else if (nowData.length == maxData.length) {
					for (int i = 0; i < nowData.length; i++) {
						if (nowData[i] > maxData[i]) {
							showDialog(getResources().getString(R.string.input_error_max, maxValue));
							setText("");
							hintSuggestion(this.ie.getM_badHint(),false);
							status = false;
							return false;
						}
					}
				}
			}
			return true;
		} else {
			// The numeric check runs only when min or max is itself numeric per isNum. A value
			// below min fails, and so does empty text, while empty text passes the max check.
			// Non-numeric text fails with the number message. A value isNum accepts but
			// Double.parseDouble rejects, such as "1-2", shows the input_num_large message and
			// clears the field.
			try {
				// 判断是否输入的是数字
				if (isNum(minValue)) {
					if (isNum(nowValue)) {

						double start = Double.parseDouble(minValue);
						if (nowValue != null && !"".equals(nowValue)) {
							if (Double.parseDouble(nowValue) < start) {
								hintSuggestion(this.ie.getM_badHint(),false);
								showDialog(getResources().getString(R.string.input_min) + " " + minValue);
								setText("");
								return false;
							}
						} else {
							hintSuggestion(this.ie.getM_badHint(),false);
							showDialog(getResources().getString(R.string.input_min) + " " + minValue);
							setText("");
							return false;
						}
					} else {
						hintSuggestion(this.ie.getM_badHint(),false);
						showDialog(getResources().getString(R.string.input_num));
						setText("");
						return false;
					}
				}
				if (isNum(maxValue)) {
					if (nowValue != null && !"".equals(nowValue)) {
						if (isNum(nowValue)) {

							double end = Double.parseDouble(maxValue);
							if (Double.parseDouble(nowValue) > end) {
								hintSuggestion(this.ie.getM_badHint(),false);
								showDialog(getResources().getString(R.string.input_max) + " " + maxValue);
								setText("");
								status = false;
								return false;
							}
						} else {
							hintSuggestion(this.ie.getM_badHint(),false);
							showDialog(getResources().getString(R.string.input_num));
							setText("");
							return false;
						}
					} else {
						status = true;
					}
				}
			} catch (NumberFormatException e1) {
				showDialog(getResources().getString(R.string.input_num_large));
				setText("");
				status = false;
				return false;
			}
		}
		return true;
	}

	/**
	 * Forwards each keyboard edit to the script and skips the one change caused by this class's
	 * setText.
	 */
	class InputTextChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!isKeyBoardEdit) {
				isKeyBoardEdit = true;
				return;
			}

			// Only the inserted run is sent. Typing 'c' after "ab" gives start 2 and count 1, so
			// "c" is sent; a pure deletion has count 0 and sends "".
			String editStr = s.subSequence(start, start + count).toString();
			if (jsInput != null) {
				jsInput.editCallBack(editStr);
			}
		}

	}

	/**
	 * Created by setFilter. Its regex and dialogId drive validatiorChar, and setDefaultValue calls
	 * setNoValidate on it.
	 */
	public InputValueFilter filter;

	/**
	 * When mFormat position 7 is '0' (every format from 0 to 127), the format code picks the
	 * pattern directly. Formats 7 and 9 get an empty pattern, and 1, 11 and unlisted codes also
	 * get a numeric key listener. Otherwise ±128 gets the empty pattern, and other codes are read
	 * as flags in positions 0 to 3 (digits, letters, then the sets named JAPEN and HALF). For
	 * example, 129 ("10000001") sets only position 0 and gets the digits filter. Combinations not
	 * listed leave filter as it was.
	 */
	public void setFilter() {
		if (mFormat[7] == '0') {
			switch (ie.getFormat()) {
			case 1:
				filter = new InputValueFilter(context, Input.this, ONLYNUMBIC, R.string.input_num);
				input.setFilters(new InputFilter[] { filter });
				defaultKeyListener = new DigitsKeyListener(true, true);
				input.setKeyListener(defaultKeyListener);
				break;
			case 2:
				filter = new InputValueFilter(context, Input.this, NUMCHARACTERSEXPRESSION, R.string.input_num_char);
				input.setFilters(new InputFilter[] { filter });
				break;
			case 3:
				filter = new InputValueFilter(context, Input.this, NUMCHARACTERSJAPENEXPRESSION,
						R.string.input_num_char_jp);
				input.setFilters(new InputFilter[] { filter });
				break;
			case 4:
				filter = new InputValueFilter(context, Input.this, CHARACTERSEXPRESSION, R.string.input_char);
				input.setFilters(new InputFilter[] { filter });
				break;
			case 5:
				filter = new InputValueFilter(context, Input.this, JAPENEXPRESSION, R.string.input_jp);
				input.setFilters(new InputFilter[] { filter });
				break;
			case 6:
				filter = new InputValueFilter(context, Input.this, NUMCHARACTERSEXPRESSION, R.string.input_num_char);
				input.setFilters(new InputFilter[] { filter });
				break;
			case 7:
			case 9:
				filter = new InputValueFilter(context, Input.this, "", R.string.input_camrea);
				input.setFilters(new InputFilter[] { filter });
				break;
			case 10:
				filter = new InputValueFilter(context, Input.this, NUMCHARACTERSJAPENHALFEXPRESSION,
						R.string.input_num_char_jp_half);
				input.setFilters(new InputFilter[] { filter });
				break;
			case 11:
				filter = new InputValueFilter(context, Input.this, ONLYNUMBICNONUMPUN, R.string.input_num);
				input.setFilters(new InputFilter[] { filter });
				defaultKeyListener = new DigitsKeyListener(true, true);
				input.setKeyListener(defaultKeyListener);
				break;
			default:
				filter = new InputValueFilter(context, Input.this, ONLYNUMBIC, R.string.input_num);
				input.setFilters(new InputFilter[] { filter });

				defaultKeyListener = new DigitsKeyListener(true, true);
				input.setKeyListener(defaultKeyListener);
			}
		} else {
			if (Math.abs(ie.getFormat()) == 128) {
				filter = new InputValueFilter(context, Input.this, "", R.string.input_camrea);
				input.setFilters(new InputFilter[] { filter });
			} else {
				if (mFormat[0] == '1' && mFormat[1] == '0' && mFormat[2] == '0' && mFormat[3] == '0') {
					filter = new InputValueFilter(context, Input.this, ONLYNUMBIC, R.string.input_num);
					input.setFilters(new InputFilter[] { filter });

					defaultKeyListener = new DigitsKeyListener(true, true);
					input.setKeyListener(defaultKeyListener);
				} else if (mFormat[0] == '1' && mFormat[1] == '1' && mFormat[2] == '0' && mFormat[3] == 1) {
					filter = new InputValueFilter(context, Input.this, ONLYNUMBICNONUMPUN, R.string.input_num);
					input.setFilters(new InputFilter[] { filter });

					defaultKeyListener = new DigitsKeyListener(true, true);
					input.setKeyListener(defaultKeyListener);
				} else if ((mFormat[0] == '0' && mFormat[1] == '1' && mFormat[2] == '0' && mFormat[3] == '0')) {
					filter = new InputValueFilter(context, Input.this, CHARACTERSEXPRESSION, R.string.input_char);
					input.setFilters(new InputFilter[] { filter });
				} else if ((mFormat[0] == '0' && mFormat[1] == '0' && mFormat[2] == '1' && mFormat[3] == '0')) {
					filter = new InputValueFilter(context, Input.this, JAPENEXPRESSION, R.string.input_jp);
					input.setFilters(new InputFilter[] { filter });

				} else if ((mFormat[0] == '0' && mFormat[1] == '0' && mFormat[2] == '0' && mFormat[3] == '1')) {
					filter = new InputValueFilter(context, Input.this, HALFWIDTHJAPENEXPRESSION,
							R.string.input_jp_half);
					input.setFilters(new InputFilter[] { filter });

				} else if ((mFormat[0] == '1' && mFormat[1] == '1' && mFormat[2] == '0' && mFormat[3] == '0')) {
					filter = new InputValueFilter(context, Input.this, NUMCHARACTERSEXPRESSION,
							R.string.input_num_char);
					input.setFilters(new InputFilter[] { filter });

				} else if ((mFormat[0] == '1' && mFormat[1] == '0' && mFormat[2] == '1' && mFormat[3] == '0')) {
					filter = new InputValueFilter(context, Input.this, NUMJAPENEXPRESSION, R.string.input_num_jp);
					input.setFilters(new InputFilter[] { filter });

				} else if ((mFormat[0] == '1' && mFormat[1] == '0' && mFormat[2] == '0' && mFormat[3] == '1')) {
					filter = new InputValueFilter(context, Input.this, NUMHALFWIDTHJAPENEXPRESSION,
							R.string.input_num_half);
					input.setFilters(new InputFilter[] { filter });

				} else if ((mFormat[0] == '1' && mFormat[1] == '1' && mFormat[2] == '1' && mFormat[3] == '0')) {
					filter = new InputValueFilter(context, Input.this, NUMCHARACTERSJAPENEXPRESSION,
							R.string.input_num_char_jp);
					input.setFilters(new InputFilter[] { filter });
				} else if ((mFormat[0] == '1' && mFormat[1] == '0' && mFormat[2] == '1' && mFormat[3] == '1')) {
					filter = new InputValueFilter(context, Input.this, NUMJAPENHALFEXPRESSION,
							R.string.input_num_jp_half);
					input.setFilters(new InputFilter[] { filter });
				} else if ((mFormat[0] == '1' && mFormat[1] == '1' && mFormat[2] == '1' && mFormat[3] == '1')) {
					filter = new InputValueFilter(context, Input.this, NUMCHARACTERSJAPENHALFEXPRESSION,
							R.string.input_num_char_jp_half);
					input.setFilters(new InputFilter[] { filter });
				} else if ((mFormat[0] == '0' && mFormat[1] == '1' && mFormat[2] == '1' && mFormat[3] == '0')) {
					filter = new InputValueFilter(context, Input.this, CHARACTERSJAPENEXPRESSION,
							R.string.input_char_jp);
					input.setFilters(new InputFilter[] { filter });
				} else if ((mFormat[0] == '0' && mFormat[1] == '1' && mFormat[2] == '0' && mFormat[3] == '1')) {
					filter = new InputValueFilter(context, Input.this, CHARACTERSHALFEXPRESSION,
							R.string.input_char_half);
					input.setFilters(new InputFilter[] { filter });
				} else if ((mFormat[0] == '1' && mFormat[1] == '1' && mFormat[2] == '0' && mFormat[3] == '1')) {
					filter = new InputValueFilter(context, Input.this, NUMCHARACTERHALFEXPRESSION,
							R.string.input_num_char_half);
					input.setFilters(new InputFilter[] { filter });
				} else if ((mFormat[0] == '0' && mFormat[1] == '1' && mFormat[2] == '1' && mFormat[3] == '1')) {
					filter = new InputValueFilter(context, Input.this, CHARACTERSJAPENHALFEXPRESSION,
							R.string.input_char_jp_half);
					input.setFilters(new InputFilter[] { filter });
				} else if ((mFormat[0] == '0' && mFormat[1] == '0' && mFormat[2] == '1' && mFormat[3] == '1')) {
					filter = new InputValueFilter(context, Input.this, JAPENHALFEXPRESSION, R.string.input_jp_half);
					input.setFilters(new InputFilter[] { filter });
				}
			}
		}
	}

	/**
	 * A fontSize of 1 to 9 enlarges the text in 10% steps and 129 to 137 shrinks it in 10% steps:
	 * 3 gives ×1.3, 130 gives ×0.8, and anything else gives ×1. Size codes 1 to 10 scale text and
	 * row height by 1, 1.5, up to 5.5. Codes 11 to 20 do the same with double-width text, and 21
	 * to 30 double those factors with half-width text. Example: base height 30 with code 22 gives
	 * 30 × 1.5 × 2 = 90.
	 */
	private void setSize() {
		int transform = ie.getFontSize();
		float transformLenth = 1;
		if ((transform > 0) && (transform < 10)) {
			transformLenth = 1 + transform * 0.1f;
		} else if ((transform > 128) && (transform < 138)) {
			transformLenth = 1 - (transform - 128) * 0.1f;
		}
		byte bs = ie.getSize();
		heigth = globe.getClospan_height();
		// START is only a default here; setPosition replaces it.
		input.setGravity(Gravity.START);

		switch (bs) {
		case 1:
			input.setTextSize(globe.getFontSize() * transformLenth);
			break;
		case 2:
			input.setTextSize(globe.getFontSize() * transformLenth * 1.5f);
			heigth = (int) (heigth * 1.5);
			break;
		case 3:
			input.setTextSize(globe.getFontSize() * transformLenth * 2f);
			heigth = heigth * 2;
			break;
		case 4:
			input.setTextSize(globe.getFontSize() * transformLenth * 2.5f);
			heigth = (int) (heigth * 2.5);
			break;
		case 5:
			input.setTextSize(globe.getFontSize() * transformLenth * 3f);
			heigth = heigth * 3;
			break;
		case 6:
			input.setTextSize(globe.getFontSize() * transformLenth * 3.5f);
			heigth = (int) (heigth * 3.5);
			break;
		case 7:
			input.setTextSize(globe.getFontSize() * transformLenth * 4f);
			heigth = heigth * 4;
			break;
		case 8:
			input.setTextSize(globe.getFontSize() * transformLenth * 4.5f);
			heigth = (int) (heigth * 4.5);
			break;
		case 9:
			input.setTextSize(globe.getFontSize() * transformLenth * 5f);
			heigth = heigth * 5;
			break;
		case 10:
			input.setTextSize(globe.getFontSize() * transformLenth * 5.5f);
			heigth = (int) (heigth * 5.5);
			break;

		case 11:
			input.setTextSize(globe.getFontSize() * transformLenth);
			input.setTextScaleX(2);
			break;
		case 12:
			input.setTextSize(globe.getFontSize() * transformLenth * 1.5f);
			input.setTextScaleX(2);
			heigth = (int) (heigth * 1.5);
			break;
		case 13:
			input.setTextSize(globe.getFontSize() * transformLenth * 2f);
			input.setTextScaleX(2);
			heigth = heigth * 2;
			break;
		case 14:
			input.setTextSize(globe.getFontSize() * transformLenth * 2.5f);
			input.setTextScaleX(2);
			heigth = (int) (heigth * 2.5);
			break;
		case 15:
			input.setTextSize(globe.getFontSize() * transformLenth * 3f);
			input.setTextScaleX(2);
			heigth = heigth * 3;
			break;
		case 16:
			input.setTextSize(globe.getFontSize() * transformLenth * 3.5f);
			input.setTextScaleX(2);
			heigth = (int) (heigth * 3.5);
			break;
		case 17:
			input.setTextSize(globe.getFontSize() * transformLenth * 4f);
			input.setTextScaleX(2);
			heigth = heigth * 4;
			break;
		case 18:
			input.setTextSize(globe.getFontSize() * transformLenth * 4.5f);
			input.setTextScaleX(2);
			heigth = (int) (heigth * 4.5);
			break;
		case 19:
			input.setTextSize(globe.getFontSize() * transformLenth * 5f);
			input.setTextScaleX(2);
			heigth = heigth * 5;
			break;
		case 20:
			input.setTextSize(globe.getFontSize() * transformLenth * 5.5f);
			input.setTextScaleX(2);
			heigth = (int) (heigth * 5.5);
			break;

		case 21:
			input.setTextSize(globe.getFontSize() * transformLenth * 2f);
			input.setTextScaleX(0.5f);
			heigth = heigth * 2;
			break;
		case 22:
			input.setTextSize(globe.getFontSize() * transformLenth * 1.5f * 2f);
			input.setTextScaleX(0.5f);
			heigth = (int) (heigth * 1.5 * 2);
			break;
		case 23:
			input.setTextSize(globe.getFontSize() * transformLenth * 2f * 2f);
			input.setTextScaleX(0.5f);

			heigth = heigth * 2 * 2;
			break;
		case 24:
			input.setTextSize(globe.getFontSize() * transformLenth * 2.5f * 2f);
			input.setTextScaleX(0.5f);
			heigth = (int) (heigth * 2 * 2.5);
			break;
		case 25:
			input.setTextSize(globe.getFontSize() * transformLenth * 3f * 2f);
			input.setTextScaleX(0.5f);
			heigth = heigth * 2 * 3;
			break;
		case 26:
			input.setTextSize(globe.getFontSize() * transformLenth * 3.5f * 2f);
			input.setTextScaleX(0.5f);
			heigth = (int) (heigth * 2 * 3.5);
			break;
		case 27:
			input.setTextSize(globe.getFontSize() * transformLenth * 4f * 2f);
			heigth = heigth * 2 * 4;
			input.setTextScaleX(0.5f);
			break;
		case 28:
			input.setTextSize(globe.getFontSize() * transformLenth * 4.5f * 2f);
			input.setTextScaleX(0.5f);
			heigth = (int) (heigth * 2 * 4.5);
			break;
		case 29:
			input.setTextSize(globe.getFontSize() * transformLenth * 5f * 2f);
			input.setTextScaleX(0.5f);
			heigth = heigth * 2 * 5;
			break;
		case 30:
			input.setTextSize(globe.getFontSize() * transformLenth * 5.5f * 2f);
			input.setTextScaleX(0.5f);
			heigth = (int) (heigth * 2 * 5.5);
			break;

		default:
			input.setTextSize(globe.getFontSize() * transformLenth);
			break;
		}
		// Line spacing uses the scaled height before heightMode 1 resets heigth to the unscaled
		// row height.
		input.setLineSpacing(heigth, 0);
		if ((globe.getHeightMode() == 1)) {
			heigth = globe.getClospan_height();
		}
		// Side buttons always take the unscaled row height, whatever the size code.
		if (scanButton != null) {
			ViewGroup.LayoutParams params = scanButton.getLayoutParams();
			params.height = globe.getClospan_height();
			scanButton.setLayoutParams(params);
		}
		if (dateButton != null) {
			ViewGroup.LayoutParams params = dateButton.getLayoutParams();
			params.height = globe.getClospan_height();
			dateButton.setLayoutParams(params);
		}

	}

	@Override
	public InputEntity getIe() {
		return ie;
	}

	@Override
	public void setIe(InputEntity ie) {
		this.ie = ie;
	}

	@Override
	public int getXcorrd() {
		return ie.getX();
	}

	@Override
	public int getYcorrd() {
		return ie.getY();
	}

	/**
	 * Returns inputLayout for the button layouts chosen in buildView and this object otherwise.
	 * For BAR_COLOR and type 11 it returns inputLayout only while the camera button flag is off.
	 */
	@Override
	public View getView() {
		boolean isCameraButton = ((BaseActivity)context).startCameraButton;
		boolean isOcrButton = ((BaseActivity)context).startOcrButton;
		if ((isScanInput() || (ie.getType() == Input.BAR_COLOR)
				|| ie.getType() == 11) && !isCameraButton) {
			return inputLayout;
		} else if ((ie.getType() == Input.BAR_COLORBIT) && ie.getFmt() != 0) {
			return inputLayout;
		} else if (isOcrInput()&&!isOcrButton) {
			return inputLayout;
		} else {
			return this;
		}
	}

	/**
	 * The entity's adjust bytes are decoded to ints by ByteMothedFactory.parserAdjust.
	 */
	@Override
	public int getAdjustX() {
		return ByteMothedFactory.parserAdjust(ie.getAdjustX());
	}

	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(ie.getAdjustY());
	}

	/**
	 * Total height is the entity's row count times the per-row heigth, so 2 rows of 40 give 80.
	 */
	public int getHeigth() {
		return ie.getHeight() * heigth;
	}

	public void setHeigth(int heigth) {
		this.heigth = heigth;
	}

	public String getInputID() {
		return inputID;
	}

	public void setInputID(String inputID) {
		this.inputID = inputID;
	}

	/**
	 * Text colour by state: pressed or focused, while enabled, uses the "InputFocusFgColor"
	 * preference, and plain enabled uses defaultColor. An unparsable preference falls back to
	 * defaultColor. States are matched in order, so the bare enabled state must stay last.
	 */
	public ColorStateList getFg(String defaultColor) {
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String color = preferences.getString("InputFocusFgColor", defaultColor);
		try {
			Color.parseColor(color);
		} catch (Exception e) {
			color = defaultColor;
		}
		int[] colors = new int[] { Color.parseColor(color), Color.parseColor(color), Color.parseColor(defaultColor) };
		int[][] states = new int[3][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		return new ColorStateList(states, colors);
	}

	/**
	 * The border colour comes from the entity, with or without '#', and is black on any failure.
	 * Border width is the base row height / 30 + 1, so 45 gives 2. Pressed and focused states draw
	 * the "InputFocusBgColor" preference, or defaultColor when it is missing or invalid; other
	 * states use defaultColor. EMPTY_STATE_SET matches every state, so it is added last.
	 */
	public StateListDrawable getBg(int defaultColor) {
		byte boderStyle = ie.getBorder();
		int color = Color.BLACK;
		try {
			String colorStr = new String(ie.getBorderColor(),globe.getCode());
			if (!"".equals(colorStr)) {
				if (colorStr.startsWith("#")) {
					color = Color.parseColor(colorStr);
				}else{
					color = Color.parseColor("#"+colorStr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			color = Color.parseColor("#000000");
		}

		int fstart;
		float tranform = 0.0f;
		int[] colors = null;
		int bgcolor;
		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		try {
			String fontColor = preferences.getString("InputFocusBgColor", "");
			bgcolor = Color.parseColor(fontColor);
		} catch (Exception e) {
			bgcolor = defaultColor;
		}
		fstart = bgcolor;
		StateListDrawable stateStyle = new StateListDrawable();
		// 设置点击背景状态
		int boderWidth = (globe.getClospan_height() / 30) + 1;
		tranform = boderWidth;
		colors = new int[] { bgcolor, bgcolor };
		Drawable boder = PaintBorderTool.getBorderDrawable(boderStyle, fstart, color, tranform, boderWidth,
				Orientation.TOP_BOTTOM, colors);
		stateStyle.addState(View.PRESSED_ENABLED_STATE_SET, boder);
		colors = new int[] { defaultColor, defaultColor };
		Drawable defaultBoder = PaintBorderTool.getBorderDrawable(boderStyle, defaultColor, color, tranform, boderWidth,
				Orientation.TOP_BOTTOM, colors);
		// 设置获取焦点状态
		stateStyle.addState(View.FOCUSED_STATE_SET, boder);
		stateStyle.addState(View.FOCUSED_SELECTED_STATE_SET, boder);
		// 设置默认状态背景
		stateStyle.addState(View.EMPTY_STATE_SET, defaultBoder);
		return stateStyle;
	}

	/**
	 * Decodes the file and scales it to the given width and height, using the image's own size for
	 * a 0 dimension. It returns null when the file is missing or cannot be decoded.
	 */
	public BitmapDrawable getBgDrawable(String imgPathString, int getBitmap, int clospan_height) {
		Bitmap bitmap = BitmapFactory.decodeFile(imgPathString);
		if (bitmap != null) {
			if (getBitmap == 0) {
				getBitmap = bitmap.getWidth();
			}
			if (clospan_height == 0) {
				clospan_height = bitmap.getHeight();
			}
			if (getBitmap == 0&&clospan_height==0) {
				return new BitmapDrawable(bitmap);
			}
			Bitmap newBits = zoomImg(bitmap, getBitmap,clospan_height);
			return new BitmapDrawable(newBits);
		}else{
			return null;
		}
	}

	/**
	 * Scales each axis by target over source, so 200×100 into 100×50 uses 0.5 and 0.5. When the
	 * two factors differ, the aspect ratio changes.
	 */
	public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/**
	 * Button that the editor-action listener clicks on enter when the field has text;
	 * func_22_button is its counterpart for empty text.
	 */
	public Button getFunc_21_button() {
		return func_21_button;
	}

	public void setFunc_21_button(Button func_21_button) {
		this.func_21_button = func_21_button;
	}

	private Button func_22_button;

	public Button getFunc_22_button() {
		return func_22_button;
	}

	public void setFunc_22_button(Button func_22_button) {
		this.func_22_button = func_22_button;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	/**
	 * Calls setNoValidate(true) on filter, then evaluates the entity default through
	 * DataUtils.getExpressionResult with the activity's input list. It puts the cursor at the end
	 * and selects all when focus bit 2 is 0. It needs filter set and a context that is an
	 * ActivityDataMethodImpl, and any exception is only printed.
	 */
	public void setDefaultValue() {
		filter.setNoValidate(true);
		String defaultValue = ie.getDefaultValue();
		ActivityDataMethodImpl aimp = (ActivityDataMethodImpl) context;
		try {
			defaultValue = DataUtils.getExpressionResult(defaultValue, globe, aimp.inputList);
			this.input.setText(defaultValue);
			this.input.setSelection(defaultValue.length());
			// 获取焦点输入框是否全选
			byte isFouce[] = DataUtils.get10To2(ie.getInputFocus(), 8);
			if (isFouce[2] == 0) {
				this.input.selectAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * INVISIBLE keeps the button's space in the layout.
	 */
	public void setScanButtonInVisible() {
		if (scanButton != null) {
			scanButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Opens the calendar screen with this field's id and date format under request code 5, where
	 * the OCR starts use 7. It needs an HTActivity context.
	 */
	class DateButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intentCalendar = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("inputId", getInputID());
			bundle.putInt("date", ie.getFmt());
			intentCalendar.putExtras(bundle);
			intentCalendar.setClass(context, HTCalendar.class);
			((HTActivity) context).startActivityForResult(intentCalendar, 5);
		}

	}

	/**
	 * Calls closeOcr or openOcr on the activity according to isOpen, and flips isOpen on every
	 * click.
	 */
	class OcrButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (activity != null) {
				if (isOpen) {
					activity.closeOcr();
				} else {
					activity.openOcr();
				}
				isOpen = !isOpen;
			}
		}

	}

	/**
	 * Sets this field as the activity's current input before requesting focus, so onFocusChange
	 * takes its same-field branch. It holds isScanBtnClick during the request so a BAR_FOCUS_SHOW
	 * field does not start scanning there, and scanning is then started once afterwards.
	 */
	class ScanButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			isScanBtnClick = true;
			HTActivity activity = (HTActivity) context;
			activity.onfoucsInput = Input.this;
			if (activity.onfoucsInput.isScanInput()) {
				activity.setInputEnable(1);
			} else if (activity.onfoucsInput.isRfidInput()) {
				activity.setInputEnable(2);
			} else if (activity.onfoucsInput.isOcrInput()) {
				// ocr录入
				activity.setInputEnable(3);
			} else {
				activity.setInputEnable(0);
			}
			input.setFocusable(true);
			input.requestFocus();
			activity.startScanning();
			isScanBtnClick = false;
		}
	}

	/**
	 * These bar values select the scan-button layout and input mode 1; BAR_RFID and BAR_OCR have
	 * their own checks below.
	 */
	public boolean isScanInput() {
		return ie.getBar() == Input.BAR_NORMAL || ie.getBar() == Input.BAR_QR || ie.getBar() == Input.BAR_DEFINE_CONFIG
				|| ie.getBar() == Input.BAR_FOR_ADAPTER || ie.getBar() == Input.BAR_ADD_INPUT
				|| ie.getBar() == Input.BAR_FOCUS_SHOW;
	}

	public boolean isRfidInput() {
		return ie.getBar() == Input.BAR_RFID;
	}

	public boolean isOcrInput() {
		return ie.getBar() == Input.BAR_OCR;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel arg0, int arg1) {

	}

	/**
	 * When false, validation and validatiorLength pass everything, and buildView installs no
	 * filter or numeric key listener.
	 */
	public boolean attrValidateEnable = true;

	/**
	 * Only a false argument has an effect: it swaps in an InputValueFilter built with true, sets
	 * plain text input and applies the default value. The attrValidateEnable field is not changed
	 * here.
	 */
	public void attrValidateEnable(boolean enable) {
		if (enable) {
			return;
		}
		this.input.setFilters(new InputFilter[] { new InputValueFilter(true) });
		this.input.setInputType(InputType.TYPE_CLASS_TEXT);
		setDefaultValue();
	}

	public boolean hasAddTextChanger = false;

	public boolean isConnectOrtherInput = false;

	/**
	 * Marks the write as programmatic so InputTextChange skips it. Direct calls to input.setText
	 * are still sent to the script.
	 */
	public void setText(String value) {
		isKeyBoardEdit = false;
		input.setText(value);
	}

	/**
	 * Also records the source, a From value, which isJumpValid reads.
	 */
	public void setText(String value, int from) {
		isKeyBoardEdit = false;
		input.setText(value);
		this.from = from;
	}

	/**
	 * Sources of a programmatic value; the int value is what setText(value, from) stores.
	 */
	public enum From {
		/**
		 * 掃描（Scan）輸入
		 */
		ScanInput("外置扫描器输入", 0),
		/**
		 * 摄像头（Camera）輸入
		 */
		CameraInput("摄像头扫描器输入", 1),
		/**
		 * 日历（カレンダー）輸入
		 */
		Calendar("日历选择", 2),
		/**
		 * 颜色（Color）輸入
		 */
		PColorBit("松下彩码", 3),
		/**
		 * 颜色（Color）輸入
		 */
		SColorBit("Logizard彩码", 4),
		/**
		 * (应用 JS) 输入
		 */
		JSInput("JS接口设置", 5),
		/**
		 * NFC 输入
		 */
		NFCInput("NFC标签输入", 6);

		String discription;

		int value;

		From(String text, int intValue) {
			value = intValue;
			discription = text;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * True when the last recorded source was the scanner (0) or the camera (1); the plain setText
	 * overload does not change it.
	 */
	public boolean isJumpValid() {
		return from == 0 || from == 1;
	}
}
