/*
 * Wraps a native code-area detection library behind static calls and gates it on a license held by
 * a separately installed bound service. startup must run first: it stores the context and
 * callback, loads settings from a bundled properties file, and binds to the service unless the
 * native side reports an emulator, with bind success or loss reported through the callback.
 * Activation, license checks and updates fetch or store the license code through that service, run
 * the native step, then copy row, column, count and line-weight values into one shared parameter
 * cache that the getters read. Analysis and drawing pass images to the native side and translate
 * between object lists and flat long arrays ended by -1.
 */
package com.selnenix.ccsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.selnenix.ccsdk.ccservice.LicenseManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CCSDK extends Activity{
	/**
	 * 基点配列用定数
	 */
	private static final int BasePiontLength = 200;
	/**
	 * 基点ID-基点INDEX対応配列用定数
	 */
	private static final int CCBasePointSize = 2;
	/**
	 * 解析データ用矩形情報のサイズ
	 */
	private static final int CCDetailSize = 9;
	/**
	 * 解析データ配列用定数
	 */
	private static final int AnalyzeDataLength = CCSDK.AnalyzeMaxCount * CCDetailSize;
	/**
	 * 解析データの最大数
	 */
	private static final int AnalyzeMaxCount = 100;
	/**
	 * Failure text stored in the cache and thrown when InitializeWithProductID or
	 * updateLicenseInfo finds no bound service on a real device.
	 */
	private static final String MESSAGE_SERVICE_DISCONNECT = "\u30b5\u30fc\u30d3\u30b9\u3078\u306e\u63a5\u7d9a\u304c\u884c\u308f\u308c\u3066\u3044\u307e\u305b\u3093\u3002";
	/**
	 * Single static cache shared by every caller; it holds settings from ReadProperties and the
	 * values copied from the native engine after license calls, and the getters only read it.
	 */
	private static CCParameters _ccParam = new CCParameters();
	/**
	 * Binder proxy for the license service; non-null only between onServiceConnected and a
	 * disconnect or shutdown, and checked on real devices before each license call.
	 */
	private static LicenseManager ccService = null;
	/**
	 * Set by startup and read by ReadProperties, the proxy lookups and the native license calls,
	 * so all of those need startup to have run first.
	 */
	private static Context appContext = null;
	/**
	 * Receives 0 when the service is usable and 1 when it is lost; startup assigns it before
	 * bindService so it is in place when a binding event arrives.
	 */
	private static CCSDKCallback _sdkCallback = null;
	private static ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the proxy sends later license calls down their not-connected path instead
			// of into a dead binder.
			Log.e("CCSDK", "ServiceConnection.onServiceDisconnected()");
			ccService = null;
			_sdkCallback.onServiceBind(1);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Binding is asynchronous, so license calls made before this runs still see a null
			// proxy.
			ccService = LicenseManager.Stub.asInterface(service);
			_sdkCallback.onServiceBind(0);
		}
	};
	/**
	 * Loads the native library when the class is first initialized, before any native method below
	 * can be reached.
	 */
	static
    {
        System.loadLibrary("CCSDK");
    }
	public static boolean startup(Context context, CCSDKCallback cb) {
		// ReadProperties runs after appContext is set because it loads through this context's
		// class loader and falls back to its package name for the application key.
		appContext = context;
		_sdkCallback = cb;

		ReadProperties();	// 免許登録（ライセンス処理）時用のコンポーネント通信設定読込

		if(!isEmurator()) {
			// 免許登録（ライセンス処理）時のコンポーネントとバインドを行う
			Intent intent = new Intent(LicenseManager.class.getName());
			// The service intent must be explicit: it names the installed service that answers the
			// action. A true return only means the bind was requested. ccService is set later, in
			// onServiceConnected.
			for (ResolveInfo info : appContext.getPackageManager().queryIntentServices(intent, 0)) {
				// Each match overwrites the previous component, so when several services answer,
				// the last one listed is bound; with no match the component stays null and startup
				// returns false.
				intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
			}
			if(intent.getComponent() == null || !appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
				Log.e("CCSDK", "startup : \u30d0\u30a4\u30f3\u30c9\u5931\u6557");
				return false;
			} else {
				return true;
			}
		} else {
			// On an emulator nothing is bound, so the callback is told 0 synchronously, before
			// startup returns.
			_sdkCallback.onServiceBind(0);
			return true;
		}
	}
	
	public static void shutdown() {
		// Unbinds and clears the context only when a proxy is held; CCFinalize runs in every case,
		// including on an emulator where nothing was bound.
		if(ccService != null) {
			// バインドを解除する
			appContext.unbindService(serviceConnection);
			ccService = null;
			appContext = null;
		}
		//ライセンス解放
		CCFinalize();
	}
	
	public static boolean setProxyAddressPort(Context context, String address ,String port) {
		// Accepts both values empty or both non-empty after trimming, with null treated as empty;
		// storing two empty strings clears the proxy. A mismatch such as address "  " with port
		// "8080" returns false and leaves the stored values untouched.
		boolean bRet = true;
		//Preferences取得
		SharedPreferences prefs = context.getSharedPreferences("CCSDK_CONFIG", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		if(address == null) address = "";
		if(port    == null) port    = "";
		if (address.trim().length() == 0 && port.trim().length() != 0) {
			bRet = false;
		} else if (port.trim().length() == 0 && address.trim().length() != 0 ) {
			bRet = false;
		} else {
			editor.putString("PROXY_ADDRESS", address.trim());
			editor.putString("PROXY_PORT",    port.trim());
			//Preferences保存
			editor.commit();
		}
		return bRet;
	}

	public static String getProxyAddress(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CCSDK_CONFIG", MODE_PRIVATE);
		// An empty string comes back when no proxy was stored; the license calls pass it to the
		// native side as is.
		String retAddr = prefs.getString("PROXY_ADDRESS", "");
		return retAddr;
	}

	public static String getProxyPort(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CCSDK_CONFIG", MODE_PRIVATE);
		String retPort = prefs.getString("PROXY_PORT", "");
		return retPort;
	}
	
	public static boolean isActivated() {
		// On real devices the license code is read from the service under the application key; on
		// an emulator it stays null when handed to the native check.
		String sLicenseCode = null;
		if(!isEmurator()) {
			if(ccService == null) {
				Log.e("CCSDK", "isActivated : \u30b5\u30fc\u30d3\u30b9\u672a\u63a5\u7d9a");
				_ccParam.IsActivate = false;
				return _ccParam.IsActivate;
			}
			try {
				// ライセンス情報の取得
				sLicenseCode = ccService.getLicenseInfo(_ccParam.ApplicationKey);
			} catch (RemoteException e) {
				Log.e("CCSDK", "isActivated : \u8a8d\u8a3c\u60c5\u5831\u53d6\u5f97\u5931\u6557");
				_ccParam.IsActivate = false;
				_ccParam.ActivationMesseage = e.getMessage();
				return _ccParam.IsActivate;
			}
		}

		_ccParam.IsActivate     = CCIsActivation(appContext, sLicenseCode, _ccParam.LocalWebServicePort);
		_ccParam.ActivationMesseage  = getCCActivationMesseage();
		if(!_ccParam.IsActivate) {
			Log.e("CCSDK", "isActivated() \u8a8d\u8a3c\u5931\u6557:" + _ccParam.ActivationMesseage );
		}
		// Copied whether the check passed or failed, so after a failure the getters return
		// whatever the engine now reports.
		_ccParam.RowCount       = getCCRowCount();
		_ccParam.ColCount       = getCCColCount();
		_ccParam.LicenseCount   = getCCLicenseCount();
		_ccParam.WhileLineWeight       = getCCWhileLineWeight();
		_ccParam.BlackLineWeight = getCCBlackLineWeight();
		_ccParam.InsideLineWeight    = getCCInsideLineWeight();
		return _ccParam.IsActivate;
	}

	public static void InitializeWithProductID(String certapiUrl,String productID, String productID2) throws ActivateFailedException {
		// Reads the saved proxy through appContext, so startup must have run. Throws when the
		// service is not bound on a real device, when native activation fails, or when storing the
		// new license code fails; the cache values are refreshed only after all of these succeed.
		String proxyAddr = getProxyAddress(appContext);
		String proxyPort = getProxyPort(appContext);

		if(!isEmurator()){
			if(ccService == null) {
				Log.e("CCSDK", "initializeWithProductID : \u30b5\u30fc\u30d3\u30b9\u672a\u63a5\u7d9a");
				_ccParam.IsActivate = false;
				_ccParam.ActivationMesseage = MESSAGE_SERVICE_DISCONNECT;
				throw new ActivateFailedException(_ccParam.ActivationMesseage);
			}
		}
		// アクティベーション
		_ccParam.IsActivate   = CCActivation(certapiUrl, productID, productID2, appContext, _ccParam.LocalWebServicePort, proxyAddr, proxyPort);
		_ccParam.ActivationMesseage = getCCActivationMesseage();
		if(!_ccParam.IsActivate) {
			Log.e("CCSDK", "initializeWithProductID() \u8a8d\u8a3c\u5931\u6557:" + _ccParam.ActivationMesseage);
			throw new ActivateFailedException(_ccParam.ActivationMesseage);
		}
		// アクティベーションに成功した場合、エンジン内部から認証情報を取得する
		if(!isEmurator()){
			// The code produced by a successful activation is read from the engine and handed to
			// the service, where isActivated and updateLicenseInfo later fetch it.
			String sLicenseCode = getCCLicenseInfo();
			try {
				if(ccService == null) {
					Log.e("CCSDK", "CCSaveLicenseInfo : \u30b5\u30fc\u30d3\u30b9\u672a\u63a5\u7d9a");
				}
				// 認証情報をプロバイダに登録する
				String result = ccService.setLicenseInfo(_ccParam.ApplicationKey, sLicenseCode);
				// A null result means the service stored the code; any other value is its failure
				// text and becomes the exception message.
				if(result != null) {
					Log.e("CCSDK", "\u30e9\u30a4\u30bb\u30f3\u30b9\u60c5\u5831\u53d6\u5f97\u30fb\u767b\u9332\u5931\u6557 : " + result);
					throw new ActivateFailedException(result);
				}
			} catch (Exception e) {
				// This catch also receives the exception thrown just above and any runtime failure
				// from the remote call, rewrapping each with the same message and that exception's
				// own cause.
				Log.e("CCSDK", e.getMessage());
				throw new ActivateFailedException(e.getMessage(), e.getCause());
			}
		}

		_ccParam.RowCount       = getCCRowCount();
		_ccParam.ColCount       = getCCColCount();
		_ccParam.LicenseCount   = getCCLicenseCount();
		_ccParam.WhileLineWeight       = getCCWhileLineWeight();
		_ccParam.BlackLineWeight = getCCBlackLineWeight();
		_ccParam.InsideLineWeight    = getCCInsideLineWeight();
	}
	public static boolean updateLicenseInfo() throws ActivateFailedException {
		// Returns false without touching the cache on an emulator, and throws when the service is
		// missing, the stored code cannot be read, the native update fails or the service rejects
		// the new code; true means every step passed.
		String proxyAddr = getProxyAddress(appContext);
		String proxyPort = getProxyPort(appContext);
		if(isEmurator()) {
			return false;
		}
		if(ccService == null) {
			Log.e("CCSDK", "updateLicenseInfo : \u30b5\u30fc\u30d3\u30b9\u672a\u63a5\u7d9a");
			_ccParam.IsActivate = false;
			_ccParam.ActivationMesseage = MESSAGE_SERVICE_DISCONNECT;
			throw new ActivateFailedException(_ccParam.ActivationMesseage);
		}
		String sLicenseCode;
		try {
			sLicenseCode = ccService.getLicenseInfo(_ccParam.ApplicationKey);
		} catch (RemoteException e) {
			Log.e("CCSDK", "updateLicenseInfo : \u8a8d\u8a3c\u60c5\u5831\u53d6\u5f97\u5931\u6557 = " + e.getMessage());
			_ccParam.IsActivate = false;
			_ccParam.ActivationMesseage = e.getMessage();
			throw new ActivateFailedException(_ccParam.ActivationMesseage);
		}

		// The native update takes the stored code plus the saved proxy settings, the same proxy
		// source InitializeWithProductID uses.
		_ccParam.IsActivate   = CCUpdateLicense(appContext, sLicenseCode, proxyAddr, proxyPort);
		_ccParam.ActivationMesseage = getCCActivationMesseage();
		if(!_ccParam.IsActivate) {
			Log.e("CCSDK", "updateLicenseInfo() \u8a8d\u8a3c\u5931\u6557:" + _ccParam.ActivationMesseage);
			throw new ActivateFailedException(_ccParam.ActivationMesseage);
		}
		_ccParam.RowCount       = getCCRowCount();
		_ccParam.ColCount       = getCCColCount();
		_ccParam.LicenseCount   = getCCLicenseCount();
		_ccParam.WhileLineWeight       = getCCWhileLineWeight();
		_ccParam.BlackLineWeight = getCCBlackLineWeight();
		_ccParam.InsideLineWeight    = getCCInsideLineWeight();

		// Written back to the service unless it is the same String object read earlier; a non-null
		// reply is failure text and is thrown.
		String newLicenseCode = getCCLicenseInfo();
		if(newLicenseCode != sLicenseCode){
			try {
				String result =ccService.updateLicenseInfo(_ccParam.ApplicationKey, newLicenseCode);
				if(result != null){
					Log.e("CCSDK", "\u30e9\u30a4\u30bb\u30f3\u30b9\u60c5\u5831\u66f4\u65b0\u5931\u6557 : " + result);
					throw new ActivateFailedException(result);
				}
			} catch (Exception e) {
				throw new ActivateFailedException(e.getMessage(), e.getCause());
			}
		}
		return true;
	}

	public static List<CCDetail> Analyze(int[] pixels, int width, int height, int format, int num)  {
		// The native result is a flat array of 9-long records; the message cache is refreshed
		// after every analysis, and a null result becomes an empty list.
		long longRectArray[];
		// コードエリア解析の呼び出し
		longRectArray       = CCAnalyze(pixels, width, height, format, num);
		_ccParam.ActivationMesseage  = getCCActivationMesseage();
		return LongArray2CCDetailList(longRectArray);
	}

	/**
	 * コード切り出し処理
	 * Bitmap版(ARGBのピクセル配列として解析します)
	 * @param img       Bitmapクラス
	 * @return          解析結果（CCDetail）
	 */
	public static List<CCDetail> Analyze(Bitmap img, int format, int num) {
		// Pixels are copied row by row with the bitmap width as stride, giving the width*height
		// ARGB layout the int[] overload receives.
		int pixels[] = new int[(img.getWidth() * img.getHeight())];
		img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return Analyze(pixels, img.getWidth(), img.getHeight(), format, num);
	}

	public static List<CCDetail> AnalyzeYuv(byte[] Yuv, int width, int height, int format, int num, int pixels[])  {
		// pixels is handed to the native call too; the Bitmap overload below sizes it to
		// width*height and copies it into its bitmap afterwards.
		long longRectArray[];
		// コードエリア解析の呼び出し
		longRectArray       = CCAnalyzeYuv(Yuv, width, height, format, num, pixels);
		_ccParam.ActivationMesseage  = getCCActivationMesseage();
		return LongArray2CCDetailList(longRectArray);
	}

	public static List<CCDetail> AnalyzeYuvSimple(byte[] Yuv, int width, int height, int format, int num )  {
		// Same flow as AnalyzeYuv but with no pixel buffer passed to the native side.
		long longRectArray[];
		// コードエリア解析の呼び出し
		longRectArray       = CCAnalyzeYuvSimple(Yuv, width, height, format, num);
		_ccParam.ActivationMesseage  = getCCActivationMesseage();
		return LongArray2CCDetailList(longRectArray);
	}

	public static List<CCDetail> AnalyzeYuv(byte[] Yuv, int width, int height, int format, int num, Bitmap bitMap) {
		int pixels[] = new int[(width * height)];
		List<CCDetail> result = AnalyzeYuv(Yuv, width, height, format, num, pixels);
		// The buffer filled during analysis is copied into bitMap, which setPixels requires to be
		// mutable and at least width by height.
		bitMap.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	public static String GetCcValue(long ccId){
		// Delegates to the native lookup with no caching or checks.
		return CCGetCcValue(ccId);
	}

	public static List<CCBasePoint> getCCPointBase(){
		long longRectArray[];
		// 基点情報の取得
		longRectArray = CCGetCCPointBase();
		return LongArray2CCBasePointList(longRectArray);
	}

	/**
	 * コードエリア描画(Pixel)
	 * @param pixels        画像（Pixel形式）
	 * @param width         画像の横
	 * @param height        画像の縦
	 * @param ccDetailList  コードエリアリスト（CCDetail）
	 * @param colorValue    描画色
	 * @return              描画結果（Pixel）
	 */
	public static int[] DrawCodeArea(int[] pixels, int width, int height, List<CCDetail> ccDetailList, int colorValue) {
		// The list is flattened into the fixed 900-long layout first, so at most 100 areas can be
		// passed; a null list draws none because the array then starts with -1.
		return CCDrawCodeArea(pixels, width, height, CCDetailList2LongArray(ccDetailList), colorValue);
	}

	/**
	 * コードエリア描画(Bitmap)
	 * @param Img           画像(Bitmap)
	 * @param ccDetailList  コードエリアリスト（CCDetail）
	 * @param colorValue    描画色
	 * @return              描画結果（Bitmap）
	 */
	public static Bitmap DrawCodeArea(Bitmap Img, List<CCDetail> ccDetailList, int colorValue) {
		// Img is only read; the result is a new bitmap with Img's size and config, or null when
		// the native draw returns null.
		Bitmap bmp = null;
		int pixels[] = new int[(Img.getWidth() * Img.getHeight())];
		Img.getPixels(pixels, 0, Img.getWidth(), 0, 0, Img.getWidth(), Img.getHeight());
		pixels = DrawCodeArea(pixels, Img.getWidth(), Img.getHeight(), ccDetailList, colorValue);
		if(pixels != null){
			bmp = Bitmap.createBitmap(pixels, Img.getWidth(), Img.getHeight(), Img.getConfig());
		}
		return bmp;
	}

	/**
	 * コードエリア基点付き描画(Pixel)
	 * @param pixels        画像（Pixel形式）
	 * @param width         画像の横
	 * @param height        画像の縦
	 * @param ccDetailList  コードエリアリスト（CCDetail）
	 * @param pointBase     基点リスト（CCBasePoint）
	 * @param flag          描画指定
	 * @return              描画結果（Pixel）
	 */
	public static int[] DrawCodeAreaPoint(int[] pixels, int width, int height, List<CCDetail> ccDetailList, List<CCBasePoint> pointBase, int flag) {
		// Both lists are flattened to fixed-size arrays ended by -1; flag is passed in the native
		// colorValue slot.
		return CCDrawCodeAreaPoint(pixels, width, height, CCDetailList2LongArray(ccDetailList), CCBasePointList2LongArray(pointBase), flag);
	}

	/**
	 * コードエリア基点付き描画(Bitmap)
	 * @param Img           画像(Bitmap)
	 * @param ccDetailList  コードエリアリスト（CCDetail）
	 * @param pointBase     基点リスト（CCBasePoint）
	 * @param flag          描画指定
	 * @return              描画結果（Bitmap）
	 */
	public static Bitmap DrawCodeAreaPoint(Bitmap Img, List<CCDetail> ccDetailList, List<CCBasePoint> pointBase, int flag) {
		// Works like the Bitmap DrawCodeArea: Img is only read, and null comes back when the
		// native draw returns null.
		Bitmap bmp = null;
		int pixels[] = new int[(Img.getWidth() * Img.getHeight())];
		Img.getPixels(pixels, 0, Img.getWidth(), 0, 0, Img.getWidth(), Img.getHeight());
		pixels = DrawCodeAreaPoint(pixels, Img.getWidth(), Img.getHeight(), ccDetailList, pointBase, flag);
		if(pixels != null){
			bmp = Bitmap.createBitmap(pixels, Img.getWidth(), Img.getHeight(), Img.getConfig());
		}
		return bmp;
	}

	/**
	 * These getters return the cache set by the last isActivated, successful
	 * InitializeWithProductID or successful updateLicenseInfo; before any of these they return the
	 * zero defaults.
	 */
	public static int getColCount(){
		return _ccParam.ColCount;
	}
	public static int getRowCount(){
		return _ccParam.RowCount;
	}
	public static long getLicenseCount(){
		return _ccParam.LicenseCount;
	}
	public static int getWhiteLineWeight(){
		return _ccParam.WhileLineWeight;
	}
	public static int getBlackLineWeight(){
		return _ccParam.BlackLineWeight;
	}
	public static int getInsideBlackWeight(){
		return _ccParam.InsideLineWeight;
	}
	public static String getCCSDKVersion(){
		// Queries the native library directly rather than the cache.
		return getCCVersion();
	}

	// CCDetailListデータを配列データに変換
	private static long[] CCDetailList2LongArray(List<CCDetail> ccList)  {
		// Each entry takes 9 longs: ccId, then X and Y of the top-left, top-right, bottom-right
		// and bottom-left corners, in a 900-long array holding 100 entries. A -1 in the next ccId
		// slot ends the list, e.g. two entries fill 0 to 17 and slot 18 gets -1; exactly 100
		// entries leave no room and no marker, and more than 100 overflow the array. A null list
		// becomes a lone -1, read as empty.
		long[] convertData = new long[AnalyzeDataLength];
		if(ccList == null){
			convertData[0] = -1;
			return convertData;
		}
		for(int i = 0; i < ccList.size(); i++)
		{
			convertData[(i * CCDetailSize) + 0] = ccList.get(i).ccId;
			convertData[(i * CCDetailSize) + 1] = ccList.get(i).topLeft.X;
			convertData[(i * CCDetailSize) + 2] = ccList.get(i).topLeft.Y;
			convertData[(i * CCDetailSize) + 3] = ccList.get(i).topRight.X;
			convertData[(i * CCDetailSize) + 4] = ccList.get(i).topRight.Y;
			convertData[(i * CCDetailSize) + 5] = ccList.get(i).bottomRight.X;
			convertData[(i * CCDetailSize) + 6] = ccList.get(i).bottomRight.Y;
			convertData[(i * CCDetailSize) + 7] = ccList.get(i).bottomLeft.X;
			convertData[(i * CCDetailSize) + 8] = ccList.get(i).bottomLeft.Y;
		}
		if(AnalyzeMaxCount != ccList.size())
		{
			convertData[(ccList.size() * CCDetailSize) + 0] = -1;
		}
		return convertData;
	}

	// 配列データをCCDetailListに変換
	private static List<CCDetail> LongArray2CCDetailList(long[] rectArray)  {
		// Reads 9-long records until a ccId of -1 or the array end, so an id of -1 can never come
		// back as a real entry; null gives an empty list.
		if(rectArray == null){
			return new ArrayList<CCDetail>();
		}
		List<CCDetail> retList = new ArrayList<CCDetail>();
		for(int i = 0; i < rectArray.length; i += CCDetailSize)
		{
			if(rectArray[i] == -1){
				break;
			}
			CCDetail wkDetail = new CCDetail();
			wkDetail.ccId = rectArray[i + 0];
			wkDetail.topLeft.X = rectArray[i + 1];
			wkDetail.topLeft.Y = rectArray[i + 2];
			wkDetail.topRight.X = rectArray[i + 3];
			wkDetail.topRight.Y = rectArray[i + 4];
			wkDetail.bottomRight.X = rectArray[i + 5];
			wkDetail.bottomRight.Y = rectArray[i + 6];
			wkDetail.bottomLeft.X = rectArray[i + 7];
			wkDetail.bottomLeft.Y = rectArray[i + 8];
			retList.add(wkDetail);
		}
		return retList;
	}

	// CCBasePointListデータを配列データに変換
	private static long[] CCBasePointList2LongArray(List<CCBasePoint> ccBaseList)  {
		// Pairs of (ccId, basePointIndex) in a 200-long array with room for 100 points; e.g. three
		// points fill 0 to 5 and slot 6 gets -1. The check against 100 skips the marker when the
		// array is exactly full.
		long[] convertData = new long[BasePiontLength];
		if(ccBaseList == null){
			convertData[0] = -1;
			return convertData;
		}
		for(int i = 0; i < ccBaseList.size(); i++)
		{
			convertData[(i * CCBasePointSize) + 0] = ccBaseList.get(i).ccId;
			convertData[(i * CCBasePointSize) + 1] = ccBaseList.get(i).basePointIndex;
		}
		if(AnalyzeMaxCount != ccBaseList.size())
		{
			convertData[(ccBaseList.size() * CCBasePointSize) + 0] = -1;
		}
		return convertData;
	}


	// 配列データをCCBasePointListに変換
	private static List<CCBasePoint> LongArray2CCBasePointList(long[] rectArray)  {
		if(rectArray == null){
			return new ArrayList<CCBasePoint>();
		}
		List<CCBasePoint> retList = new ArrayList<CCBasePoint>();
		// Steps two longs at a time and stops at a -1 id, mirroring the writer above.
		for(int i = 0; i < rectArray.length; i += CCBasePointSize)
		{
			if(rectArray[i] == -1){
				break;
			}
			CCBasePoint wkDetail = new CCBasePoint();
			wkDetail.ccId = rectArray[i + 0];
			wkDetail.basePointIndex = rectArray[i + 1];
			retList.add(wkDetail);
		}
		return retList;
	}

	private static void ReadProperties() {
		// localWebServicePort replaces the 9090 default only when present and non-empty;
		// applicationKey falls back to the package name when the file is missing or the key is
		// empty. If loading throws, neither value changes, so the key keeps its previous value,
		// empty on the first run.
		Properties prop = new Properties();
		InputStream inputStream = null;
	    // プロパティファイルの読込
		try {
	        inputStream = appContext.getClassLoader().getResourceAsStream("ccsdk.properties");
		    if(inputStream != null){
			    prop.load(inputStream);
			    String port = prop.getProperty("localWebServicePort", "");
			    if(!port.isEmpty()) {
			    	_ccParam.LocalWebServicePort = port;
		    	}
			    String appkey = prop.getProperty("applicationKey", "");
			    if(!appkey.isEmpty()) {
			    	_ccParam.ApplicationKey = appkey;
		    	} else {
		    		_ccParam.ApplicationKey = appContext.getPackageName();
		    	}
		    } else {
		    	Log.w("CCSDK", "ReadProperties : \u30d7\u30ed\u30d1\u30c6\u30a3\u30d5\u30a1\u30a4\u30eb\u8aad\u8fbc\u5931\u6557");
	    		_ccParam.ApplicationKey = appContext.getPackageName();
		    }
	    } catch (IOException e) {
			Log.e("CCSDK", "ReadProperties : \u30d7\u30ed\u30d1\u30c6\u30a3\u306e\u8aad\u8fbc\u5931\u6557");
	    } finally {
	        try {
				if(inputStream != null){
		        	inputStream.close();
				}
			} catch (IOException e) {
				Log.e("CCSDK", "ReadProperties : \u30d7\u30ed\u30d1\u30c6\u30a3\u30d5\u30a1\u30a4\u30eb\u5165\u51fa\u529b\u4e2d\u306b\u4e88\u671f\u305b\u306c\u30a8\u30e9\u30fc\u304c\u767a\u751f");
			}
	    }
	}
	/**
	 * Native entry points; the getCC* calls and getCCActivationMesseage read values from the
	 * library, which the Java cache copies after license calls.
	 */
	private native static String CCGetCcValue(long ccId);
	private native static long[] CCGetCCPointBase();
	private native static long[] CCAnalyze(int[] image, int width, int height, int format, int num);
	private native static long[] CCAnalyzeYuv(byte[] image, int width, int height, int format, int num, int pixels[]);
	private native static long[] CCAnalyzeYuvSimple(byte[] image, int width, int height, int format, int num);
	private native static int[] CCDrawCodeArea(int[] image, int width, int height, long[] ccList, int colorValue);
	private native static int[] CCDrawCodeAreaPoint(int[] image, int width, int height, long[] ccList, long[] pointBase, int colorValue);
	private native static boolean CCActivation(String certapiUrl, String productID, String productID2, Context context, String localWebServicePort, String proxyAddress, String proxyPort);
	private native static boolean CCIsActivation(Context context, String licenseCode, String localWebServicePort);
	private native static boolean CCUpdateLicense(Context context, String licenseCode, String proxyAddress, String proxyPort);
	private native static void CCFinalize();
	private native static String getCCLicenseInfo();
	private native static boolean isEmurator();
	private native static long getCCLicenseCount();
	private native static String getCCActivationMesseage();
	private native static String getCCVersion();
	private native static int getCCRowCount();
	private native static int getCCColCount();
	private native static int getCCWhileLineWeight();
	private native static int getCCBlackLineWeight();
	private native static int getCCInsideLineWeight();
	
	/**
	 * Mutable holder whose defaults apply before any activation; the getters read the single
	 * static instance.
	 */
	private static class CCParameters {
		public boolean   IsActivate   = false;
		public String  ActivationMesseage = "";
		public int     RowCount   = 0;
		public int     ColCount   = 0;
		public long    LicenseCount   = 0;
		public int     WhileLineWeight        = 0;
		public int     BlackLineWeight = 0;
		public int     InsideLineWeight     = 0;
		/**
		 * Default port passed to native activation and checks when the properties file gives none.
		 */
		public String  LocalWebServicePort = "9090";
		/**
		 * Empty until ReadProperties sets it from the file or the package name; used as the key in
		 * every service call.
		 */
		public String  ApplicationKey = "";
	}
}
