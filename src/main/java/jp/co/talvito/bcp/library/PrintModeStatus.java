package jp.co.talvito.bcp.library;

/**
 * The issue settings that the selected printer accepts, read from the [PRINTMODE] section of its
 * barset file: value ranges for the density and position adjustments, and the lists of print
 * modes, speeds, ribbon modes, rotations and sensors. BCPControl checks an LFM's settings and
 * every change against them.
 */
class PrintModeStatus {
    private static final String SECTION = "PRINTMODE";

    private final Generate.ProfileInterface m_profInterface;
    private boolean m_Loaded = false;
    private int[] m_HeatAdj = {0, 0};
    private int[] m_RibbonAdj = {0, 0};
    private int[] m_FeedAdj = {0, 0};
    private int[] m_CutAdj = {0, 0};
    private int[] m_BkFeedAdj = {0, 0};
    private String m_PrintModes = "";
    private String m_Speeds = "";
    private String m_RibbonModes = "";
    private String m_Rotations = "";
    private String m_Sensors = "";
    private boolean m_CutMode = false;
    private boolean m_BkFeed = false;

    public PrintModeStatus(Generate.ProfileInterface profInterface) {
        m_profInterface = profInterface;
    }

    /**
     * Fails when the file names no print mode.
     */
    public boolean LoadPrintModeStatus(String barsetFile) {
        Clear();
        m_PrintModes = GetString("PRINTMODE", barsetFile);
        if (m_PrintModes.length() == 0) {
            return false;
        }
        m_HeatAdj = GetRange("HEATADJ", barsetFile);
        m_RibbonAdj = GetRange("RIBBONADJ", barsetFile);
        m_FeedAdj = GetRange("FEEDADJ", barsetFile);
        m_CutAdj = GetRange("CUTADJ", barsetFile);
        m_BkFeedAdj = GetRange("BKFEEDADJ", barsetFile);
        m_Speeds = GetString("SPEED", barsetFile);
        m_RibbonModes = GetString("RIBBON", barsetFile);
        m_Rotations = GetString("ROTATION", barsetFile);
        m_Sensors = GetString("SENSOR", barsetFile);
        m_CutMode = m_profInterface.wishGetPrivateProfileInt(SECTION, "CUT", 0, barsetFile) == 1;
        m_BkFeed = m_profInterface.wishGetPrivateProfileInt(SECTION, "BKFEED", 0, barsetFile) == 1;
        m_Loaded = true;
        return true;
    }

    public void Clear() {
        m_Loaded = false;
        m_PrintModes = "";
        m_Speeds = "";
        m_RibbonModes = "";
        m_Rotations = "";
        m_Sensors = "";
        m_CutMode = false;
        m_BkFeed = false;
    }

    public boolean CheckHeadVoltage(int heat, int ribbon) {
        return m_Loaded && InRange(heat, m_HeatAdj) && InRange(ribbon, m_RibbonAdj);
    }

    public boolean CheckPosition(int feed, int cut, int bkFeed) {
        return m_Loaded && InRange(feed, m_FeedAdj) && InRange(cut, m_CutAdj) && InRange(bkFeed, m_BkFeedAdj);
    }

    public boolean CheckIssueMode(String printMode, int speed, int ribbonMode, int rotation, int sensor) {
        return m_Loaded && printMode != null && printMode.length() > 0
                && InList(printMode.substring(0, 1), m_PrintModes)
                && InList(Integer.toString(speed), m_Speeds)
                && InList(Integer.toString(ribbonMode), m_RibbonModes)
                && InList(Integer.toString(rotation), m_Rotations)
                && InList(Integer.toString(sensor), m_Sensors);
    }

    /**
     * Whether the printer has a cutter, so that a cut position can be set.
     */
    public boolean CheckCutMode() {
        return m_Loaded && m_CutMode;
    }

    public boolean CheckBkFeed() {
        return m_Loaded && m_BkFeed;
    }

    private String GetString(String key, String file) {
        return m_profInterface.wishGetPrivateProfileString(SECTION, key, "", file).trim();
    }

    /**
     * Reads "min,max"; a missing range allows 0 only.
     */
    private int[] GetRange(String key, String file) {
        String value = GetString(key, file);
        int[] range = {0, 0};
        try {
            range[0] = Integer.parseInt(Generate.GetOneFieldFromString(value, 0).trim());
            range[1] = Integer.parseInt(Generate.GetOneFieldFromString(value, 1).trim());
        } catch (NumberFormatException e) {
            range[0] = 0;
            range[1] = 0;
        }
        return range;
    }

    private static boolean InRange(int value, int[] range) {
        return value >= range[0] && value <= range[1];
    }

    private static boolean InList(String value, String list) {
        for (String item : list.split(",")) {
            if (item.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
