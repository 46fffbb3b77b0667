/*
 * Screen that edits the expiration-date OCR settings. onCreate deserializes a
 * SolomonMenuExpiration from the launching Intent and copies each setting into a MenuFactory menu
 * item. updateView then shows those items as a list of spinners through
 * MenuHelper.CustomAdapterForMenu. When the back key is pressed, the item values are written back
 * into the same SolomonMenuExpiration, serialized under the same extra key and returned with
 * RESULT_OK. Between onCreate and the back key, the menu fields are the working copy of the
 * settings.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import jp.talrelin.solomon.sdk.Ocr;
import jp.talrelin.solomon.sdk.SolomonMenuExpiration;

/**
 * 使用期限OCRのメニュー
 */
public class MenuOcrExpirationActivity extends Activity
{
	/**
	 * Each field is one row of the settings list. The initializers set the titles and, for the
	 * Boolean rows, the two choice labels; the values are filled from the received
	 * SolomonMenuExpiration in onCreate.
	 */
	private MenuFactory.Menu<Ocr.AlgorithmType> mMenuAlgorithm = MenuFactory.makeMenuAlgorithm("アルゴリズム");
	private MenuFactory.Menu<Ocr.VideoModeType> mMenuVideoMode = MenuFactory.makeMenuVideoMode("ビデオモード");
	private MenuFactory.Menu<Boolean> mMenuFontDot = MenuFactory.makeMenuBoolean("ドット印字", new String[]{"有効", "無効"});
	private MenuFactory.Menu<Ocr.ExpirationInputFormatType> mMenuInputFormat = MenuFactory.makeMenuExpirationInputFormat("入力フォーマット");
	private MenuFactory.Menu<Ocr.ExpirationYearFormatType> mMenuYearFormat = MenuFactory.makeMenuExpirationYearFormat("入力年号(西暦)");
	private MenuFactory.Menu<Ocr.ExpirationDateFormatType> mMenuDateFormat = MenuFactory.makeMenuExpirationDateFormat("入力月日");
	private MenuFactory.Menu<Boolean> mMenuSingleDigitMonthDate = MenuFactory.makeMenuBoolean("1桁の日にち", new String[]{"許可する", "許可しない"});
	private MenuFactory.Menu<Boolean> mMenuSeparatorPeriod = MenuFactory.makeMenuBoolean("ピリオド(YY.MM.DD)", new String[]{"許可する", "許可しない"});
	private MenuFactory.Menu<Boolean> mMenuSeparatorHyphen = MenuFactory.makeMenuBoolean("ハイフン(YY-MM-DD)", new String[]{"許可する", "許可しない"});
	private MenuFactory.Menu<Boolean> mMenuSeparatorSlash = MenuFactory.makeMenuBoolean("スラッシュ(YY/MM/DD)", new String[]{"許可する", "許可しない"});
	private MenuFactory.Menu<Boolean> mMenuSeparatorSpace = MenuFactory.makeMenuBoolean("スペース(YY MM DD)", new String[]{"許可する", "許可しない"});
	private MenuFactory.Menu<Boolean> mMenuSeparatorNon = MenuFactory.makeMenuBoolean("区切り無し(YYMMDD)", new String[]{"許可する", "許可しない"});
	private MenuFactory.Menu<Boolean> mMenuSeparatorKanji = MenuFactory.makeMenuBoolean("漢字(YY年MM月DD日)", new String[]{"許可する", "許可しない"});
	private MenuFactory.Menu<Ocr.ExpirationTermOptionCharType> mMenuTermOptionChar = MenuFactory.makeMenuExpirationTermOptionChar("上・中・下旬");
	private MenuFactory.MenuInt mMenuThreshold = MenuFactory.makeMenuInt("閾値", 0, 9, 1);
	/**
	 * Replaced by the deserialized object in onCreate; the back key writes into whichever instance
	 * is held here at that time.
	 */
	private SolomonMenuExpiration mSolomonMenuExpiration = new SolomonMenuExpiration(); 
	
	private void updateView()
	{
		// The order of this array is the order of the rows on screen; mMenuTermOptionChar comes
		// right after the single-digit row here, although its field is declared after the
		// separator fields.
		MenuFactory.IMenu[] menus = {
				mMenuAlgorithm,
				mMenuVideoMode,
				mMenuFontDot,
				mMenuInputFormat,
				mMenuYearFormat,
				mMenuDateFormat,
				mMenuSingleDigitMonthDate,
				mMenuTermOptionChar,
				mMenuSeparatorPeriod,
				mMenuSeparatorHyphen,
				mMenuSeparatorSlash,
				mMenuSeparatorSpace,
				mMenuSeparatorNon,
				mMenuSeparatorKanji,
				mMenuThreshold,
		};
		
		// The adapter holds the same menu objects as the fields, so a spinner choice updates the
		// field that onKeyDown later reads.
		MenuHelper.CustomAdapterForMenu adapterMenu = new MenuHelper.CustomAdapterForMenu(this, menus);
		ListView listView = (ListView)findViewById(R.id.list_view_ocr_expiration);
		listView.setAdapter(adapterMenu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_ocr_expiration);

		// 使用期限OCRのメニューを読み込む
		try {
			// Any failure while deserializing or copying values shows the exception message and
			// finishes the screen.
			mSolomonMenuExpiration = SolomonMenuExpiration.deserialize(this.getIntent().getStringExtra(MenuHelper.TAG_SOLOMON_MENU_EXPIRATION));
			mMenuAlgorithm.setValue(mSolomonMenuExpiration.algorithm());
			mMenuVideoMode.setValue(mSolomonMenuExpiration.videoMode());
			mMenuFontDot.setValue(mSolomonMenuExpiration.isEnabledFontDot());
			mMenuInputFormat.setValue(mSolomonMenuExpiration.inputFormat());
			mMenuYearFormat.setValue(mSolomonMenuExpiration.yearFormat());
			mMenuDateFormat.setValue(mSolomonMenuExpiration.dateFormat());
			mMenuSingleDigitMonthDate.setValue(mSolomonMenuExpiration.isEnabledSingleDigitMonthDate());
			mMenuTermOptionChar.setValue(mSolomonMenuExpiration.termOptionChar());
			mMenuSeparatorPeriod.setValue(mSolomonMenuExpiration.isEnabledSeparatorPeriod());
			mMenuSeparatorHyphen.setValue(mSolomonMenuExpiration.isEnabledSeparatorHyphen());
			mMenuSeparatorSlash.setValue(mSolomonMenuExpiration.isEnabledSeparatorSlash());
			mMenuSeparatorSpace.setValue(mSolomonMenuExpiration.isEnabledSeparatorSpace());
			mMenuSeparatorNon.setValue(mSolomonMenuExpiration.isEnabledSeparatorNon());
			mMenuSeparatorKanji.setValue(mSolomonMenuExpiration.isEnabledSeparatorKanji());
			mMenuThreshold.setValue(mSolomonMenuExpiration.threshold());
		}
		catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			// finish does not end onCreate, so updateView below still runs and builds the list
			// from whatever values were set before the failure.
			finish();
		}
		
		updateView();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Only the back key saves; other keys go straight to the superclass. The result is set
		// before the back action finishes the activity, so the caller receives it.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent();
			
			// 使用期限OCRのメニューをソロモンSDKに設定
			mSolomonMenuExpiration.setAlgorithm(mMenuAlgorithm.value());
			mSolomonMenuExpiration.setVideoMode(mMenuVideoMode.value());
			mSolomonMenuExpiration.enableFontDot(mMenuFontDot.value());
			mSolomonMenuExpiration.setInputFormat(mMenuInputFormat.value());
			mSolomonMenuExpiration.setYearFormat(mMenuYearFormat.value());
			mSolomonMenuExpiration.setDateFormat(mMenuDateFormat.value());
			mSolomonMenuExpiration.enableSingleDigitMonthDate(mMenuSingleDigitMonthDate.value());
			mSolomonMenuExpiration.setTermOptionChar(mMenuTermOptionChar.value());
			mSolomonMenuExpiration.enableSeparatorPeriod(mMenuSeparatorPeriod.value());
			mSolomonMenuExpiration.enableSeparatorHyphen(mMenuSeparatorHyphen.value());
			mSolomonMenuExpiration.enableSeparatorSlash(mMenuSeparatorSlash.value());
			mSolomonMenuExpiration.enableSeparatorSpace(mMenuSeparatorSpace.value());
			mSolomonMenuExpiration.enableSeparatorNon(mMenuSeparatorNon.value());
			mSolomonMenuExpiration.enableSeparatorKanji(mMenuSeparatorKanji.value());
			mSolomonMenuExpiration.setThreshold(mMenuThreshold.value());
			
			// The updated object is serialized under the same key it arrived with, so the caller
			// reads it back with TAG_SOLOMON_MENU_EXPIRATION.
			intent.putExtra(MenuHelper.TAG_SOLOMON_MENU_EXPIRATION, mSolomonMenuExpiration.serialize());
			setResult(RESULT_OK, intent);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These lifecycle overrides only call through to the superclass and add no behaviour.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
