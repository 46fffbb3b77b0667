/*
 * Gives scripts access to the Bluetooth RFID reader held by the global application: writing a
 * tag's EPC, and searching for one EPC, several EPCs or partly matching EPCs. Every method first
 * checks that GlobeApplication has a Bluetooth scan manager and does nothing when there is none.
 * The page field set by the script constructor is not read by these methods. A failed write
 * becomes the return code -1, while a failed search is rethrown as a script runtime error so the
 * calling script sees it.
 */
package jp.co.cylano.ht.script.utils;

import java.util.ArrayList;

import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.PageUtils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class HardCtrl extends ScriptableObject {

    private PageUtils page;

    public HardCtrl() {

    }

    @JSConstructor
    public HardCtrl(PageUtils page) {
        this.page = page;
    }

    /***
     * 读写数据
     * @return -1失败  0符合指令，未写入 其余是成功响应包
     */
    @JSFunction
    public int rfidWriteUII(String oldEpc, String newEpc) {
        // With no scan manager the result stays 0, the same value the doc comment gives for
        // "matched but not written".
        int result = 0;
        if (GlobeApplication.getGlobe().getBluetoothScanManager() != null) {
            try {
                result = GlobeApplication.getGlobe().getBluetoothScanManager().writeRfid(oldEpc, newEpc);
            } catch (Exception e) {
                // Any exception from the reader, not only an I/O error, is mapped to -1.
                result = -1;
            }
        }
        return result;
    }

    /**
     * 检索EPC
     */
    @JSFunction
    public void searchEPC(String epc) {
        if (GlobeApplication.getGlobe().getBluetoothScanManager() != null) {
            try {
                GlobeApplication.getGlobe().getBluetoothScanManager().searchEPC(epc);
            } catch (Exception e) {
                throw Context.throwAsScriptRuntimeEx(e);
            }
        }
    }

    /**
     * 检索多个EPC
     */
    @JSFunction
    public void searchMultiEPC(NativeArray epcs) {
        if (GlobeApplication.getGlobe().getBluetoothScanManager() != null) {
            try {
                ArrayList<String> list = new ArrayList<>();
                // Each element is converted with String.valueOf, so a non-string entry is passed
                // on as its Java string form instead of being rejected.
                for (int i = 0; i < epcs.getLength(); i++) {
                    list.add(String.valueOf(epcs.get(i)));
                }
                GlobeApplication.getGlobe().getBluetoothScanManager().searchMultiEPC(list);
            } catch (Exception e) {
                throw Context.throwAsScriptRuntimeEx(e);
            }
        }
    }

    /**
     * 局部匹配检索多个EPC
     */
    @JSFunction
    public void searchPartEPC(NativeArray epcs, int start) {
        if (GlobeApplication.getGlobe().getBluetoothScanManager() != null) {
            try {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < epcs.getLength(); i++) {
                    list.add(String.valueOf(epcs.get(i)));
                }
                // start is passed on unchanged together with the converted list.
                GlobeApplication.getGlobe().getBluetoothScanManager().searchPartEPC(list,start);
            } catch (Exception e) {
                throw Context.throwAsScriptRuntimeEx(e);
            }
        }
    }

    @Override
    public String getClassName() {
        return "HardCtrl";
    }
}
