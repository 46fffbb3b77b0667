package jp.co.talvito.bcp.library;

/**
 * Figure that emits one LC line command from its field rectangle and PointLine.
 */
class Line extends Figure
{
    protected int PointLine;

    /**
     * コンストラクタ(Line)
     * @param itf プロファイル情報クラスのインタフェース
     */
    public Line(Generate.ProfileInterface itf)
    {
        super(itf);
        PointLine = 0;
    }

    /****************************************************************************
     *
     *		Function name	: LoadFigure
     *
     *		Description		: エコシステムプロファイルから線のインスタンスを生成する
     *
     *		Argument		: (int index, string strFileFullPath) - Control code
     *		Return value 	: [true] : success.
     * 							[false] : failed.
     *
     ****************************************************************************/
    @Override
    public boolean LoadFigure(int index, String strFileFullPath)
    {
        if(!super.LoadFigure(index, strFileFullPath)) return false;

        String strKey = Integer.toString(index);
        // Only the "PREXTENTION" section is read. A missing or non-numeric first field leaves
        // PointLine at 0, and loading still succeeds.
        String strValue = GetPrivateProfileString("PREXTENTION", strKey, "", strFileFullPath);

        String strWork = Generate.GetOneFieldFromString(strValue, 0);

        int pLine;
        try {
        	pLine = Integer.parseInt(strWork);
        }catch(NumberFormatException e) {
        	pLine = 0;
        }
        PointLine = pLine;
        return true;
    }

    /****************************************************************************
     *
     *		Function name 	: SetDataCommand
     *
     *		Description		: 初期化指定されたサイズ分のコマンドを生成する
     *
     *		Argument		: (int m_ctlCode, TRANSBLOCK* tranblock, BarSet* barinfo, ComStruct* comm_struct)
     *		Return value 	: [true] : ok.
     *
     ****************************************************************************/
    @Override
    public boolean SetDataCommand(int m_ctlCode, TRANSBLOCK tranblock,
                                  BarSet barinfo, ComStruct comm_struct)
    {
        super.SetCtlCode(m_ctlCode);
        String buff = "";
        byte[] iWorkLine = null;
        TRANSBLOCK sendblock;
        // Four-digit Y fields are used only when both Y values are at most 9999. Otherwise start
        // and end Y both get five digits, while X stays at four.
        if (mFieldRect.getTop() <= 9999 && mFieldRect.getBottom() <= 9999){
            buff = String.format(
                    cTop + "LC;%04d,%04d,%04d,%04d,0" +
                            ",%d,000" + cLast1 + "" + cLast2 ,
                    mFieldRect.getLeft(),    // Starting position-X
                    mFieldRect.getTop(),    // Starting position-Y
                    mFieldRect.getRight(),  // Ending position-X
                    mFieldRect.getBottom(), // Ending position-Y
                    PointLine
            );
        } else {
            buff = String.format(
                    cTop + "LC;%04d,%05d,%04d,%05d,0" +
                            ",%d,000" + cLast1 + "" + cLast2 ,
                    mFieldRect.getLeft(),    // Starting position-X
                    mFieldRect.getTop(),    // Starting position-Y
                    mFieldRect.getRight(),  // Ending position-X
                    mFieldRect.getBottom(), // Ending position-Y
                    PointLine
            );
        }

        iWorkLine = GetBytes(buff, buff.length(), null);

        int cnt = 0;
        // Sends pieces of at most COMMANDSIZE bytes, each from its own GetTransBlock request. 40
        // bytes with COMMANDSIZE 32 go out as 32 and 8. COMMANDSIZE must be positive or cnt never
        // advances.
        while (iWorkLine.length > cnt) {
            //register for temporary
            int BlockSize = Math.min(comm_struct.COMMANDSIZE, (iWorkLine.length - cnt));

            byte[] SendTemp = new byte[BlockSize];
            sendblock = comm_struct.GetTransBlock(BlockSize);
            //SendTemp copy of the transmitted data
            System.arraycopy(iWorkLine, cnt, SendTemp, 0, BlockSize);

            System.arraycopy(SendTemp, 0,
                    sendblock.pBlock, sendblock.BlockSize, BlockSize);
            sendblock.BlockSize += BlockSize;

            cnt += BlockSize; //Transfer size container
        }
        return true;
    }

    /****************************************************************************
     *
     *		Function name 	: GetSendDataSize
     *
     *		Description		: 送信するバッファのサイズを取得する
     *
     *		Argument		:
     *		Return value 	: 送信バッファのサイズ
     *
     ****************************************************************************/
    @Override
    public int GetSendDataSize()
    {
        // Fixed value, not measured from the built command.
        return 33;
    }

    // Release object
    @Override
    protected void finalize()
    {
    }
}
