package jp.co.talvito;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Converts an S-record text file into a flat image of TEXT_MAXSIZE bytes, then stamps the size
 * word, end-flag address, end flag and checksum into it.
 */
class UF2200Device extends AbstractDevice {

    protected static int FWVER_SIZE = 52;		        // ５２
    protected static int FWVER_ADDR = 0x00000100;		// ２５６
    protected static int TEXT_MAXSIZE = 413696;		    // ４０４×１０２４
    protected static int WRTENDFLG_SIZE = 2;            // 終了FLAG（書込み完了）
    protected static int CSUMDATA_SIZE = 2;             // チェックサムデータサイズ
    protected static int SIZEINFO_ADDR = 0x00000134;    // ３０８
    protected static int WRTENDFLG_ADDR = 0x00000138;   // ３１２
    protected static int WRTENDFLG_DATA1 = 0x5a;        // ９０
    protected static int WRTENDFLG_DATA2 = 0xa5;        // １６５

    /**
     * Address of the first S1/S2 record read; every image offset is relative to it.
     */
    long m_ulPGM_START;
    /**
     * Image index of the checksum byte, the last byte; after alignment the image length (this + 1)
     * is a multiple of 4.
     */
    long m_ulPGM_END_ADD;

    private byte[] convertData;

    private int fileConvert(String spzPath, ArrayList<String> pRevsion, boolean bChkRev) throws IOException {
        long ulCountMax = 0;
        long ulCountMin = 0;
        long ulnRead;
        long ulnCnt;
        long ulDataPos;
        long ulWkPos;

        char cData;
        long csarray_pos;
        int nStep;
        int nRslt;

        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;

        char[] acRdBuf;

        // 先頭アドレス未取得
        boolean bFlgINF = true;
        try {
            Log.info("Start");
            if (spzPath == null || spzPath.isEmpty()) {
                Log.error("fileName is invalid:" + spzPath);
                return Util.resultCodeSetter(153, 0);
            }
            String fullPath = Environment.getExternalStorageDirectory().getPath() + "/TEC/SDK/" + spzPath;
            File file = new File(fullPath);
            if (!file.exists()) {
                Log.error("specified file is not exist:" + fullPath);
                return Util.resultCodeSetter(153, 0);
            }

            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);

            // ファイルデータ初期化
            acRdBuf = new char[TEXT_MAXSIZE];
            // Bytes that no record covers stay 0xff.
            for (int i = 0; i < TEXT_MAXSIZE; i++) {
                acRdBuf[i] = 0xff;
            }

            // ファイルリード
            ulDataPos = 0;
            ulnRead = 2;
            nStep = 0;
            nRslt = 0;
            // One field per pass: type, byte count, address, data, then checksum plus CR/LF. End
            // of input at any step stops parsing with no error code.
            while (true) {
                switch (nStep) {
                    // 先頭の S と種別番号を読み込む。
                    case 0:
                        // バイト数を読み込む。
                    case 1:
                    case 5:
                        ulnRead = 2;
                        break;
                    // アドレス部(4桁)・チェックサム＋CR/LF を読み込む。
                    case 2:
                    case 4:
                        ulnRead = 4;
                        break;
                    case 3:
                        // データ部（アドレス部とチェックサムを除く）
                        ulnRead = (ulCountMax * 2) - ulnRead - 2;
                        break;
                    case 6:
                        // 残り（CR/LF を含む）
                        ulnRead = 2 + (ulCountMax * 2);
                        break;
                    case 129:
                        ulnRead = 2;
                        break;
                    case 130:
                        ulnRead = 6;
                        break;
                    case 131:
                        // As in step 3, with a 6-character S2 address.
                        ulnRead = (ulCountMax * 2) - ulnRead - 2;
                        break;
                }
                char[] buffer = new char[1024];
                // A count too small for address and checksum, or data over 1024 characters, ends
                // parsing with -1.
                if (ulnRead < 0 || ulnRead > buffer.length) {
                    nRslt = -1;
                    break;
                }
                int readNum;
                if ((readNum = reader.read(buffer, 0, (int) ulnRead)) == -1) {
                    break;
                }
                // A short read also ends with -1.
                if (readNum != ulnRead) {
                    nRslt = -1;
                    break;
                }
                switch (nStep) {
                    case 0:
                        // Zeroing the type forces the default branch; the -2 then ends the loop.
                        if (buffer[0] != 'S') {
                            buffer[1] = 0x00;
                            nRslt = -2;
                        }
                        switch (buffer[1]) {
                            case '1':
                                nStep = 1;
                                break;
                            case '0':
                            case '8':
                            case '9':
                                nStep = 5;
                                break;
                            case '2':
                                nStep = 129;
                                break;
                            default:
                                nStep = -1;
                                break;
                        }
                        break;
                    case 1:
                    case 129:
                        ulCountMax = Asc_Hex(buffer);
                        nStep++;
                        break;
                    case 2:
                    case 130:
                        long ulAddr = Asc_Hex(buffer);
                        if (bFlgINF) {
                            m_ulPGM_START = ulAddr;
                            bFlgINF = false;
                        }
                        // Records below the first address get a negative offset and are dropped at
                        // the range check.
                        ulDataPos = ulAddr - m_ulPGM_START;
                        nStep++;
                        break;
                    case 3:
                    case 131:
                        ulWkPos = ulDataPos + (ulnRead / 2) - 1;
                        // ファイル容量内？
                        if (ulDataPos >= 0 && ulWkPos < TEXT_MAXSIZE) {
                            if (ulDataPos < TEXT_MAXSIZE - 3) {
                                if (ulWkPos > ulCountMin) {
                                    ulCountMin = ulWkPos;
                                }
                            }
                            Asc_Hex_Data(buffer, acRdBuf, ulDataPos);
                        }
                        nStep = 4;
                        break;
                    case 4:
                        // チェックサムに続く CR/LF を確認する。
                        if (buffer[2] != '\r' || buffer[3] != '\n') {
                            nRslt = -3;
                        }
                        nStep = 0;
                        break;
                    case 5:
                        ulCountMax = Asc_Hex(buffer);
                        nStep++;
                        break;
                    case 6:
                        nStep = 0;
                        break;
                }
                if (nRslt != 0) {
                    break;
                }
            }
            // The revision comes from the 52 image bytes at 0x100, even when parsing failed.
            if (pRevsion != null) {
                char[] wk = new char[FWVER_SIZE];
                for (int i = 0; i < FWVER_SIZE; i++) {
                    wk[i] = acRdBuf[FWVER_ADDR + i];
                }
                String newRevision = new String(wk);
                pRevsion.add(newRevision);
            }
            // Version-only mode returns 0 whatever nRslt holds and leaves convertData unchanged.
            if (bChkRev) {
                // チェック・サム更新無し。
                return 0;
            }
            if (nRslt == 0) {
                // チェック・サム値 取得・設定
                // チェック・サム用 PGM終端アドレス設定
                m_ulPGM_END_ADD = ulCountMin + WRTENDFLG_SIZE + CSUMDATA_SIZE;
                // 4バイト境界に合わせる
                long
                        wk_data;
                // Rounds up so the length is a multiple of 4: ulCountMin 0x1000 gives end 0x1004,
                // wk_data 3, end 0x1007, ulCountMin 0x1003.
                if (((m_ulPGM_END_ADD + 1) & 0x3) != 0) {
                    wk_data = (4 - ((m_ulPGM_END_ADD + 1) & 0x3));
                    m_ulPGM_END_ADD = ((m_ulPGM_END_ADD & 0xfffffffc) + 4) - 1;
                    for (int i = (int) ulCountMin + 1; i < wk_data; i++) {
                        // 空き領域にffで埋める。
                        acRdBuf[i] = 0xff;
                    }
                    ulCountMin += wk_data;
                }

                if (m_ulPGM_END_ADD < TEXT_MAXSIZE) {
                    // チェック・サム格納先取得
                    csarray_pos = m_ulPGM_END_ADD - CSUMDATA_SIZE + 1;
                    // 終端アドレス＋1 を格納する。
                    byte[] array = ByteBuffer.allocate(4).putInt((int) m_ulPGM_START + (int) m_ulPGM_END_ADD + 1).array();
                    for (int i = 0; i < array.length; i++) {
                        // 下位バイトから順に格納する
                        acRdBuf[SIZEINFO_ADDR + i] = (char) array[array.length - 1 - i];
                    }

                    // Absolute address of the end flag.
                    array = ByteBuffer.allocate(4).putInt((int) m_ulPGM_START + (int) ulCountMin + 1).array();
                    for (int i = 0; i < array.length; i++) {
                        // 下位バイトから順に格納する
                        acRdBuf[WRTENDFLG_ADDR + i] = (char) array[array.length - 1 - i];
                    }

                    // 終了FLAG（書込み完了）
                    acRdBuf[(int) ulCountMin + 1] = (char) WRTENDFLG_DATA1;
                    acRdBuf[(int) ulCountMin + 2] = (char) WRTENDFLG_DATA2;
                    // With end = ulCountMin + 4 the image closes with flag, flag, 0xff, checksum.
                    csarray_pos += 1;
                    acRdBuf[(int) csarray_pos - 1] = 0xff;
                    acRdBuf[(int) csarray_pos] = 0x00;
                    // チェック・サムを加算する。
                    for (cData = 0, ulnCnt = 0; ulnCnt < m_ulPGM_END_ADD; ulnCnt++) {
                        cData += acRdBuf[(int) ulnCnt];
                    }
                    // Makes all bytes through the checksum sum to 0xff mod 256: a low sum byte of
                    // 0x34 gives 0xcb.
                    acRdBuf[(int) csarray_pos] = (char) (0xff - ((int) cData));

                    // Keeps the low 8 bits of each char; set only on success.
                    convertData = new byte[TEXT_MAXSIZE];
                    for (int i = 0; i < acRdBuf.length; i++) {
                        convertData[i] = (byte) acRdBuf[i];
                    }
                } else {
                    // 終端アドレスが容量を超える場合
                    nRslt = -4;
                }
            }
            // 0 on success; -1 bad length or short read, -2 no 'S', -3 no CR/LF, -4 image too
            // large.
            return nRslt;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            Log.info("End");
        }
        // Reached only after a caught I/O exception, which thus also returns 0.
        return 0;
    }
}
