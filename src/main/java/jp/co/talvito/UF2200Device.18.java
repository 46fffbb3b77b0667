package jp.co.talvito;
import android.media.MediaPlayer;
import android.os.Environment;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import jp.co.talvito.callback.DataEventHandler;
import jp.co.talvito.callback.ErrorEventHandler;
import jp.co.talvito.callback.ReadBarcodeCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.callback.ResultTagCallback;
import jp.co.talvito.callback.TriggerEventHandler;
import jp.co.talvito.callback.TriggerEventResultHandler;
import jp.co.talvito.model.TagPack;

class UF2200Device extends AbstractDevice
{
	/**
	 * Both locks are static, so they are shared by every instance of this class.
	 */
	static final Object mLock = new Object();
	static final Object mTriggerLock = new Object();

	protected static int FWVER_SIZE = 52;
	protected static int FWVER_ADDR = 256;
	protected static int TEXT_MAXSIZE = 413696;
	protected static int WRTENDFLG_SIZE = 2;
	protected static int CSUMDATA_SIZE = 2;
	protected static int SIZEINFO_SIZE = 4;
	protected static int SIZEINFO_ADDR = 308;
	protected static int WRTENDFLG_ADDR = 312;
	protected static int WRTENDFLG_DATA1 = 90;
	protected static int WRTENDFLG_DATA2 = 165;
	protected static int FWVersionNameOffset = 3;
	protected static int HardwareNameSize = 13;
	protected static int ModelNameSize = 20;
	protected static int RegionNameSize = 4;
	protected static int FWVersionSize = 5;
	protected static int FWVersionDateSize = 10;
	protected static int CompareModelNameSize = 20;

	protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<CommandBean>();

	private int m_soundmode;
	private String m_soundfile1;
	private String m_soundfile2;
	private String preBarcodeData;
	private int isSameBarcode;

	private HashMap<String, TagPack> dataEventBuffar = new HashMap<String, TagPack>();
	private HashMap<String, Date> twiceDuplicateBuffar = new HashMap<String, Date>();

	private DataEventHandler dataEventHandler = null;
	private ResultCallback stopCallback = null;

	private boolean stopReqFlg;

	private boolean monitoringTriggerSwStateMode;
	private boolean sendCommandRunnableAbortFlag;

	private ReadBarcodeCallback m_ReadBarcodeCallback;
	protected boolean m_isStopReadBarcode;

	MediaPlayer mp;

	// ログ出力
	private void dumpConvData(byte[] data)
	{ 
		StringBuffer sb = new StringBuffer();
		int i = 0;
		for (byte b : data)
		{
			sb = sb.append(String.format("%02X", b));
			// A row is logged after every 16th byte, when i is 15, 31, 47 and so on.
			if ((i-15) % 16 == 0)
			{
				Log.info(sb.toString());
				sb = new StringBuffer();
			}
			i++;
		}
	}

	//FW Downloadパラメータ設定
	private void setFWDownLoadParam() {
		// These fields are static, so this resets the download parameters for every instance to
		// their declared values. 0x5a is 90 and 0xa5 is 165.
		FWVER_SIZE = 52;
		FWVER_ADDR = 256;

		TEXT_MAXSIZE = 413696;
		WRTENDFLG_SIZE = 2;
		CSUMDATA_SIZE = 2;

		SIZEINFO_SIZE = 4;
		SIZEINFO_ADDR = 308;

		WRTENDFLG_ADDR = 312;
		WRTENDFLG_DATA1 = 0x5a;
		WRTENDFLG_DATA2 = 0xa5;

		FWVersionNameOffset = 3;
		HardwareNameSize = 13;
		ModelNameSize = 20;
		RegionNameSize = 4;
		FWVersionSize = 5;
		FWVersionDateSize = 10;
		CompareModelNameSize = 20;
	}

	private class ContinuousReadTask extends TimerTask
	{
		private ErrorEventHandler errorEventHandler = null;
		private int timeout = -1;
		private byte[] filterID = null;
		private byte[] filterMask = null;

		public ContinuousReadTask(int timeout, byte[] filterID, byte[] filterMask, ErrorEventHandler errorEventHandler)
		{
			this.timeout = timeout;
			this.filterID = filterID;
			this.filterMask = filterMask;
			this.errorEventHandler = errorEventHandler;
		}

		@Override
		public void run()
		{
			Log.debug("ContinuousReadTask run!");
			boolean powerAutomatic;
			boolean continuous;
			boolean stopReq;
			// 一時フラグ
			synchronized (mLock)
			{
				powerAutomatic = RfidProperty.isPowerAutomaticAdjustmentContinuousReadMode();
				continuous = RfidProperty.isContinuousReadMode();
				stopReq = stopReqFlg;
                // Nothing runs unless a stop is requested or one of the two continuous modes is
                // on. The flags are copied under mLock so one cycle sees a consistent set.
                if ((stopReq != true) && (continuous != true) && (powerAutomatic != true)) 
                {
                    return;
                }
			}
			if (stopReq != true)
			{
				// 連続読み取りモード
				int ret = readTagIDs(false, (powerAutomatic) ? 5 : 1, this.filterID, this.filterMask, this.timeout, new ResultTagCallback() {
					@Override
					public void onCallback(int errorCode, int errorSubCode, HashMap<String, TagPack> tagList) {
						if (errorCode != 0) {
							if (ContinuousReadTask.this.errorEventHandler != null)
							{
								errorEventHandler.onEvent(errorCode, errorSubCode);
							}
						} else {

							boolean isTwiceDebug = CenterManager.getOptionValue("TwiceDuplicateEnable") != 0;
							HashMap<String, TagPack> plainTagList = null;

							if (tagList != null)
							{
								plainTagList = new HashMap<String, TagPack>(tagList);
							}

							if (isTwiceDebug)
							{
								if (plainTagList != null)
								{
									HashMap<String, TagPack> newSearchList = new HashMap<String, TagPack>();
									for (Map.Entry<String, TagPack> entry : plainTagList.entrySet())
									{
										// A tag is reported only on its second sighting. It is
										// then removed, so a third sighting starts the count
										// again.
										if (!twiceDuplicateBuffar.containsKey(entry.getKey()))
										{
											//バッファにない場合はバッファに突っ込んでおく。
											twiceDuplicateBuffar.put(entry.getKey(), new Date());
										}
										else
										{
											//２回目のTagIDが取得できる場合だけデータイベントに乗せる
											newSearchList.put(entry.getKey(), plainTagList.get(entry.getKey()));
											//バッファからもきえてもらう。
											twiceDuplicateBuffar.remove(entry.getKey());
										}
									}
									plainTagList = new HashMap<String, TagPack>(newSearchList);
								}

								//2回目のタグしか格納しないバッファのメモリが大きくなりすぎないようにする処理
								optimizeBuffar();
							}

							synchronized (mLock)
							{
								if (plainTagList != null) {
									// Once the total would reach 3000, tags are added one at a
									// time and the rest of the batch is dropped as soon as the
									// buffer passes 3000. The buffer therefore holds at most 3001
									// entries. A key already buffered is overwritten without
									// growing it.
									if (dataEventBuffar.size() + plainTagList.size() >= 3000)
									{
										for (Map.Entry<String, TagPack> buffarEntry : plainTagList.entrySet()) {
											dataEventBuffar.put(buffarEntry.getKey(), buffarEntry.getValue());
											if (dataEventBuffar.size() > 3000)
											{
												Log.info("バッファリング中のタグ数が3000を超えています。");
												break;
											}
										}
									} else {
										Log.debug("取得したタグの数 = " + plainTagList.size());
										Log.debug("現在のdataEventBuffar = " + dataEventBuffar.size());
										dataEventBuffar.putAll(plainTagList);
									}
								}
								if (RfidProperty.isDataEventEnabled())
								{
									if (dataEventHandler != null)
									{
										//0値をeventRtnするかのオプション
										boolean isZeroFire = CenterManager.getOptionValue("ZeroFire") != 0;

										if (dataEventBuffar.size() == 0 && !isZeroFire)
										{
											Log.debug("バッファリング中のデータイベントが0でzeroFireが0なのでイベント通知しない");
										}
										else
										{
											// The data event is one-shot. It is turned off before
											// firing, so no further event is sent until it is
											// enabled again.
											RfidProperty.setDataEventEnabled(false);
	
											// データイベント処理
											HashMap<String, TagPack> eventRtnBuffar = new HashMap<String, TagPack>(dataEventBuffar);
											Log.info("コールバック 開始");
	
											// The handler runs while mLock is held, so it blocks
											// every other path that takes mLock until it returns.
											dataEventHandler.onEvent(eventRtnBuffar);
	
											Log.info("コールバック 終了");
	
											dataEventBuffar.clear();
										}
									}
								}
							}
						}

						// A new Timer schedules the next cycle after every read, including failed
						// ones. Only error 107 or the abort flag ends the loop.
						if (errorCode != 107 && sendCommandRunnableAbortFlag != true) {
							long interval = RfidProperty.getReadTimerInterval();
							// Zero or negative intervals are raised to 1 ms.
							if (interval <= 0)
							{
								// 最小0.001秒
								interval = 1;
							}
							Log.debug("インターバル = " + interval);
							new Timer().schedule(new ContinuousReadTask(ContinuousReadTask.this.timeout, ContinuousReadTask.this.filterID, ContinuousReadTask.this.filterMask, ContinuousReadTask.this.errorEventHandler), interval);
						}
					}
				});
				if (ret != 0)
				{
					stopContinuousTask();
					if (errorEventHandler != null)
					{
						Log.info("コールバック 開始");
						errorEventHandler.onEvent(ret, 0);
						Log.info("コールバック 終了");
					}
				}
			} else {
				// 連続読み取り停止モード
				int ret = readTagIDs(false, 2, this.filterID, this.filterMask, this.timeout, new ResultTagCallback() {
					@Override
					public void onCallback(int errorCode, int errorSubCode, HashMap<String, TagPack> tagList) {
						stopContinuousTask();
						if (errorCode != 0)
						{
							// データ取得に失敗した場合も、エラーコールバックを通知する
							if (stopCallback != null)
							{
								Log.info("コールバック 開始");
								stopCallback.onCallback(errorCode, errorSubCode);
								Log.info("コールバック 終了");
								// stopCallback is cleared after use, so it fires at most once per
								// stop request.
								stopCallback = null;
							}
						} else {
							// Tags from the final read are buffered here, but no data event is
							// fired for them.
							synchronized (mLock)
							{
								if (tagList != null) {
									if (dataEventBuffar.size() + tagList.size() >= 3000)
									{
										for (Map.Entry<String, TagPack> buffarEntry : tagList.entrySet()) {
											dataEventBuffar.put(buffarEntry.getKey(), buffarEntry.getValue());
											if (dataEventBuffar.size() > 3000)
											{
												Log.info("バッファリング中のタグ数が3000を超えています。");
												break;
											}
										}
									} else {
										Log.debug("取得したタグの数 = " + tagList.size());
										Log.debug("現在のdataEventBuffar = " + dataEventBuffar.size());
										dataEventBuffar.putAll(tagList);
									}
								}
							}

							if (stopCallback != null)
							{
								Log.info("コールバック 開始");
								stopCallback.onCallback(errorCode, errorSubCode);
								Log.info("コールバック 終了");
								stopCallback = null;
							}
						}
					}
				});

				if (ret != 0)
				{
					stopContinuousTask();
					if (stopCallback != null)
					{
						Log.info("コールバック 開始");
						stopCallback.onCallback(ret, 0);
						Log.info("コールバック 終了");
						stopCallback = null;
					}
				} else {
					stopContinuousTask();
				}
			}
		}

	}

	private class ContinuousReadBarcode extends TimerTask {
		@Override
		public void run() {

			//バーコード連続取得実行ポイント
			Log.info("ContinuousReadBarcode run start");

			// 一時フラグ
			boolean stopReq;
			synchronized (mLock) {
				stopReq = m_isStopReadBarcode;
			}

			if(stopReq)
			{
				Log.info("ContinuousReadBarcode run end");
				return;
			}

			ReadBarcode(new ReadBarcodeCallback() {

				@Override
				public void onCallback(HashMap<String, String> BarcodeList, int errorCode, int errorSubCode) {
					if(errorCode == 0 && BarcodeList != null && BarcodeList.get("Barcode") != null) {

						// Any other sound mode plays nothing, but preBarcodeData is still updated
						// below.
						if(m_soundmode == 0 || m_soundmode == 1)
						{
							if (m_soundmode == 1) {
								// 同じデータが読みだされるとき
								if (BarcodeList.get("Barcode").equals(preBarcodeData) == true) {
									// isSameBarcode is 0 for a new code, 1 for the first repeat of
									// the previous code, and 2 for any later repeat.
									switch(isSameBarcode) {
									case 0:
										isSameBarcode = 1;
										break;
									case 1:
										isSameBarcode = 2;
										break;
									case 2:
										// フラグが2の時はそのまま
										isSameBarcode = 2;
										break;
									}
								}
								else {
									isSameBarcode = 0;
								}
							}
							else {
								isSameBarcode = 0;
							}

							// The repeat sound plays only on the first repeat. New codes and later
							// repeats play the normal sound.
							switch(isSameBarcode) {
							case 1:
								startBarcodeReadSound(1);
								break;
							default:
								startBarcodeReadSound(0);
								break;
							}
						}

						preBarcodeData = BarcodeList.get("Barcode");

						Log.info("ReadBarcodeコールバック 開始");
						m_ReadBarcodeCallback.onCallback(BarcodeList, errorCode, errorSubCode);
						Log.info("ReadBarcodeコールバック 終了");
					}
					else
					{
						// 連読停止中のエラーストップ通知は戻さずにリターン
						synchronized (mLock) {
							// Error 112 is not passed on while a stop is pending. Other errors
							// always reach the callback.
							if(m_isStopReadBarcode && errorCode == 112)
							{
								Log.info("not return callback");
							}
							else
							{
								m_ReadBarcodeCallback.onCallback(null, errorCode, errorSubCode);
							}
						}						
					}

					// The next read is scheduled 1 ms after every callback. The loop ends only
					// when run() finds m_isStopReadBarcode set.
					Timer timer = new Timer();
					timer.schedule(new ContinuousReadBarcode(), 1);
				}
			});
			//バーコード連続取得実行ポイント
			Log.info("ContinuousReadBarcode run end");
		}

		/*------------------------------------------------------------*/
		/* startBarcodeReadSound()                                    */
		/* 内部関数 バーコード読み取り時のSoundを鳴らす                */
		/* Arg  :int  type                                            */
		/*        （1:同一データ再読み取り時のSound、それ以外:通常Sound）*/
		/* None                                                       */
		/*------------------------------------------------------------*/
		private void startBarcodeReadSound(int type)
		{
			String fName = null;

			try {
				// The previous player is released first, so at most one MediaPlayer is held at a
				// time.
				if(mp != null)
				{
					mp.release();
					mp = null;
				}

				switch(type)
				{
				case 1:
					// Sound files are looked up under TEC/sound in external storage. If a file is
					// missing or cannot be prepared, the exception is printed and no sound plays.
					fName = Environment.getExternalStorageDirectory().getPath()+"/TEC/sound/"+m_soundfile2;
					break;
				default:
					fName = Environment.getExternalStorageDirectory().getPath()+"/TEC/sound/"+m_soundfile1;
					break;
				}

				mp = new MediaPlayer();
				mp.setDataSource(fName);
				mp.prepare();
				mp.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private class MonitoringTriggerSwStateTask extends TimerTask
	{
		private TriggerEventHandler triggerEvent = null;
		private ErrorEventHandler errorEvent = null;

		private MonitoringTriggerSwStateTask(TriggerEventHandler triggerEvent, ErrorEventHandler errorEvent)
		{
			super();
			Log.debug("トリガ監視開始");
			this.triggerEvent = triggerEvent;
			this.errorEvent = errorEvent;
		}


		@Override
		public void run() {
			//トリガ監視モードの場合のみ実行
			synchronized (mTriggerLock) {
				// Checked under mTriggerLock, so a task already scheduled does nothing once
				// monitoring mode is turned off.
				if (!monitoringTriggerSwStateMode) {
					return;
				}
				Log.debug("トリガ監視中");
				if (triggerEvent != null) {
					//トリガ状態を取得してコールバック通知
					CommandBean cmdBean;

					String cmd = CommandGenerator.startMonitoringTriggerSwStateCommand();
					cmdBean = new CommandBean(cmd, CommandBean.CommandType.CommandTypeStartMonitoringTriggerSwState, new TriggerEventResultHandler() {
						@Override
						public void onEvent(int resultype, int errorCode, int errorSubCode) {
							// errorEvent gets only nonzero error codes. Without an errorEvent,
							// triggerEvent is called even when an error occurs.
							if (errorEvent != null && errorCode != 0) {
								Log.info("コールバック 開始");
								errorEvent.onEvent(errorCode, errorSubCode);
								Log.info("コールバック 終了");
							} else {
								if (triggerEvent != null) {
									Log.info("コールバック 開始");
									triggerEvent.onEvent(resultype);
									Log.info("コールバック 終了");
								}
							}
						}
					}, CommandBean.CallBackType.CallBackTypeTriggerSwStateCallback, CenterManager.getOptionValue("Timeout"));

					if (!inputQueue.offer(cmdBean)) {
						Log.error("inputQueueへのofferに失敗");
					}
				}
			}
		}
	}

	protected boolean isAvailableUF3000()
	{
		return false;
	}

	public boolean isUSBPermission() {
		return true;
	}

	protected boolean checkPowerRange(int antennaPower)
	{
		// The three ranges overlap, so this accepts exactly 0 to 31 inclusive.
		return ((antennaPower >= 0 && antennaPower <= 19) || (antennaPower >= 0 && antennaPower <= 26) || (antennaPower >= 0 && antennaPower <= 31));
	}

	private int GetBitAnd(int value){
		// Builds a mask with the top `value` bits set and the rest clear, for value 0 to 32. For
		// value 24, (1L<<8)-1 is 0xFF, so the result is 0xFFFFFF00 (-256 as int). Value 0 gives 0
		// and value 32 gives -1.
		return ((int) (((-1)^((1L<<(32-value))-1))&(0xFFFFFFFFL)));
	}

	protected int analyzeBatteryData(int result){
		return 0;
	}

	/**
	 * Returns the code type unchanged; dataSize and data are not used.
	 */
	protected String convertUF2200BarcodeType(String codeType, int dataSize, String data) {
		return codeType;
	}
}
