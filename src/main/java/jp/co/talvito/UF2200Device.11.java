package jp.co.talvito;

import jp.co.talvito.callback.FirmwareVerCallback;
import jp.co.talvito.callback.FlagABCallback;
import jp.co.talvito.callback.ResultCallback;

/**
 * Settings are changed by reading a PP1, PI1 or SW0 word, changing only the relevant bits, and
 * writing the word back.
 */
class UF2200Device extends AbstractDevice {
    public int mPhaseReport;
    public int mRssiReport;
    public int mAntennaReport;
    public int mDuplicationCheck;
    /**
     * This stays null until checkPhaseVersion parses a version. Error paths never set it.
     */
    private Boolean mOldFWVersion;

    @Override
    public int setTagReadMode(int tagSpeed, int millerSubCarrier, final ResultCallback callback) {
        if (checkTagReadMode(tagSpeed) == false) {
            Log.error("tagSpeed is invalid. tagSpeed:" + tagSpeed);
            return Util.resultCodeSetter(153, 0);
        }

        // With truncate available, only checkTagReadMode limits tagSpeed. Otherwise 3 and 4 are
        // refused with 156, and the range from FM0_TYPE to HIGH_SPEED_TYPE is enforced.
        if (RfidProperty.getIsAvailableTruncate() == TecRfidSuite.TruncateDecision.AVAILABLE_TRUNCATE_STATE.getInt()) {
            Log.debug("available truncate");
        } else {
            // LOW_SPEED,FM0_MEDIUM_SPEEDの場合、誤読防止機能が未対応のため指定不可とする
            if((tagSpeed == TecRfidSuite.TagReadSpeedType.LOW_SPEED_TYPE.getInt()) ||
                    (tagSpeed == TecRfidSuite.TagReadSpeedType.FM0_MEDIUM_SPEED_TYPE.getInt())){
                Log.error("パラメータ 3or4は誤読防止機能未対応のため指定不可");
                return Util.resultCodeSetter(156, 0);
            }
            if ((tagSpeed > TecRfidSuite.TagReadSpeedType.HIGH_SPEED_TYPE.getInt()) || (tagSpeed < TecRfidSuite.TagReadSpeedType.FM0_TYPE.getInt())) {
                Log.error("パラメータ tagSpeedは0以上2以下");
                return Util.resultCodeSetter(153, 0);
            }
        }
        // The Miller range is checked in both modes. Detail 1 separates this error from the
        // tagSpeed errors, which use 0.
        if ((millerSubCarrier > TecRfidSuite.TagReadMillerType.MILLER8_TYPE.getInt()) || (millerSubCarrier < TecRfidSuite.TagReadMillerType.MILLER2_TYPE.getInt())) {
            Log.error("パラメータ millerSubCarrierは1以上3以下");
            return Util.resultCodeSetter(153, 1);
        }

        // The return value only reports whether the read was started. The final outcome arrives
        // through the callback, which may be null.
        return configurationRead(false, "PP1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int param, int result, int commID) {
                if (result != 0) {
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(result, commID);
                        Log.info("コールバック 終了");
                    }
                } else {
                    // Read-modify-write of PP1: clear bits 8-10 (speed) and 16-17 (Miller), then
                    // set only those fields so all other bits stay as read. For example, tagSpeed
                    // 2 and millerSubCarrier 3 OR in 0x200 and 0x30000.
                    int writeParam = (param & ~(0x07 << 8)) & ~(0x03 << 16);
                    writeParam |= (tagSpeed << 8) & (0x07 << 8);
                    writeParam |= (millerSubCarrier << 16) & (0x03 << 16);
                    configurationWrite(true, "PP1", writeParam, new ConfigurationWriteListener() {
                        @Override
                        public void onWriteConfiguration(int result, int commID) {
                            // On this path the write's result and commID are not passed on. The
                            // callback goes to setPCWD70, and only a nonzero return from it is
                            // reported here, with commID 0.
                            if (RfidProperty.getIsAvailableTruncate() == TecRfidSuite.TruncateDecision.AVAILABLE_TRUNCATE_STATE.getInt()) {
                                int ret = setPCWD70(0, callback);
                                if (ret != 0) {
                                    Log.error("setPCWD70 error:" + ret);
                                    if (callback != null) {
                                        Log.info("callback start");
                                        callback.onCallback(ret, 0);
                                        Log.info("callback end");
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    Log.info("コールバック 開始");
                                    callback.onCallback(result, commID);
                                    Log.info("コールバック 終了");
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int setWaveStrengthStage(int stages, final ResultCallback callback) {
        if (stages != 0 && stages != 1) {
            Log.error("パラメータ stagesの設定異常");
            return Util.resultCodeSetter(153, 0);
        }
        return readMemory(false, "SW0", new ReadMemoryListener() {
            @Override
            public void onReadMemory(int param, int result, int commID) {
                if (result != 0) {
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(result, commID);
                        Log.info("コールバック 終了");
                    }
                    return;
                }

                // SW0 bit 5 (0x20) holds the stage: 1 sets it and 0 clears it. Other bits are
                // kept.
                int writeParam = param & ~(0x20);
                writeParam |= ((stages == 1) ? 0x20 : 0x00) & 0x20;

                // The device expects eight uppercase hex digits, so 0x20 is sent as "00000020".
                String writeParamStr = String.format("%08X", writeParam);

                writeMemory(false, "SW0", writeParamStr, new WriteMemoryListener() {
                    @Override
                    public void onWriteMemory(int result, int commID) {
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(result, commID);		// 発行結果を返す
                            Log.info("コールバック 終了");
                        }
                    }
                });

            }
        });
    }

    @Override
    public int setFlagAB(int flag, final ResultCallback callback) {
        // Only 0, 1 and 2 are valid. The switch maps 0 to clearing both bits.
        if (flag != 1 && flag != 2 && flag != 0) {
            Log.error("パラメータ flagが範囲外");
            return Util.resultCodeSetter(153, 0);
        }

        return configurationRead(false, "PI1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int param, int result, int commID) {
                if (result != 0) {
                    if (callback != null) {
                        Log.info("コールバック 開始");
                        callback.onCallback(result, commID);
                        Log.info("コールバック 終了");
                    }
                    return;
                }
                // 0x10800000 covers bits 28 and 23. Flag 0 clears both, 1 sets only bit 23
                // (0x00800000), and 2 sets both. All other PI1 bits are kept.
                int writeParam = param & ~(0x10800000);
                int bit = 0;
                switch (flag) {
                    case 1:
                        bit = 0x1 << 23;
                        break;
                    case 2:
                        bit = 0x10800000;
                        break;
                    default:
                        break;
                }
                writeParam |= (bit & 0x10800000);

                configurationWrite(true, "PI1", writeParam, new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int result, int commID) {
                        if (callback != null) {
                            Log.info("コールバック 開始");
                            callback.onCallback(result, commID);
                            Log.info("コールバック 終了");
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getFlagAB(final FlagABCallback callback) {

        // A callback is required here because the flag can only be delivered through it. The
        // setters accept null.
        if (callback == null) {
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153, 0);
        }

        return configurationRead(false, "PI1", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int param, int result, int commID) {
                int flag = 0;
                // The flag is decoded from param and the callback is invoked whatever result is,
                // so a caller should check result before using the flag.
                switch (param & 0x10800000) {
                    case (0x0):
                        flag = 0;
                        break;
                    case (0x1 << 23):
                        flag = 1;
                        break;
                    case (0x10800000):
                        flag = 2;
                        break;
                    default:
                        // Bit 28 set without bit 23 (0x10000000) matches no case, so the raw
                        // masked value 0x10000000 is passed on as the flag.
                        flag = param & 0x10800000;
                        break;
                }
                Log.info("コールバック 開始");
                callback.onCallback(flag, result, commID);		// 発行結果を返す
                Log.info("コールバック 終了");
            }
        });
    }

    /**
     * 拡張EPC設定解除
     */
    @Override
    public void initExtendedEPCSetting() {
        this.mPhaseReport = 0;
        this.mRssiReport = 0;
        this.mAntennaReport = 0;
        this.mDuplicationCheck = 0;
    }

    private void checkPhaseVersion(final FirmwareVerCallback callback) {
        getFirmwareVer(new FirmwareVerCallback() {
            @Override
            public void onCallback(String fwVersion, int result, int commID) {
                if (result != 0) {
                    if (callback != null) {
                        callback.onCallback(null, result, commID);
                    }
                } else {
                    try {
                        // The version string is parsed by fixed columns: name 16-35, major 36-38,
                        // minor 41-44. A shorter string throws, and that is reported as 106.
                        String deviceName = fwVersion.substring(16, 36).trim();
                        String major = fwVersion.substring(36, 39).trim();
                        String minor = fwVersion.substring(41, 45).trim();

                        /* UF3000が利用可能な場合、条件は精査しない */
                        if (isAvailableUF3000()) {
                            UF2200Device.this.mOldFWVersion = false;
                            callback.onCallback(minor, 0, 0);
                            return;
                        } else if ((deviceName.equals("UF-2200-HxB")) && (major.equals("JP4") || (major.equals("JP5")) || (major.equals("JP6"))) &&
                                (minor.equals("#00A") || (minor.equals("#00B")))) {
                            UF2200Device.this.mOldFWVersion = true;
                        } else if ((deviceName.equals("UF-2200")) && (major.equals("JP1") || (major.equals("JP2")) || (major.equals("JP3"))) &&
                                (minor.equals("#00A") || minor.equals("#00B") || (minor.equals("#00C") || minor.equals("#00D")) || minor.equals("#00E"))) {
                            UF2200Device.this.mOldFWVersion = true;
                        } else {
                            UF2200Device.this.mOldFWVersion = false;
                        }

                        callback.onCallback(minor, 0, 0);
                        return;
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        Log.error(e.getMessage());
                        if (callback != null) {
                            callback.onCallback(null, 106, 0);
                        }
                    }
                }
            }
        });
    }

}
