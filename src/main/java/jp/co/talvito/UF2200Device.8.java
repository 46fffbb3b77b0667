package jp.co.talvito;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import jp.co.talvito.callback.FilterInfoCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.callback.SavingEnergyCallback;

class UF2200Device extends AbstractDevice {
    protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<>();

    /**
     * These fields carry the state of one getFilterInfo call and are written from the read
     * listeners, so two calls running at the same time would share them. getFilterInfo resets most
     * of them at its start.
     */
    private int iRtn = 0;                   // 戻り値
    /**
     * Each read creates a fresh semaphore with no permits. The listener releases it once, and the
     * caller waits on it so the chain of reads runs in order.
     */
    private Semaphore mSemaphore;
    private int readMSSVal;                 // 計算用MS変数（MSSの値）
    private int readMSVal;                  // 計算用MS変数（MSnの値）
    private int readPVal;                   // 計算用P変数
    private int readSizeVal;                // 計算用Size変数
    private int readOffsetVal;              // 計算用Offset変数
    private int readMaskOffsetVal;          // 計算用MaskOffset変数
    private int readFilterSetVal;           // 計算用フィルタ有効無効設定値
    private int dataOffsetVal;              // 計算用データ属性変数
    private int putSize;
    private int offset;
    private int putByteSize;                // 計算用PutByteSize変数
    private String filterAll;               // 読み込んだフィルター情報
    private boolean filterDisable;          // MSS/MSn/Page(P)/Size/Offsetのいずれか無効フラグ(true:無効、false：有効）
    private boolean adjustData;             // データ不足の補正有無(true:位置ズレあり、false：位置ズレなし）
    private boolean bitshift;               // 位置ズレ対応有無
    private int condition;                  // 条件タイプ

    @Override
    public int getFilterInfo(final int indexer, final FilterInfoCallback callback){

        if(null == callback){
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153,0);
        }

        // indexer値の制限チェック
        if(indexer < 0 || indexer > 7){
            Log.error("パラメータindexerが不正");
            return Util.resultCodeSetter(153,0);
        }

        //フィルタ情報取得処理に使用する変数の初期化
        readMSSVal = 0;
        readMSVal = 0;
        readPVal = 0;
        readSizeVal = 0;
        readOffsetVal = 0;
        readMaskOffsetVal = 0;
        readFilterSetVal = 0;
        dataOffsetVal = 0;
        adjustData = false;
        putSize = 0;
        putByteSize = 0;
        offset = 0;
        filterAll = "";
        filterDisable = false;

        // Waits 3000 ms longer than the Timeout option. If the wait runs out, only a debug line is
        // logged and the step goes on with whatever the fields already hold.
        int timeoutMsec = (CenterManager.getOptionValue("Timeout")) + 3000;

        // (1)indexerが0以外の場合、MSSの該当bitが有効かを確認する。
        if (indexer != 0){

            // MSサービスパラメータの該当bitが1(フィルタ有効）かを確認
            mSemaphore = new Semaphore(0);
            // 「MSS」値をGet
            iRtn = configurationRead(false, "MSS", new ConfigurationReadListener(){
                @Override
                public void onReadConfiguration(int result, int resultCode, int errorCode) {
                    if(0 != resultCode){
                        Log.info("コールバック 開始");
                        callback.onCallback("",0,0,0,resultCode,errorCode);
                        Log.info("コールバック 終了");

                        iRtn = resultCode;
                        mSemaphore.release();
                        return;
                    }
                    // Takes bit 'indexer' of MSS. For example, indexer 2 with result 0x4 gives 1.
                    // Indexer 0 skips this check.
                    readMSSVal = ((result & (1 << indexer)) >> indexer);
                    if(readMSSVal != 1){

                        Log.info("MS" + (indexer + 1) + "無効");
                        Log.info("コールバック 開始");
                        callback.onCallback("",0,0,0,resultCode,errorCode);
                        Log.info("コールバック 終了");

                        filterDisable = true;
                        mSemaphore.release();
                        return;
                    }
                    mSemaphore.release();
                }
            });
            // A nonzero return means the read was not started and the listener will not release.
            // Releasing here keeps tryAcquire from waiting out the full timeout.
            if(0 != iRtn){
                mSemaphore.release();
            }
            try{
                if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                    Log.debug("mSemaphore.tryAcquire returns false");
                }
            }catch (InterruptedException e){
                Log.error(e.getMessage());
            }

            // When filterDisable is set, the listener has already sent an empty filter to the
            // callback. iRtn is still 0 here, so the call returns a success code.
            if (iRtn != 0 || filterDisable){
                return Util.resultCodeSetter(iRtn,0);
            }
        }

        // (2)フィルタ設定値読み取り処理（MSn（n=1～8： indexer+1））

        String msVal = "MS" + (indexer + 1);

        mSemaphore = new Semaphore(0);
        // msサービスパラメータをGet
        iRtn = configurationRead(false, msVal, new ConfigurationReadListener(){

            @Override
            public void onReadConfiguration(int result, int resultCode, int errorCode) {
                if(0 != resultCode){

                    Log.info("コールバック 開始");
                    callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    iRtn = resultCode;
                    mSemaphore.release();
                    return;
                }

                // The bits above 11 select the PI, S and T parameter number. A value of 0 falls
                // back to number 1.
                readMSVal = result >> 12;
                mSemaphore.release();
            }
        });
        if(0 != iRtn){
            mSemaphore.release();
            return Util.resultCodeSetter(iRtn, 0);
        }
        try{
            if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                Log.debug("mSemaphore.tryAcquire returns false");
            }
        }catch (InterruptedException e){
            Log.error(e.getMessage());
        }

        // （3）フィルタ設定値読み取り処理(PI（PIn）)

        String piVal;
        if(readMSVal != 0){
            piVal = "PI" + readMSVal;
        }
        else {
            piVal = "PI1";
        }

        mSemaphore = new Semaphore(0);
        // piサービスパラメータをGet
        iRtn = configurationRead(false, piVal, new ConfigurationReadListener(){

            @Override
            public void onReadConfiguration(int result, int resultCode, int errorCode) {
                if(0 != resultCode){

                    Log.info("コールバック 開始");
                    callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    iRtn = resultCode;
                    mSemaphore.release();
                    return;
                }
                // Bit 30 of PIn must be 1, otherwise the filter is reported as disabled.
                readPVal = (result & 0x40000000) >> 30;
                if(readPVal != 1){

                    Log.info(piVal + "フィルタ機能無効");
                    Log.info("コールバック 開始");
                    callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    filterDisable = true;
                    mSemaphore.release();
                    return;
                }
                mSemaphore.release();
            }
        });
        if(0 != iRtn){
            mSemaphore.release();
        }
        try{
            if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                Log.debug("mSemaphore.tryAcquire returns false");
            }
        }catch (InterruptedException e){
            Log.error(e.getMessage());
        }

        if (iRtn != 0 || filterDisable){
            return Util.resultCodeSetter(iRtn,0);
        }


        // （4）フィルタ設定値読み取り処理(Sn)

        String sVal;
        if(readMSVal != 0){
            // For example, readMSVal 3 gives "S31", and 0 gives "S11".
            sVal = "S" + (readMSVal * 10 + 1);
        }
        else {
            sVal = "S11";
        }

        final String sTemp = sVal;

        mSemaphore = new Semaphore(0);
        // sサービスパラメータをGet
        iRtn = configurationRead(false, sVal, new ConfigurationReadListener(){

            @Override
            public void onReadConfiguration(int result, int resultCode, int errorCode) {
                if(0 != resultCode){

                    Log.info("コールバック 開始");
                    callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    iRtn = resultCode;
                    mSemaphore.release();
                    return;
                }
                // This is nonzero exactly when bit 31 is set, and it is only compared with 0.
                readFilterSetVal = (result & 0x80000000) >> 31;
                // Bit 26 picks the data offset from the T parameter (step 5) instead of the mask
                // offset.
                readOffsetVal = (result & 0x04000000) >> 26;
                // Bits 8-23 hold the mask offset in bits, and bits 0-7 hold the size in bits.
                readMaskOffsetVal = (result & 0x00FFFF00) >> 8;
                readSizeVal = (result & 0x000000FF);
                // Bit 25 shifted right by 24 gives 0 or 2. That value is passed to the callback
                // unchanged.
                condition = (result & 0x02000000) >> 24;
                if(readFilterSetVal != 0){

                    Log.info(sTemp + "選択無効");
                    Log.info("コールバック 開始");
                    callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    filterDisable = true;
                    mSemaphore.release();
                    return;
                }

                mSemaphore.release();
            }
        });
        if(0 != iRtn){
            mSemaphore.release();
        }

        try{
            if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                Log.debug("mSemaphore.tryAcquire returns false");
            }
        }catch (InterruptedException e){
            Log.error(e.getMessage());
        }

        if (iRtn != 0 || filterDisable){
            return Util.resultCodeSetter(iRtn,0);
        }




        // （5）フィルタ設定値読み取り処理(Toffset)

        if (readOffsetVal != 0){
            String tOffsetVal;
            if(readMSVal != 0){
                tOffsetVal = "T" + (readMSVal * 10 + 1);
            }
            else {
                tOffsetVal = "T11";
            }
            mSemaphore = new Semaphore(0);
            // tサービスパラメータをGet
            iRtn = configurationRead(false, tOffsetVal, new ConfigurationReadListener(){

                @Override
                public void onReadConfiguration(int result, int resultCode, int errorCode) {
                    if(0 != resultCode){

                        Log.info("コールバック 開始");
                        callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                        Log.info("コールバック 終了");

                        iRtn = resultCode;
                        mSemaphore.release();
                        return;
                    }
                    // Only the low 24 bits are the offset.
                    dataOffsetVal = result & 0x00FFFFFF;
                    mSemaphore.release();
                }
            });
            if(0 != iRtn){
                mSemaphore.release();
                return Util.resultCodeSetter(iRtn, 0);
            }

            try{
                if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                    Log.debug("mSemaphore.tryAcquire returns false");
                }
            }catch (InterruptedException e){
                Log.error(e.getMessage());
            }
        }

        // （6）フィルタ情報を作成する。

        // STEP1.Pageを指定する

        // Mask Offsetの場合（Offset省略）
        // 指定ビット位置をP変数に置き換え

        int pageVal = 32;
        int Counter = 0;

        if(readOffsetVal == 0){
            pageVal = (readMaskOffsetVal / 32) + pageVal;
            if(readMaskOffsetVal % 32 != 0){
                offset = readMaskOffsetVal % 32;    //Offset調整
                // Counter counts the leading offset bits too, so enough pages are read to cover
                // offset plus size.
                Counter = offset + readSizeVal;
                adjustData = true;  // 位置ズレが有る場合、trueにする。
                bitshift = true;    // 位置ズレ対応有りのフラグ
            }
            else {
                Counter = readSizeVal;
                adjustData = false;
            }
        }
        else {  // Tオフセットに値が設定されている場合。
            pageVal = (dataOffsetVal / 32) + pageVal;
            if(dataOffsetVal % 32 != 0){
                offset = dataOffsetVal % 32;    //Offset調整
                Counter = offset + readSizeVal;
                adjustData = true;  // 位置ズレが有る場合、trueにする。
                bitshift = true;    // 位置ズレ対応有りのフラグ
            }
            else {
                Counter = readSizeVal;
                adjustData = false;
            }
        }
        // 32ビットより大きい場合は32ビット毎に
        do {

            // Each pass reads one page of at most 32 bits until Counter reaches 0. The loop always
            // runs at least once, even when the size is 0.
            if (Counter > 32) {
                putSize = 32;
            }
            else {
                putSize = Counter;
            }

            // Rounds up to whole bytes. For example, 12 bits give 2 bytes.
            putByteSize = (putSize / 8) + ((putSize % 8) != 0 ? 1 : 0);

            Counter = (Counter - putSize);

            // Pages above 0x30 are refused with result 153.
            if(pageVal > 48){
                return Util.resultCodeSetter(153, 0);
            }
            // The page number is written in hex, so 33 becomes "P21".
            final String pVal = "P" + (String.format("%X", pageVal));

            // pサービスパラメータをGet
            mSemaphore = new Semaphore(0);
            iRtn = configurationRead(false, pVal, new ConfigurationReadListener(){

                @Override
                public void onReadConfiguration(int result, int resultCode, int errorCode) {
                    if(0 != resultCode){

                        Log.info("コールバック 開始");
                        callback.onCallback("", 0, 0, 0, resultCode, errorCode);
                        Log.info("コールバック 終了");

                        iRtn = resultCode;
                        mSemaphore.release();
                        return;
                    }
                    // ビットシフト計算

                    String val;
                    StringBuffer sb = new StringBuffer();
                    // Only the first page read in a call is offset-corrected, because the flag is
                    // cleared here.
                    if(adjustData){
                        // 論理補正する場合
                        adjustData = false;
                        String red;
                        int red2;
                        // This is the number of bytes covering the 32-offset bits after the
                        // offset. For example, offset 8 leaves 24 bits, which is 3 bytes.
                        int byteChild = ((32 - offset) / 8) + (((32 - offset) % 8) != 0 ? 1 : 0);
                        for(int i = 0; i < byteChild; i++){
                            sb.append("00");
                        }
                        String mask = sb.toString();
                        // This masks the low 32-offset bits. For example, offset 8 gives
                        // 0x00FFFFFF.
                        int tmpData = (1 << (32 - offset)) - 1;
                        red2 = (result & tmpData);
                        red = String.format("%08X", red2);
                        int startMaskIdx = byteChild * 2;
                        red = red.substring(startMaskIdx,startMaskIdx + mask.length());
                        StringBuilder sbcal = new StringBuilder(mask);
                        sbcal.replace(0, mask.length(), red);
                        val = sbcal.toString();
                    }
                    else {
                        // 論理補正しない場合
                        for (int i = 0; i < putByteSize; i++) {
                            sb.append("00");
                        }
                        String byteSizeVal = sb.toString();
                        String res = String.format("%08X", result & GetBitAnd(putSize));
                        // Keeps the first putByteSize*2 hex digits of the 8-digit value. For
                        // example, 2 bytes keep 4 digits.
                        res = res.substring(0, byteSizeVal.length());
                        StringBuilder sbcal = new StringBuilder(byteSizeVal);
                        sbcal.replace(0, byteSizeVal.length(), res);
                        val = sbcal.toString();
                    }
                    if(bitshift) {
                        int shiftVal = Integer.parseInt(val, 16) << offset;
                        String shiftNew = String.format("%X", shiftVal);
                        // Merges the last hex digit already in filterAll into the top digit of the
                        // shifted value. For example, filterAll "AB" and shiftNew "C00" add 0xB00,
                        // and filterAll becomes "A" before the sum is appended.
                        if(!filterAll.equals("")) {
                            String lastChar = filterAll.substring(filterAll.length() - 1);
                            StringBuffer wordPlus = new StringBuffer();
                            wordPlus.append(lastChar);
                            for (int i = 0; i < shiftNew.length() -1; i++) {
                                wordPlus.append("0");
                            }
                            shiftVal = shiftVal + Integer.parseInt(wordPlus.toString(), 16);
                            filterAll = filterAll.substring(0, (filterAll.length()-1));
                        }
                        val = String.format("%X", shiftVal);
                    }
                    // 最終的な条件
                    filterAll = filterAll + val;
                    mSemaphore.release();
                }
            });
            if(0 != iRtn){
                mSemaphore.release();
                return Util.resultCodeSetter(iRtn, 0);
            }
            try{
                if(!mSemaphore.tryAcquire(timeoutMsec, TimeUnit.MILLISECONDS)){
                    Log.debug("mSemaphore.tryAcquire returns false");
                }
            }catch (InterruptedException e){
                Log.error(e.getMessage());
            }
            //put position +1
            pageVal ++;

        } while(Counter > 0);

        // Pads an odd-length shifted result with one zero so the string holds whole bytes.
        if((filterAll.length() % 2 != 0) && bitshift){
            filterAll = filterAll + "0"; //データ調整
        }

        String tmpFilter = filterAll;

        Log.info("コールバック 開始");
        Log.debug("filterVal=" +tmpFilter
        + "readMaskOffsetVal=" +readMaskOffsetVal
        + "readSizeVal=" +readSizeVal
        + "condition=" +condition);
        // Success is reported with result and error codes 0, together with the assembled hex
        // string, the mask offset, the size and the condition.
        callback.onCallback(tmpFilter, readMaskOffsetVal, readSizeVal, condition, 0, 0);
        Log.info("コールバック 終了");

        return Util.resultCodeSetter(iRtn, 0);
    }

    private int calcMaxIndexer(int size){
        // For example, size 64 gives 8-1=7 and size 96 gives 4. The result never exceeds 7, the
        // highest indexer accepted by getFilterInfo. Size must not be 0.
        int maxIndexer = (544 / size) - 1;
        if (maxIndexer > 7){
            maxIndexer = 7;
        }
        return maxIndexer;
    }

    @Override
    public int setSavingEnergy(final int energy, final ResultCallback callback){

        if (energy != 0 && energy != 1){
            Log.error("パラメータ energyが範囲外");
            return Util.resultCodeSetter(153,0);
        }

        return configurationRead(false, "GCW", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int result, int resultCode, int errorCode) {

                if(0 != resultCode) {
                    if(null != callback){

                        Log.info("コールバック 開始");
                        callback.onCallback(resultCode, errorCode);
                        Log.info("コールバック 終了");
                    }
                    return;
                }
                else {
                    int readVal = result;
                    // Clears bit 0, then sets it from energy. For example, 0x06 with energy 1
                    // becomes 0x07.
                    readVal &= ~(1);
                    readVal |= (energy & 1);

                    configurationWrite(true, "GCW", readVal, new ConfigurationWriteListener() {
                        @Override
                        public void onWriteConfiguration(int resultCode, int errorCode) {
                            if (null != callback) {
                                Log.info("コールバック 開始");
                                callback.onCallback(resultCode, errorCode);
                                Log.info("コールバック 終了");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getSavingEnergy(final SavingEnergyCallback callback){

        if (null == callback){
            Log.error("パラメータ callbackが無い");
            return Util.resultCodeSetter(153,0);
        }
        return configurationRead(false, "GCW", new ConfigurationReadListener() {
            @Override
            public void onReadConfiguration(int result, int resultCode, int errorCode) {

                if(0 != resultCode){

                    Log.info("コールバック 開始");
                    callback.onCallback(0, resultCode, errorCode);
                    Log.info("コールバック 終了");

                    return;
                }
                else{

                    int readVal = result;
                    if((readVal & 0x01) == 0x00)
                    {
                        readVal = 0;
                    }
                    else {
                        readVal = 1;
                    }

                    Log.info("コールバック 開始");
                    callback.onCallback(readVal, resultCode, errorCode);
                    Log.info("コールバック 終了");
                }
            }
        });
    }

    @Override
    public int saveMemory(ResultCallback callback) {
        // Save Memoryコマンド作成
        String cmd = CommandGenerator.genSaveMemoryCommand();

        // コマンド送信
        CommandBean bean= new CommandBean(cmd, 
                                          CommandBean.CommandType.CommandTypeSaveMemory,
                                          callback, 
                                          CommandBean.CallBackType.CallBackTypeResultCallbackHandler,
                                          CenterManager.getOptionValue("Timeout"));
        if(false == inputQueue.offer(bean)) {
            // offer失敗
            Log.error("inputQueueへのofferに失敗");
            return Util.resultCodeSetter(106, 0);
        }
        return Util.resultCodeSetter(0, 0);
    }

    @Override
    public int setReportSuppliment(int reportSuppleType, ResultCallback callback){
        if (reportSuppleType != 0 && reportSuppleType != 1){
            Log.error("パラメータ reportSuppleTypeの設定異常");
            return Util.resultCodeSetter(153,0);
        }

        // メモリをWrite
        writeMemory(false, "SW0", (reportSuppleType == 1 ? "00000002" : "00000000"), new WriteMemoryListener() {
            @Override
            public void onWriteMemory(final int resultCode, int numOfRW) {
                if(0 != resultCode){
                    Log.info("コールバック 開始");
                    // On a failed memory write, the second callback argument is numOfRW, not an
                    // error code.
                    callback.onCallback(resultCode, numOfRW);
                    Log.info("コールバック 終了");
                    return;
                }

                // FRCに設定
                int repo = (reportSuppleType == 1 ? 1 : 0);
                configurationWrite(true, "FRC", repo, new ConfigurationWriteListener() {
                    @Override
                    public void onWriteConfiguration(int resultCode, int errorCode) {
                        Log.info("コールバック 開始");
                        callback.onCallback(resultCode, errorCode);
                        Log.info("コールバック 終了");
                    }
                });
            }
        });
        return 0;
    }
}
