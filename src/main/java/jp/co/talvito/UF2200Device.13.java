package jp.co.talvito;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;

import jp.co.talvito.callback.AntennaDuplicateCheckCallback;
import jp.co.talvito.callback.DataEventHandler;
import jp.co.talvito.callback.ErrorEventHandler;
import jp.co.talvito.callback.MisreadingPreventionSettingsCallback;
import jp.co.talvito.callback.ResultCallback;

class UF2200Device extends AbstractDevice
{

	/**
	 * Static, so all devices share this lock.
	 */
	static final Object mLock = new Object();
	/**
	 * Cleared at each start of the power automatic adjustment continuous read.
	 */
	private HashMap<String, Date> twiceDuplicateBuffar = new HashMap<String, Date>();
	private DataEventHandler dataEventHandler = null;
	private ResultCallback stopCallback = null;
	private boolean stopReqFlg;
	public int mDuplicationCheck;
	private Semaphore mPhaseSemaphore;
	private boolean modeChangingFlag;
	protected boolean m_isStopReadBarcode;
	private int readValPCW;
	private HashMap<String, Integer> mapWriteValue;
	
	@Override
	public int setAntennaDuplicateCheck(final int checked, final ResultCallback callback){
		int ret = 0;
		if(checked != 0 && checked != 1){
			Log.error("パラメータ checkedが範囲外");
			ret = Util.resultCodeSetter(153, 0);
		}else{
			ExecutorService service = Executors.newSingleThreadExecutor();
			try{
				service.execute(new Runnable() {
					@Override
					public void run() {
						try{
							Log.debug("Start waiting");
							// The permit is taken on the worker thread and given back in every
							// callback path below, so the antenna duplicate read and write of PCW
							// never overlap with another such call. An interrupt here happens
							// before the permit is held, so that path must not release it.
							mPhaseSemaphore.acquire();
							Log.debug("Stop waiting");

							configurationRead(false, "PCW", new ConfigurationReadListener(){
								@Override
								public void onReadConfiguration(int readValue, int resultCode,
										int resultCodeExtended) {
									if(resultCode != 0){
										Log.error("configurationReadコールバックエラー resultCode=" + resultCode +
												" resultCodeExtended=" + resultCodeExtended);
										if(callback != null){
											Log.info("コールバック 開始");
											callback.onCallback(resultCode, resultCodeExtended);
											Log.info("コールバック 終了");
										}
										mPhaseSemaphore.release();
										return;
									}
									// PCW bit 22 holds the antenna duplicate check setting
									int writeValPCW = readValue & ~0x400000;
									if(checked == 1){
										writeValPCW |= 0x400000;
									}

									configurationWrite(true, "PCW", writeValPCW, new ConfigurationWriteListener() {
										@Override
										public void onWriteConfiguration(int resultCode, int resultCodeExtended) {
											if(resultCode != 0){
												Log.error("onWriteConfiguration resultCode=" + resultCode +
														" resultCodeExtended=" + resultCodeExtended);
											}else{
												// The cached setting changes only after the device
												// accepted the write.
												mDuplicationCheck = checked;
												Log.debug("アンテナ重複チェック設定=" + mDuplicationCheck);
											}
											if(callback != null){
												Log.info("コールバック 開始");
												callback.onCallback(resultCode, resultCodeExtended);
												Log.info("コールバック 終了");
											}
											mPhaseSemaphore.release();
										}
									});
								}
							});

						}catch(InterruptedException e){
							e.printStackTrace();
							Log.error(e.getMessage());
							if(callback != null){
								Log.info("コールバック 開始");
								callback.onCallback(106, 0);
								Log.info("コールバック 終了");
							}
						}
					}
				});
				// shutdown does not wait: the task still runs, and the single thread ends when it
				// finishes.
				service.shutdown();
			}catch(RejectedExecutionException e){
				e.printStackTrace();
				Log.error(e.getMessage());
				ret = 106;
			}
		}
		return ret;
	}

	@Override
	public int getAntennaDuplicateCheck(final AntennaDuplicateCheckCallback callback){
		if(callback == null){
			Log.error("パラメータ callbackが無い");
			return Util.resultCodeSetter(153, 0);
		}

		ExecutorService service = Executors.newSingleThreadExecutor();
		try{
			service.execute(new Runnable() {
				@Override
				public void run() {
					try{
						Log.debug("Start waiting");
						mPhaseSemaphore.acquire();
						Log.debug("Stop waiting");

						configurationRead(false, "PCW", new ConfigurationReadListener(){
							@Override
							public void onReadConfiguration(int readValue,
									int resultCode, int resultCodeExtended) {
								if(resultCode != 0){
									Log.error("configurationReadコールバックエラー resultCode=" + resultCode +
											" resultCodeExtended=" + resultCodeExtended);
									Log.info("コールバック 開始");
									callback.onCallback(0, resultCode, resultCodeExtended);
									Log.info("コールバック 終了");
								}else{
									// The setting is reported as 0 when the read fails.
									mDuplicationCheck = ((readValue & 0x400000)
											== 0x400000) ? 1 : 0;
									Log.debug("アンテナ重複チェック設定=" + mDuplicationCheck);
									Log.info("コールバック 開始");
									callback.onCallback(mDuplicationCheck, resultCode, resultCodeExtended);
									Log.info("コールバック 終了");
								}
								mPhaseSemaphore.release();
							}
						});

					}catch(InterruptedException e){
						e.printStackTrace();
						Log.error(e.getMessage());
						Log.info("コールバック 開始");
						callback.onCallback(0, 106, 0);
						Log.info("コールバック 終了");
					}
				}
			});
			service.shutdown();
		}catch(RejectedExecutionException e){
			e.printStackTrace();
			Log.error(e.getMessage());
			return 106;
		}
		return 0;
	}

	@Override
	public int getMisreadingPreventionSettings(final MisreadingPreventionSettingsCallback callback) {
		if(callback == null){
			Log.error("パラメータ callbackが無い");
			return Util.resultCodeSetter(153, 0);
		}
		readValPCW = 0;
		return configurationRead(false, "PCW", new ConfigurationReadListener() {

			@Override
			public void onReadConfiguration(int readValue, int resultCode, int resultCodeExtended) {
				if(resultCode != 0){
					Log.info("コールバック 開始");
					callback.onCallback(0, resultCode, resultCodeExtended);
					Log.info("コールバック 終了");
					return;
				}
				Log.debug("PCWの内容:=0x" + Integer.toHexString(readValue));
				// Kept in a field because the nested PP1 callback needs the PCW low byte.
				readValPCW = readValue;

				int pcwD70 = readValue & 0x000000FF;
				Log.debug(
					"pcwD70    =0x" + Integer.toHexString(pcwD70));
				// A low byte of 0 maps to identifier 0 without reading PP1.
				if(pcwD70 == 0){
					Log.debug("D7-0が0の場合、読取識別番号=0で終了");
					Log.info("コールバック 開始");
					callback.onCallback(0, 0, 0);
					Log.info("コールバック 終了");
				}else{
					configurationRead(false, "PP1", new ConfigurationReadListener() {
						@Override
						public void onReadConfiguration(int readValue, int resultCode,
								int resultCodeExtended) {
							if(resultCode != 0){
								Log.info("コールバック 開始");
								callback.onCallback(0, resultCode, resultCodeExtended);
								Log.info("コールバック 終了");
								return;
							}
							Log.debug(
								"readValPP1=0x" + Integer.toHexString(readValue));
							int id = Util.getIdFromMisreadingPreventionSettingsTable(
									readValue, readValPCW & (0x000000FF));
	
							// A negative id means the PCW/PP1 pair matched no table entry, and it
							// is reported as 106.
							if (id < 0) {
								Log.info("コールバック 開始 resulcode = 106");
								callback.onCallback(0, 106, 0);
								Log.info("コールバック 終了");
								return;
							}
							Log.info("コールバック 開始 id = " + id);
							callback.onCallback(id, 0, 0);
							Log.info("コールバック 終了");
						}
					});
				}
			}
		});
	}

	@Override
	public int setMisreadingPreventionSettings(int id, final ResultCallback callback) {
		Log.debug("setMisreadingPreventionSettings enter id=" + id);
		// The callbacks read this entry from the field when they run, through the keys "PCWD70"
		// and "PP1".
		mapWriteValue = Util.getMisreadingPreventionSettingsTableValue(id);
		if(mapWriteValue == null){
			Log.error("パラメータ 読取識別番号不正:" + id);
			return Util.resultCodeSetter(153, 0);
		}
		return configurationRead(false, "PCW", new ConfigurationReadListener() {

			@Override
			public void onReadConfiguration(int readValue, int resultCode, int resultCodeExtended) {
				if(resultCode != 0){
					if(callback != null){
						Log.info("コールバック 開始");
						callback.onCallback(resultCode, resultCodeExtended);
						Log.info("コールバック 終了");
					}
					return;
				}
				Log.debug("読み込んだPCWの値：0x" + Integer.toHexString(readValue));
				final int fPCWD70Value = mapWriteValue.get("PCWD70");
				Log.debug("取得したPCWD7-0の値：0x" + fPCWD70Value);

				// Only bits 7-0 are replaced. For example, 0x12345678 with PCWD70 0x05 becomes
				// 0x12345605.
				int writeValPCW = readValue & ~0x000000FF;

				writeValPCW |= fPCWD70Value;

				Log.debug("作成したPCWの値：0x" + Integer.toHexString(writeValPCW));
				
				configurationWrite(true, "PCW", writeValPCW, new ConfigurationWriteListener() {
					
					@Override
					public void onWriteConfiguration(int resultCode, int resultCodeExtended) {
						if (resultCode != 0) {
							if (callback != null) {
								Log.info("コールバック 開始");
								callback.onCallback(resultCode, resultCodeExtended);
								Log.info("コールバック 終了");
							}
							return;
						}
						// A zero low byte leaves PP1 unwritten, which matches the read side that
						// skips PP1 for 0.
						if (fPCWD70Value == 0) {
							Log.info("PCWD7-0が0なのでPP1レジスタは書き込まずに終了");

							if (callback != null) {
								Log.info("コールバック 開始");
								callback.onCallback(resultCode, resultCodeExtended);
								Log.info("コールバック 終了");
							}
							return;
						}

						configurationWrite(true, "PP1", mapWriteValue.get("PP1"), new ConfigurationWriteListener() {

							@Override
							public void onWriteConfiguration(int resultCode, int resultCodeExtended) {
								if (callback != null) {
									Log.info("コールバック 開始");
									callback.onCallback(resultCode, resultCodeExtended);
									Log.info("コールバック 終了");
								}
							}
						});
					}
				});
			}
		});

	}
	private int setPCWD70ResultCode;
	private int setPCWD70(final int value, final ResultCallback callback) {
		Log.debug("setPCWD70 enter value:" + value);
		// Only one byte fits in PCW bits 7-0.
		if(value < 0 || value > 0xFF){
			Log.error("setPCWD70 引数不正:" + value);
			return Util.resultCodeSetter(153, 0);
		}
		int readResult = configurationRead(false, "PCW", new ConfigurationReadListener(){
			@Override
			public void onReadConfiguration(int readValue, int resultCode, int resultCodeExtended) {
				Log.debug("onReadConfiguration enter");
				if(resultCode != 0){
					Log.error("configurationReadがエラー終了 resultCode:" + resultCode);
					if(callback != null){
						Log.info("callback start");
						callback.onCallback(resultCode, resultCodeExtended);
						Log.info("callback end");
					}
					return;
				}

				Log.debug("readValue：0x" + Integer.toHexString(readValue));
				int writeValPCW = readValue & ~0x000000FF;
				writeValPCW |= value;
				Log.debug("newPCW   ：0x" + Integer.toHexString(writeValPCW));
				int ret = configurationWrite(true, "PCW", writeValPCW, new ConfigurationWriteListener() {
					@Override
					public void onWriteConfiguration(int resultCode, int resultCodeExtended) {
						Log.debug("onWriteConfiguration enter");
						setPCWD70ResultCode = resultCode;
						if(callback != null){
							Log.info("callback start");
							callback.onCallback(resultCode, resultCodeExtended);
							Log.info("callback end");
						}
					}
				});
				
				if(ret != 0){
					setPCWD70ResultCode = ret;
					if(callback != null){
						Log.info("callback start");
						callback.onCallback(ret, 0);
						Log.info("callback end");
					}
				}
			}
		});
		if(readResult != 0){
			setPCWD70ResultCode = readResult;
		}
		Log.debug("setPCWD70 leave ret:" + setPCWD70ResultCode);
		// The value returned is whatever the field holds at this point. It is the write result
		// only if the callbacks have already run.
		return setPCWD70ResultCode;
	}

	@Override
	public int startPowerAutomaticAdjustmentContinuousReadMode(final int timeout,
			final ResultCallback callback, final DataEventHandler dataEvent, final ErrorEventHandler errorEvent) {
		Log.info("startPowerAutomaticAdjustmentContinuousReadMode start");
		// A true value means no barcode continuous read is running. It is checked again under the
		// lock.
		if(!m_isStopReadBarcode){
			Log.error("既にバーコード継続リード実行中");
			return Util.resultCodeSetter(151, 1);
		}else if(timeout != -1 &&
				 (timeout < 6000 ||
				  timeout > 600000)){
			Log.error("タイムアウトのパラメータ異常 = " + timeout);
			return Util.resultCodeSetter(153, 3);
		}else{
			// Refusals found under the lock go only to the callback. The method still returns 0.
			synchronized(mLock){
				if(RfidProperty.isContinuousReadMode()){
					Log.error("継続リード中");
					if(callback != null){
						callback.onCallback(151, 0);
					}
				}else if(!m_isStopReadBarcode){
					Log.error("既にバーコード継続リード実行中");
					if(callback != null){
						callback.onCallback(151, 1);
					}
				}else if(RfidProperty.isPowerAutomaticAdjustmentContinuousReadMode() ||
						modeChangingFlag){
					Log.error("電波出力自動調整連続読取モード中");
					if(callback != null){
						callback.onCallback(151, 3);
					}
				}else{
					// Set before the asynchronous version check so that a second start or a mode
					// change is refused while the check is pending. It is cleared first on every
					// result.
					modeChangingFlag = true;
					isPowerAutomaticAdjustmentModeVersion(new ResultCallback() {
						@Override
						public void onCallback(int resultCode, int resultCodeExtended) {
							modeChangingFlag = false;
							if(resultCode != 0){
								if(callback != null){
									callback.onCallback(resultCode, resultCodeExtended);
								}
								return;
							}
							
							if(callback != null){
								// Success is reported before the mode flag is set and the read
								// task is scheduled.
								callback.onCallback(0, 0);
							}
							// The stop flag, duplicate buffer and data handler are reset before
							// the task starts 1 ms later.
							stopReqFlg = false;
							twiceDuplicateBuffar.clear();
							dataEventHandler = dataEvent;
							RfidProperty.setPowerAutomaticAdjustmentContinuousReadMode(true);
							Timer timer	= new Timer();
							timer.schedule(new ContinuousReadTask(timeout, null, null, errorEvent), 1);
						}
					});
				}
				Log.info("startPowerAutomaticAdjustmentContinuousReadMode end");
			}
		}
		return Util.resultCodeSetter(0, 0);
	}

	@Override
	public int stopPowerAutomaticAdjustmentContinuousReadMode(ResultCallback stopCallback) {
		synchronized(mLock){
			Log.info("stopPowerAutomaticAdjustmentContinuousReadMode start");
			// A repeated stop request is reported as 106/3, yet it still sets the flag and
			// replaces the stored callback.
			if(stopReqFlg == true){
				Log.error("電波出力自動調整連続読取モード停止中です");
				stopCallback.onCallback(106, 3);
			}
			// This only records the request. Stopping is left to code that reads stopReqFlg and
			// stopCallback.
			stopReqFlg = true;
			this.stopCallback = stopCallback;
			Log.info("stopPowerAutomaticAdjustmentContinuousReadMode end");
		}
		return Util.resultCodeSetter(0, 0);
	}

	@Override
	public int changeContinuousReadMode(final int readMode, final ResultCallback callback) {
		synchronized(mLock){
			Log.info("changeContinuousReadMode start readMode=" + readMode);
			// The change is refused when neither continuous mode is active or a stop is pending.
			// The callback must be non-null on every path.
			if((!RfidProperty.isPowerAutomaticAdjustmentContinuousReadMode() &&
					!RfidProperty.isContinuousReadMode()) || stopReqFlg){
				Log.error("連続読取モード中でないと変更できません");
				callback.onCallback(106, 4);
			}else if(readMode == 1){
				modeChangingFlag = true;
				isPowerAutomaticAdjustmentModeVersion(new ResultCallback() {
					@Override
					public void onCallback(int resultCode, int resultCodeExtended) {
						modeChangingFlag = false;
						if(resultCode != 0){
							if(callback != null){
								callback.onCallback(resultCode, resultCodeExtended);
							}
							return;
						}
						callback.onCallback(0, 0);
						RfidProperty.setPowerAutomaticAdjustmentContinuousReadMode(true);
						RfidProperty.setContinuousReadMode(false);
					}
				});
			}else{
				RfidProperty.setContinuousReadMode(true);
				RfidProperty.setPowerAutomaticAdjustmentContinuousReadMode(false);
				callback.onCallback(0, 0);
			}

			Log.info("changeContinuousReadMode end");
		}
		return Util.resultCodeSetter(0, 0);
	}
}
