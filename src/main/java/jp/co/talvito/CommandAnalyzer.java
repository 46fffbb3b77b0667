package jp.co.talvito;

import java.util.ArrayList;
import java.util.HashMap;
import jp.co.talvito.model.TagPack;

/**
 * Reads one reply record of the reader (what BluetoothConnection hands on: the text between STX
 * and ";checksum ETX") into an AplResultBean for the command in flight.
 * <ul>
 * <li>Text replies repeat the command's two letters, then ",key:value" fields, e.g.
 * "BT,d:0000000000,00000000,b:00000050,r:00" or "CR,d:PWR,b:0000001E,r:00". "r:CC" is the
 * reader's code in hex: 00 gives result 0, another gives result 150 with CC as the extended code.
 * A barcode comes as "BR,d:type:length:data,r:00".</li>
 * <li>Tag reads (TD) are bytes: "TD" alone ends a read, "TD,e:CC" reports the error CC, and
 * "TD,d:" is followed by one entry a tag: a flag byte with bit 7 set, the RSSI, the data length,
 * then PC (2 bytes), EPC and CRC (2 bytes). A flag byte without bit 7 ends the entries.</li>
 * <li>Firmware-download steps answer one byte, 06 (ACK) for success.</li>
 * </ul>
 * null means the record does not answer the command, which then stays in flight.
 */
class CommandAnalyzer {
    static final int READER_ERROR = 150;

    private final CommandBean bean;
    private String text;
    private byte[] data;

    public CommandAnalyzer(CommandBean bean, String reply) {
        this.bean = bean;
        this.text = reply;
    }

    public CommandAnalyzer(CommandBean bean, byte[] reply, HashMap<String, TagPack> dataEventBuffar,
                           int phaseReport, int rssiReport, int antennaReport, int duplicationCheck) {
        this.bean = bean;
        this.data = reply;
    }

    public AplResultBean analyze() {
        AplResultBean ret = new AplResultBean(bean);
        if (data != null) {
            return analyzeTags(ret);
        }
        switch (bean.getCommandType()) {
            case CommandTypeStartTecBoot:
            case CommandTypeEraseFirmwareProgram:
            case CommandTypeSendText:
            case CommandTypeWriteProgramData:
            case CommandTypeCompleteDLFirmware:
                setCode(ret, text);
                return ret;
            default:
                break;
        }
        String head = bean.getCommand().length() >= 2 ? bean.getCommand().substring(0, 2) : "";
        if (text == null || !text.startsWith(head)) {
            Log.error("reply does not answer " + bean.getCommand() + ": " + text);
            return null;
        }
        HashMap<String, String> fields = new HashMap<>();
        String barcode = null;
        String rest = text.substring(2);
        if (head.equals("BR") && rest.startsWith(",d:")) {
            // type:length:data, where data may hold commas: the length tells where it ends
            String[] parts = rest.substring(3).split(":", 3);
            if (parts.length == 3) {
                int length = Integer.parseInt(parts[1]);
                barcode = parts[2].substring(0, Math.min(length, parts[2].length()));
                HashMap<String, String> barcodeData = new HashMap<>();
                barcodeData.put("Type", parts[0]);
                barcodeData.put("Length", parts[1]);
                barcodeData.put("Barcode", barcode);
                ret.setBarcodeData(barcodeData);
                rest = parts[2].substring(barcode.length());
            }
        }
        for (String field : rest.split(",")) {
            int colon = field.indexOf(':');
            if (colon > 0) {
                fields.put(field.substring(0, colon), field.substring(colon + 1));
            }
        }
        setCode(ret, fields.get("r"));
        String d = fields.get("d");
        String b = fields.get("b");
        switch (bean.getCallbackType()) {
            case CallBackTypeFirmwareVerCallback:
                ret.setStringData(d);
                break;
            case CallBackTypeBatteryLevelCallback:
            case CallBackTypeBatteryReadCallback:
            case CallBackTypeConfigurationRead:
                if (b != null) {
                    ret.setIntData((int) Long.parseLong(b, 16));
                }
                break;
            case CallBackTypeReadMemory:
                if (b != null) {
                    ret.setMemoryData((int) Long.parseLong(b, 16));
                }
                break;
            case CallBackTypeReadMemoryLong:
                if (b != null) {
                    ret.setMemoryDataLong(Long.parseLong(b, 16));
                }
                break;
            case CallBackTypeReadUserData:
            case CallBackTypeReadTIDData:
                ret.setStringData(d);
                break;
            case CallBackTypeTriggerSwStateCallback:
                if (d != null) {
                    ret.setTriggerSwStateNow((int) Long.parseLong(d, 16));
                }
                break;
            case CallBackTypeConfigurationReadForFrequency: {
                ret.setIndividualIndex(bean.getIndividualIndex());
                ArrayList<Integer> channels = new ArrayList<>();
                for (int i = 0; b != null && i + 2 <= b.length(); i += 2) {
                    int v = Integer.parseInt(b.substring(i, i + 2), 16);
                    channels.add(0, (v & 0x80) != 0 ? (v & 0x7F) : -1);
                }
                ret.setFrequencyChannelList(channels);
                break;
            }
            case CallBackTypeConfigurationWriteForFrequency:
                ret.setIndividualIndex(bean.getIndividualIndex());
                break;
            case CallBackTypeRssiCallback: {
                HashMap<String, Integer> values = new HashMap<>();
                for (String key : fields.keySet()) {
                    if (!key.equals("r") && fields.get(key).matches("[0-9A-Fa-f]{1,8}")) {
                        values.put(key, (int) Long.parseLong(fields.get(key), 16));
                    }
                }
                ret.setMapData(values);
                break;
            }
            default:
                break;
        }
        return ret;
    }

    private void setCode(AplResultBean ret, String code) {
        int value;
        try {
            value = code == null ? 0 : Integer.parseInt(code.trim(), 16);
        } catch (NumberFormatException e) {
            value = 0xFF;
        }
        if (bean.getCommandType() == CommandBean.CommandType.CommandTypeStartTecBoot
                || bean.getCommandType() == CommandBean.CommandType.CommandTypeEraseFirmwareProgram
                || bean.getCommandType() == CommandBean.CommandType.CommandTypeSendText
                || bean.getCommandType() == CommandBean.CommandType.CommandTypeWriteProgramData
                || bean.getCommandType() == CommandBean.CommandType.CommandTypeCompleteDLFirmware) {
            value = value == 0x06 ? 0 : value;
        }
        ret.setResultCode(value == 0 ? 0 : READER_ERROR, value);
    }

    private AplResultBean analyzeTags(AplResultBean ret) {
        HashMap<String, TagPack> tags = new HashMap<>();
        ret.setTagList(tags);
        if (Util.startsWith(data, 0, Def.TD_ERROR_RESPHEAD)) {
            setCode(ret, new String(data, Def.TD_ERROR_RESPHEAD.length, data.length - Def.TD_ERROR_RESPHEAD.length));
            return ret;
        }
        ret.setResultCode(0, 0);
        int i = 2 + Def.MULTIEPC_RESPHEAD_SIZE;
        if (data.length < i || !Util.startsWith(data, 2, Def.MULTIEPC_RESPHEAD)) {
            return ret;
        }
        while (i + 3 <= data.length && (data[i] & 0x80) != 0) {
            int rssi = data[i + 1];
            int length = data[i + 2] & 0xFF;
            int start = i + 3;
            i = start + length;
            if (i > data.length || length < 4) {
                break;
            }
            byte[] epc = new byte[length - 4];
            System.arraycopy(data, start + 2, epc, 0, epc.length);
            if (!matches(epc)) {
                continue;
            }
            TagPack tag = new TagPack();
            tag.setTagPC(Util.asHex(new byte[]{data[start], data[start + 1]}));
            tag.setTagID(Util.asHex(epc));
            tag.setTagCRC(Util.asHex(new byte[]{data[i - 2], data[i - 1]}));
            tag.setTagRSSI(rssi);
            tags.put(tag.getTagID(), tag);
        }
        return ret;
    }

    /** The EPC matches the command's filter where the mask has bits set. */
    private boolean matches(byte[] epc) {
        byte[] filter = bean.getFilterID();
        byte[] mask = bean.getFilterMask();
        if (filter == null || mask == null) {
            return true;
        }
        for (int k = 0; k < filter.length && k < mask.length; k++) {
            byte e = k < epc.length ? epc[k] : 0;
            if ((e & mask[k]) != (filter[k] & mask[k])) {
                return false;
            }
        }
        return true;
    }
}
