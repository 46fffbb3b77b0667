package jp.talrelin.solomon.sdk;

import android.content.Context;

import java.io.File;

/**
 * EzImgコマンドのデコーダインタフェース。
 */
public final class EzImgOcr {
	/** 空文字。 */
	private static final String STRING_EMPTY = "";
	
	private SolomonDecoderOcr mSolomonDecoderOcr;
	private Context mContext;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param context Activityのコンテキスト
	 * @throws IllegalArgumentException
	 *             引数がnullの場合。
	 */
	public EzImgOcr(Context context) throws IllegalArgumentException {
		if (context == null) {
			throw new IllegalArgumentException("Null argument is not accepted.");
		}
		mContext = context;
	}
	
	/**
	 * ライブラリーを初期化する。
	 * SolomonDecoderOcrインスタンスを生成する。初期化が完了後にコマンドを実行可能にする。
	 * コマンドを実行しようとしてもライブラリー初期化が完了していないとコマンドを実行できない。
	 *
	 * @return SOLOMON_CMD_SUCCESS = 0 .. 正常に実行されたことを示す。
	 * 		  SOLOMON_SERVICE_LICENSE_ERROR = 1 .. ライセンスに失敗したことを示す。
	 * 		  SOLOMON_DECODER_LIBRARY_DUPLICATED = 2 .. ライブラリーが２重化したことを示す。
	 * 		  SOLOMON_CMD_ERROR = 9 .. 異常が発生したことを示す。
	 */
	public int init() {
		// Repeated calls reuse the existing instance, so a second init only re-reports the license
		// state and does not construct a second decoder.
		try {
			// To avoid calling constructor for many times, if repeatedly called.
			if (null == mSolomonDecoderOcr) {
				mSolomonDecoderOcr = new SolomonDecoderOcr(mContext);
			}
		} catch (Exception e) {
			// A failed construction leaves the field null, so every other command returns 9 until
			// init succeeds.
			mSolomonDecoderOcr = null;
			e.printStackTrace();
		}
		
		if (null != mSolomonDecoderOcr) {
			if (mSolomonDecoderOcr.isVerifiedLicense()) {
				return  0;
			} else {
				return  1;
			}
		} else {
			// Construction failed while instanceCount() is exactly 1, so the result is 2
			// (duplicated); any other count gives 9.
			if (1 == SolomonDecoderOcr.instanceCount()) {
				return  2;
			} else {
				return 9;
			}
		}
	}
	
	/**
	 * ライブラリーの機能を設定する。
	 *
	 * @param settingFilePath 機能設定ファイルのファイルパス
	 * @return SOLOMON_CMD_SUCCESS = 0 .. 正常に実行されたことを示す。
	 * 		  SOLOMON_TARGET_FILE_NOT_FOUND = 1 .. 対象ファイルがないことを示す。
	 * 		  SOLOMON_CMD_INVALID = 2　.. ファイルが不正なことを示す。
	 * 		  SOLOMON_CMD_ERROR = 9 .. 異常が発生したことを示す。
	 */
	public int setting(String settingFilePath) {
		if (null == mSolomonDecoderOcr) {
			return 9;
		}
		
		int cmdResult = 9;
		boolean isExistFile = false;
		
		try {
			File file = new File(settingFilePath);
			// A missing file returns 1 without calling the library.
			if (file.exists()) {
				isExistFile = true;
				mSolomonDecoderOcr.load(settingFilePath);
				cmdResult = 0;
			}
			
			if (!isExistFile) {
				cmdResult = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception after the existence check means the file was found but rejected (2). An
			// exception before it, such as from new File(null), is reported as 1.
			cmdResult = isExistFile ? 2 : 1;
		}
		
		return cmdResult;
	}
	
	/**
	 * ライセンスファイルを読み込み、機能実行の可否を設定する。
	 *
	 * @param licenseFilePath ライセンスファイルのファイルパス
	 * @return SOLOMON_CMD_SUCCESS = 0 .. 正常に実行されたことを示す。
	 * 		  SOLOMON_TARGET_FILE_NOT_FOUND = 1 .. 対象ファイルがないことを示す。
	 * 		  SOLOMON_CMD_INVALID = 2　.. ファイルが不正なことを示す。
	 * 		  SOLOMON_CMD_ERROR = 9 .. 異常が発生したことを示す。
	 */
	public int license(String licenseFilePath) {
		if (null == mSolomonDecoderOcr) {
			return 9;
		}
		
		int cmdResult = 9;
		boolean isExistFile = false;
		
		try {
			File file = new File(licenseFilePath);
			if (file.exists()) {
				isExistFile = true;
				mSolomonDecoderOcr.verifyLicense(licenseFilePath);
				cmdResult = 0;
			}
			
			if (!isExistFile) {
				cmdResult = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Same mapping as setting(): 2 only when the file existed before the library threw.
			cmdResult = isExistFile ? 2 : 1;
		}
		
		return cmdResult;
	}
	
	/**
	 * ライブラリーにコマンドを実行し、値を設定する。
	 *
	 * @param cmd 実行するコマンド文字列
	 * @return SOLOMON_CMD_SUCCESS = 0 .. 正常に実行されたことを示す。
	 * 		  SOLOMON_CMD_INVALID = 1　.. コマンドが不正なことを示す。
	 * 		  SOLOMON_CMD_ERROR = 9 .. 異常が発生したことを示す。
	 */
	public int command(String cmd) {
		if (null == mSolomonDecoderOcr) {
			return 9;
		}
		
		int cmdResult = 9;
		
		try {
			mSolomonDecoderOcr.executeCommand(cmd);
			cmdResult = 0;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			cmdResult = 1;
		} catch (Exception e) {
			cmdResult = 9;
		}
		
		return cmdResult;
	}
	
	/**
	 * ライブラリーにイメージを認識させ、読取結果文字列を取得する。
	 *
	 * @param timeoutMillisecond 認識タイムアウト時間[ミリ秒]
	 * @param textDivider データ終端記号文字列
	 * @param lineFeed 改行コード置換用文字列
	 * @return 結果取得タスク結果コードを含む読み取ったデータ文字列
	 */
	public String read(int timeoutMillisecond, String textDivider, String lineFeed) {
		int resultCode = 0;
		
		if (null == mSolomonDecoderOcr) {
			resultCode = 9;
			// The reply keeps its format even without a library: empty text, the divider, then a
			// two-digit code, e.g. "" + divider + "09".
			return String.format("%s%s%02d", STRING_EMPTY, textDivider, resultCode);
		}
		
		// Both waits share one budget, polled every 100 ms. For example, 1000 ms allows 10 polls
		// in total across waiting to start and waiting for a result. A zero or negative timeout
		// skips both loops, so decoding is never started.
		int millisecondRemaining = timeoutMillisecond;
		for (; millisecondRemaining > 0; millisecondRemaining -= 100) {
			if (mSolomonDecoderOcr.isReadyToDecode()) {
				mSolomonDecoderOcr.startDecode();
				break;
			} else {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		for (; millisecondRemaining > 0; millisecondRemaining -= 100) {
			if (mSolomonDecoderOcr.isDecoded()) {
				break;
			} else {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// If the budget ran out first, the running decode is stopped so it does not continue past
		// the timeout.
		if (mSolomonDecoderOcr.isDecoded()) {
			// To create a result. Afterward of the following if.
		} else {
			// Task is alive with conducting out of timeout.
			mSolomonDecoderOcr.stopDecode();
		}
		
		String result = STRING_EMPTY;
		
		// 0 means no result, 1 decoded, 2 decoded with a warning.
		if (false == mSolomonDecoderOcr.isDecoded()) {
			resultCode = 0;
		} else {
			if (mSolomonDecoderOcr.isAssertedWarning()) {
				resultCode = 2; // 認識テキスト全体に疑わしい文字があった場合は２。
			} else {
				resultCode = 1;
			}
		}
		
		// \n, \r\n and \r all become lineFeed. The text is appended even when nothing was decoded.
		// lineFeed is a regex replacement, so '$' and '\' in it are interpreted.
		result = mSolomonDecoderOcr.text().replaceAll("\\n|\\r\\n|\\r", lineFeed)+textDivider+String.format("%02d", resultCode);
		
		return result;
	}
	
	/**
	 * ライブラリーを解放する。
	 *
	 * @return SOLOMON_CMD_SUCCESS = 0 .. 正常に実行されたことを示す。
	 * 		  SOLOMON_CMD_ERROR = 9 .. 異常が発生したことを示す。
	 */
	public int deinit() {
		if (null == mSolomonDecoderOcr) {
			return 9;
		}
		
		int cmdResult = 9;
		
		try {
			mSolomonDecoderOcr.release();
			// Clearing the field makes later commands return 9 until init is called again. If
			// release throws, the instance is kept and 1 is returned.
			mSolomonDecoderOcr = null;
			cmdResult = 0;
		} catch (Exception e) {
			e.printStackTrace();
			cmdResult = 1;
		}
		
		return cmdResult;
	}
}
