package jp.co.talvito;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import jp.co.talvito.callback.FirmwareVerCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.callback.RssiCallback;

/**
 * Commands are queued and complete asynchronously. Public methods return a code for queuing only,
 * and device results arrive through listeners and callbacks.
 */
class UF2200Device extends AbstractDevice {

	protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<>();
	// 実行中の電文キュー
	protected ConcurrentLinkedQueue<CommandBean> currentExecCommandQueue = new ConcurrentLinkedQueue<>();


	/* 周波数の個別設定
	 * immediate が true の場合は実行中の電文キューへ、false の場合は inputQueue へ積む
	 */
	private int setIndividualFrequency(boolean immediate, int value, ArrayList<Integer> frequencyList,
			ConfigurationWriteFrequencyListener listener) {

		String comm = CommandGenerator.genConfigurationWriteFrequencyCommand(value, frequencyList);
		CommandBean command = new CommandBean(comm, value, CommandBean.CommandType.CommandTypeWriteConfigurationForFrequency,
											  listener, CommandBean.CallBackType.CallBackTypeConfigurationWriteForFrequency,
											  CenterManager.getOptionValue("Timeout"));

		if(immediate) {
			if( ! currentExecCommandQueue.offer(command) ) {
				Log.error("currentExecCommandQueueへのofferに失敗");
				return Util.resultCodeSetter(106, 0);
			}
		} else if( ! inputQueue.offer(command) ) {
			Log.error("inputQueueへのofferに失敗");
			return Util.resultCodeSetter(106, 0);
		}

		return Util.resultCodeSetter(0, 0);
	}

	/* RSSI値の取得
	 * @see jp.co.talvito.AbstractDevice#getRssi(jp.co.talvito.callback.RssiCallback)
	 */
	@Override
	public int getRssi(RssiCallback callback) {
		// A callback is required because the RSSI value is only delivered through it. A return of
		// 0 means the command was queued, not executed.
		if(callback == null) {
			Log.error("パラメータ callbackが無い");
			return Util.resultCodeSetter(153, 0);
		}

		String comm = CommandGenerator.genGetRssiCommand();
		CommandBean command = new CommandBean(comm, CommandBean.CommandType.CommandTypeGetRssi,
											  callback, CommandBean.CallBackType.CallBackTypeRssiCallback, CenterManager.getOptionValue("Timeout"));

		if( ! inputQueue.offer(command) ) {
			Log.error("inputQueueへのofferに失敗");
			return Util.resultCodeSetter(106, 0);
		}


		return Util.resultCodeSetter(0, 0);
	}

	/* ファームウェアバージョンの取得
	 * @see jp.co.talvito.AbstractDevice#getFirmwareVer(jp.co.talvito.callback.FirmwareVerCallback)
	 */
	@Override
	public int getFirmwareVer(FirmwareVerCallback callback) {
		// The version is only delivered through the callback. A return of 0 means the command was
		// queued.
		if(callback == null) {
			Log.error("パラメータ callbackが無い");
			return Util.resultCodeSetter(153, 0);
		}

		String comm = CommandGenerator.genGetFirmwareVerCommand();
		CommandBean command = new CommandBean(comm, CommandBean.CommandType.CommandTypeGetFirmwareVer,
											  callback, CommandBean.CallBackType.CallBackTypeFirmwareVerCallback, CenterManager.getOptionValue("Timeout"));

		if( ! inputQueue.offer(command) ) {
			Log.error("inputQueueへのofferに失敗");
			return Util.resultCodeSetter(106, 0);
		}

		return Util.resultCodeSetter(0, 0);
	}

	/* タグ選択を有効にする
	 * @see jp.co.talvito.AbstractDevice#selectTagEnable(java.lang.String, int, int, jp.co.talvito.callback.ResultCallback)
	 */
	@Override
	public int selectTagEnable(String filter, int offset, int size, ResultCallback callback) {

		if(filter == null || filter.length() == 0) {
			Log.error("パラメタfilterは必須");
			return Util.resultCodeSetter(153,0);
		}

		// 1バイトは2桁で表現される
		if(filter.length() % 2 != 0) {
			Log.error("パラメタfilterが不正。値はバイト単位で指定。");
			return Util.resultCodeSetter(153,0);
		}

		// filterに0-9a-fA-F以外の文字列が含まれていないかの確認
		if(! Util.isHexString(filter)) {
			Log.error("パラメタfilterはHEXアスキー意外の文字列が含まれています");
			return Util.resultCodeSetter(153, 0);
		}

		// offsetが大きすぎないかの確認
		if(offset > 0xffff) {
			Log.error("パラメタoffsetは大きすぎる");
			// The second value tells which check failed: 1 means offset, 2 means size, and 11
			// means filter length.
			return Util.resultCodeSetter(153, 1);
		}

		// sizeが大きすぎないかの確認
		if(size > 0xff) {
			Log.error("パラメタsizeは大きすぎる");
			return Util.resultCodeSetter(153, 2);
		}

		// sizeが指定した-filterのデータサイズと合っているかどうか
		int targetDataLen = (size % 8) == 0 ? (size / 8) : (size / 8) + 1;
		if((filter.length() / 2) < targetDataLen) {
			Log.error("パラメタfilter長はsizeで指定した長さより小さいです");
			return Util.resultCodeSetter(153, 11);
		}

		final ResultCallback resultCallback = callback;

		// Configurationデータのパラメータの妥当性のチェックは事前に行う。失敗してもコールバックは知らせない

        /** S11 の設定 **************************************/
		int result = configurationWrite(false,"S11", 0x4000000 | (offset << 8) | size,
												new ConfigurationWriteListener(){
			@Override
			public void onWriteConfiguration(int resultCode, int reserved) {
				// Intermediate steps notify the caller only on failure. Success is reported once,
				// from the final PI1 write.
				if(resultCode != 0) {
					currentExecCommandQueue.clear();

					if(resultCallback != null) {
						Log.info("コールバック 開始");
						resultCallback.onCallback(resultCode, reserved);
						Log.info("コールバック 終了");
					}
				}
			}
		});

		if(result != 0) {
			Log.error("configurationWriteに失敗");
			return Util.resultCodeSetter(result, 0);
		}

		/** T11 の設定 **************************************/
		result = configurationWrite(false,"T11", 0, new ConfigurationWriteListener(){
			@Override
			public void onWriteConfiguration(int resultCode, int reserved) {
				if(resultCode != 0) {
					currentExecCommandQueue.clear();

					if(resultCallback != null) {
						Log.info("コールバック 開始");
						resultCallback.onCallback(resultCode, reserved);
						Log.info("コールバック 終了");
					}
				}
			}
		});

		if(result != 0) {
			return Util.resultCodeSetter(result, 0);
		}

		/* dataデータの書き込み */
		int tempOffset = 0;
		int paramNo = 20;
		int targetSize = size;

		// This is a do-while loop, so P20 is written even when size is 0, with value 0.
		do {
			// Each P parameter holds up to 32 bits of the filter, numbered P20, P21 and so on in
			// order.
			int writeTargetSize = targetSize > 32 ? 32 : targetSize;
			targetDataLen = (writeTargetSize % 8) == 0 ? (writeTargetSize / 8) : (writeTargetSize / 8) + 1;
			String data = "P"+ paramNo;
			StringBuilder sb = new StringBuilder();

			// The chunk is left-aligned in an 8-digit field padded with zeros. For size 40, P20
			// gets the first 8 hex digits and P21 gets the 9th and 10th digits followed by
			// "000000".
			sb.append("00000000");

			// tempOffset counts bits, so tempOffset/4 is the hex character index. For example, the
			// second chunk starts at bit 32, which is character 8.
			sb.replace(0, targetDataLen*2,filter.substring(tempOffset/4,(tempOffset/4) + (targetDataLen*2)));

			// This is parsed as a long because 8 hex digits such as "FFFFFFFF" overflow int. The
			// cast keeps the same 32 bits.
			int value = (int) Long.parseLong(sb.toString(), 16);

			result = configurationWrite(false,data, value, new ConfigurationWriteListener(){
				@Override
				public void onWriteConfiguration(int resultCode, int reserved) {
					if(resultCode != 0) {
						currentExecCommandQueue.clear();

						if(resultCallback != null) {
							Log.info("コールバック 開始");
							resultCallback.onCallback(resultCode, reserved);
							Log.info("コールバック 終了");
						}
					}
				}
			});

			if(result != 0) {
				Log.error("configurationWriteに失敗");
				return Util.resultCodeSetter(result, 0);
			}

			targetSize -= writeTargetSize;
			tempOffset += writeTargetSize;
			paramNo++;
		} while(targetSize > 0);

		/** タグ選択を有効にする (PI1) 処理 **************************************/
		result = configurationRead(false, "PI1", new ConfigurationReadListener(){
			@Override
			public void onReadConfiguration(int value, int resultCode, int reserved) {
				if(resultCode != 0) {
					currentExecCommandQueue.clear();

					if(resultCallback != null) {
						Log.info("コールバック 開始");
						resultCallback.onCallback(resultCode, reserved);
						Log.info("コールバック 終了");
					}
				} else {
					// (2) Configurationデータの読み込み(PI1)が成功の場合(RC=0)、Configurationデータの書き込み(PI1)を実行
					int writeData = (int)value | 0x40000000;
					// The write is queued from inside the read listener, so it starts from the
					// value the device returned.
					configurationWrite(true,"PI1", writeData, new ConfigurationWriteListener() {
						@Override
						public void onWriteConfiguration(int resultCode, int reserved) {
							if(resultCallback != null) {
								Log.info("コールバック 開始");
								resultCallback.onCallback(resultCode, reserved);
								Log.info("コールバック 終了");
							}
						}
					});
				}
			}
		});

		return Util.resultCodeSetter(result, 0);
	}


	/* タグ選択を無効にする
	 * @see jp.co.talvito.AbstractDevice#selectTagDisable(jp.co.talvito.callback.ResultCallback)
	 */
	@Override
	public int selectTagDisable(ResultCallback callback) {

		final ResultCallback resultCallback = callback;

		/** タグ選択を無効にする (PI1) 処理 **************************************/
		int result = configurationRead(false, "PI1", new ConfigurationReadListener(){
			@Override
			public void onReadConfiguration(int value, int resultCode, int reserved) {
				if(resultCode != 0) {
					if(resultCallback != null) {
						Log.info("コールバック 開始");
						resultCallback.onCallback(resultCode, reserved);
						Log.info("コールバック 終了");
					}

				} else {
					// (2) Configurationデータの読み込み(PI1)が成功の場合(RC=0)、Configurationデータの書き込み(PI1)を実行
					int writeData = (int)value & 0xbfffffff;
					configurationWrite(true,"PI1", writeData, new ConfigurationWriteListener() {
						@Override
						public void onWriteConfiguration(int resultCode, int reserved) {
							if(resultCallback != null) {
								Log.info("コールバック 開始");
								resultCallback.onCallback(resultCode, reserved);
								Log.info("コールバック 終了");
							}
						}
					});
				}
			}
		});

		return result;
	}
}
