/*
 * Keeps a static catalogue of known devices. makeDevice maps each DeviceType to a newly built
 * Device record holding its OS, display name, maker and handheld flag, and the lookups build such
 * a record and read one field from it. UNDEFINED, and any value without its own case, becomes a
 * placeholder that the lookups treat as absent: toName gives null, the predicates give false and
 * add skips it. toDevice reverses toName by a linear search in enum order.
 */
package jp.talrelin.solomon.sdk;

final class DeviceInfo {

    /**
     * Declaration order matters, because toDevice and getHandyTerminals scan the values in this
     * order.
     */
    public enum DeviceType {
        PM250,
        PM251,
        PM260,
        PM200,
        D6100,
        D6110WM,
        D6110CE,
        D7600,
        D99EX,
        DTX8,
        DTX100,
        DTX200,
        ITG500,
        WINDOWS,
        XENON1900,
        XENON1902,
        XENON190X,
        MS1690,
        MS1691,
        MS4980,
        MS7580,
        EDA50K,
        EDA51,
        CN80,
        CT40,
        CT60,
        DTX400,
        UNDEFINED
    }

    public enum OsType {
        OS_WINDOWS_CE,
        OS_WINDOWS_MOBILE,
        OS_WINDOWS_PC,
        OS_UC_LINUX,
        OS_MATRIX,
        OS_ANDROID,
        OS_UNDEFINED
    }

    public enum MakerType {
        MAKER_HONEYWELL,
        MAKER_CASIO,
        MAKER_MICROSOFT,
        MAKER_POINTMOBILE,
        MAKER_METROLOGIC,
        MAKER_UNDEFINED
    }

    /**
     * Plain record whose fields are set only in the constructor; makeDevice builds a new one on
     * every call.
     */
    private static class Device {
        private DeviceType mType;
        private OsType mOs;
        private String mpName;
        private MakerType mMaker;
        private boolean mIsHandyTerminal;

        public Device(DeviceType type, OsType os, String name, MakerType maker, boolean isHandyTerminal) {
            mType = type;
            mOs = os;
            mpName = name;
            mMaker = maker;
            mIsHandyTerminal = isHandyTerminal;
        }

        public DeviceType type() {
            return mType;
        }

        public OsType os() {
            return mOs;
        }

        public String name() {
            return mpName;
        }

        public MakerType maker() {
            return mMaker;
        }

        public boolean isHandyTerminal() {
            return mIsHandyTerminal;
        }
    }

    public DeviceInfo() {
    }

    /**
     * UNDEFINED maps to null, even though its placeholder record carries the name "Undefined".
     */
    public static String toName(DeviceType device) {
        Device deviceObj = makeDevice(device);
        return DeviceType.UNDEFINED != deviceObj.type() ? deviceObj.name() : null;
    }

    /**
     * Exact, case-sensitive match. A null name, or "Undefined", matches nothing, because toName
     * returns null for UNDEFINED, so the result is UNDEFINED.
     */
    public static DeviceType toDevice(String deviceName) {
        int count = deviceCount();
        DeviceType[] values = DeviceType.values();
        for(int ii = 0; ii < count; ii++) {
            DeviceType device = values[ii];
            String name = toName(device);
            if(null != deviceName && null != name) {
                if(0 == deviceName.compareTo(name)) {
                    return device;
                }
            }
        }
        return DeviceType.UNDEFINED;
    }

    /**
     * Fills the array in enum order, stops writing once it is full but keeps scanning, and returns
     * the number written. An array of length 3 receives PM250, PM251 and PM260 and the method
     * returns 3; an empty array gives 0.
     */
    public static int getHandyTerminals(Device[] devices) {
        int ii = 0;
        int count = deviceCount();
        DeviceType[] values = DeviceType.values();
        for(int jj = 0; jj < count; jj++) {
            DeviceType device = values[jj];
            Device deviceObj = makeDevice(device);
            if(deviceObj.isHandyTerminal()) {
                ii = add(devices, ii, deviceObj);
            }
        }
        return ii;
    }

    /**
     * The count includes UNDEFINED, so the loops above also visit the placeholder entry.
     */
    public static int deviceCount() {
        return DeviceType.values().length;
    }

    /**
     * Each predicate rejects the placeholder first, then tests a single field of the record.
     */
    public static boolean isMetrologicScanner(DeviceType deviceType) {
        Device deviceObj = makeDevice(deviceType);
        return (DeviceType.UNDEFINED != deviceObj.type()) && (MakerType.MAKER_METROLOGIC == deviceObj.maker());
    }

    public static boolean isHandyTerminal(DeviceType deviceType) {
        Device deviceObj = makeDevice(deviceType);
        return (DeviceType.UNDEFINED != deviceObj.type()) && deviceObj.isHandyTerminal();
    }

    public static boolean isMakerCasio(DeviceType deviceType) {
        Device deviceObj = makeDevice(deviceType);
        return (DeviceType.UNDEFINED != deviceObj.type()) && (MakerType.MAKER_CASIO == deviceObj.maker());
    }

    public static boolean isPcWindows(DeviceType deviceType) {
        Device deviceObj = makeDevice(deviceType);
        return (DeviceType.UNDEFINED != deviceObj.type()) && (deviceObj.os() == OsType.OS_WINDOWS_PC);
    }

    /**
     * Writes only real devices and only while index is within bounds; otherwise it returns index
     * unchanged, so the caller's count stays correct.
     */
    private static int add(Device[] devices, int index, Device deviceObj) {
        if(DeviceType.UNDEFINED != deviceObj.type()) {
            if(devices.length > index) {
                devices[index] = deviceObj;
                return index + 1;
            }
        }
        return index;
    }

    /**
     * A null argument makes the switch throw NullPointerException. Unlisted values and UNDEFINED
     * share the placeholder, whose type is always UNDEFINED rather than the argument.
     */
    private static Device makeDevice(DeviceType device) {
        Device deviceObj = null;

        switch(device) {
        case PM250:
            deviceObj = new Device(device, OsType.OS_WINDOWS_CE, "PM250", MakerType.MAKER_POINTMOBILE, true);
            break;
        case PM251:
            deviceObj = new Device(device, OsType.OS_WINDOWS_CE, "PM251", MakerType.MAKER_POINTMOBILE, true);
            break;
        case PM260:
            deviceObj = new Device(device, OsType.OS_WINDOWS_CE, "PM260", MakerType.MAKER_POINTMOBILE, true);
            break;
        case PM200:
            deviceObj = new Device(device, OsType.OS_WINDOWS_CE, "PM200", MakerType.MAKER_POINTMOBILE, true);
            break;
        case D6100:
            deviceObj = new Device(device, OsType.OS_WINDOWS_CE, "D6100", MakerType.MAKER_HONEYWELL, true);
            break;
        case D6110WM:
            deviceObj = new Device(device, OsType.OS_WINDOWS_MOBILE, "D6110WM", MakerType.MAKER_HONEYWELL, true);
            break;
        case D6110CE:
            deviceObj = new Device(device, OsType.OS_WINDOWS_CE, "D6110CE", MakerType.MAKER_HONEYWELL, true);
            break;
        case D7600:
            deviceObj = new Device(device, OsType.OS_WINDOWS_CE, "D7600", MakerType.MAKER_HONEYWELL, true);
            break;
        case D99EX:
            deviceObj = new Device(device, OsType.OS_WINDOWS_MOBILE, "D99EX", MakerType.MAKER_HONEYWELL, true);
            break;
        case DTX8:
            deviceObj = new Device(device, OsType.OS_WINDOWS_CE, "DTX8", MakerType.MAKER_CASIO, true);
            break;
        case DTX100:
            deviceObj = new Device(device, OsType.OS_WINDOWS_CE, "DTX100", MakerType.MAKER_CASIO, true);
            break;
        case DTX200:
            deviceObj = new Device(device, OsType.OS_WINDOWS_CE, "DTX200", MakerType.MAKER_CASIO, true);
            break;
        case ITG500:
            deviceObj = new Device(device, OsType.OS_WINDOWS_CE, "ITG500", MakerType.MAKER_CASIO, true);
            break;
        case EDA50K:
            deviceObj = new Device(device, OsType.OS_ANDROID, "EDA50K", MakerType.MAKER_HONEYWELL, true);
            break;
        case EDA51:
            deviceObj = new Device(device, OsType.OS_ANDROID, "EDA51", MakerType.MAKER_HONEYWELL, true);
            break;
        case CN80:
            deviceObj = new Device(device, OsType.OS_ANDROID, "CN80", MakerType.MAKER_HONEYWELL, true);
            break;
        case CT40:
            deviceObj = new Device(device, OsType.OS_ANDROID, "CT40", MakerType.MAKER_HONEYWELL, true);
            break;
        case CT60:
            deviceObj = new Device(device, OsType.OS_ANDROID, "CT60", MakerType.MAKER_HONEYWELL, true);
            break;
        case DTX400:
            deviceObj = new Device(device, OsType.OS_ANDROID, "DT-X400", MakerType.MAKER_CASIO, true);
            break;
        case WINDOWS:
            deviceObj = new Device(device, OsType.OS_WINDOWS_PC, "PC-Windows", MakerType.MAKER_MICROSOFT, false);
            break;
        case XENON1900:
            deviceObj = new Device(device, OsType.OS_MATRIX, "Xenon1900", MakerType.MAKER_HONEYWELL, false);
            break;
        case XENON1902:
            deviceObj = new Device(device, OsType.OS_MATRIX, "Xenon1902", MakerType.MAKER_HONEYWELL, false);
            break;
        case XENON190X:
            deviceObj = new Device(device, OsType.OS_MATRIX, "Xenon190X", MakerType.MAKER_HONEYWELL, false);
            break;
        case MS1690:
            deviceObj = new Device(device, OsType.OS_UC_LINUX, "MS1690", MakerType.MAKER_METROLOGIC, false);
            break;
        case MS1691:
            deviceObj = new Device(device, OsType.OS_UC_LINUX, "MS1691", MakerType.MAKER_METROLOGIC, false);
            break;
        case MS4980:
            deviceObj = new Device(device, OsType.OS_UC_LINUX, "MS4980", MakerType.MAKER_METROLOGIC, false);
            break;
        case MS7580:
            deviceObj = new Device(device, OsType.OS_UC_LINUX, "MS7580", MakerType.MAKER_METROLOGIC, false);
            break;
        default:
        case UNDEFINED:
            deviceObj = new Device(DeviceType.UNDEFINED, OsType.OS_UNDEFINED, "Undefined", MakerType.MAKER_UNDEFINED, false);
            break;
        }

        return deviceObj;
    }
}
