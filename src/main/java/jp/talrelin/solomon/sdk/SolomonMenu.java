/*
 * Combines a general OcrMenu with eight decoder-specific submenus into one settings object, which
 * can be driven by command strings, by XML, or by typed getters and setters. A command string is
 * trimmed and split on "OCR". Each piece goes to the native engine and is then dispatched on the
 * Java side, first to OcrMenu and then to the submenus in makeMenus order. makeMenus rebuilds a
 * fixed-order array of adapters over the current submenu fields on every call, so that order also
 * decides how commands and XML are concatenated and how submenus are reset. Native state is
 * initialized in the constructor and released in close, which picks what to destroy from the
 * font-loading flags.
 */
package jp.talrelin.solomon.sdk;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SolomonMenu
{
    /**
     * Compile-time switch; while true, setExternalLogoFont loads the logo font and close destroys
     * the external font.
     */
    private static final boolean ENABLE_LOGO_EXTERNAL_SVM_FONT = true;

    /**
     * While true, close destroys the static-memory expiration and voucher fonts whenever plugin
     * fonts were not loaded natively.
     */
    private static final boolean ENABLE_SVM_KNN_FONT_FROM_STATIC_MEMORY = true;

    /**
     * Sizes mFontPlugin at ten slots.
     */
    private static final int FONT_PLUGIN_COUNT_MAX = 10;

    private SolomonMenuExpiration mMenuExpiration;

    private SolomonMenuGeneric mMenuGeneric;

    private SolomonMenuRows mMenuRows;

    private SolomonMenuCustom mMenuCustom;

    private SolomonMenuImage mMenuImage;

    private SolomonMenuMrz mMenuMrz;

    private SolomonMenuMyNumber mMenuMyNumber;

    private SolomonMenuGroup mMenuGroup;

    private OcrMenu mOcrMenu;

    /**
     * Number of leading mFontPlugin slots that close calls destroy on; it starts at zero.
     */
    private int mFontPluginCount;

    /**
     * Set to true only after setExternalLogoFont succeeds; while false, isMissingSvmFont reports
     * the logo decoder as missing its font.
     */
    private boolean mIsLoadedSvmFontLogo;

    /**
     * Chooses the teardown path in close: plugin destroy calls when true, static-memory font
     * destruction when false.
     */
    private boolean mIsLoadedSvmFontFromPluginNative;

    private OcrPlugin.IOcrFontPlugin [] mFontPlugin;

    public
    SolomonMenu()
    {

        mMenuExpiration         = new SolomonMenuExpiration();
        mMenuGeneric            = new SolomonMenuGeneric();
        mMenuRows               = new SolomonMenuRows();
        mMenuCustom             = new SolomonMenuCustom();
        mMenuImage              = new SolomonMenuImage();
        mMenuMrz                = new SolomonMenuMrz();
        mMenuMyNumber           = new SolomonMenuMyNumber();
        mMenuGroup              = new SolomonMenuGroup();
        mOcrMenu                = new OcrMenu();
        mFontPluginCount        = 0;
        mIsLoadedSvmFontLogo    = false;
        mIsLoadedSvmFontFromPluginNative = false;
        mFontPlugin             = new OcrPlugin.IOcrFontPlugin [FONT_PLUGIN_COUNT_MAX];

        fftOcrInitialize();

        // setDefault goes through makeMenus, whose adapters dereference the submenu fields, so it
        // must follow their construction above.
        setDefault();

        for (int i=0; i< mFontPlugin.length ; i++)
        {
            mFontPlugin[i] = null;
        }
    }

    /**
     * Plugin fonts are destroyed only for indexes below mFontPluginCount; otherwise the
     * static-memory fonts are destroyed. The external logo font is destroyed on both paths.
     */
    public
    void close()
    {
        if (mIsLoadedSvmFontFromPluginNative)
        {
            for (int i=0 ; i<mFontPluginCount ; i++)
            {
                mFontPlugin[i].destroy();
            }
        }
        else
        {
            if (ENABLE_SVM_KNN_FONT_FROM_STATIC_MEMORY)
            {
                fftOcrDestroyExpirationSvmFontFromStaticMemory();
                fftOcrDestroyVoucherSvmFontFromStaticMemory();
            }
        }

        if (ENABLE_LOGO_EXTERNAL_SVM_FONT)
        {
            fftOcrDestroyVoucherExternalSvmFont();
        }
    }

    public
    Scan.AimerType aimer()
    {
        // Reads the live image menu rather than a clone, as menuImage returns, so setAimer changes
        // show up here at once.
        return mMenuImage.aimer();
    }

    public
    void setAimer(Scan.AimerType aimerType)
    {
        // Writes the live image menu, unlike setMenuImage, which swaps in a clone.
        mMenuImage.setAimer(aimerType);
    }

    public
    void setDefault()
    {
        // OcrMenu is reset first, then each submenu in makeMenus order.
        mOcrMenu.setDefault();

        ISolomonMenu[] menu = makeMenus();

        for (ISolomonMenu item : menu) {
            item.setDefault();
        }
    }

    public
    void
    loadFiles()
        throws Exception
    {
        // Uses whichever decoder OcrMenu currently holds.
        loadFiles(activeDecoder());
    }

    void
    loadFiles(Ocr.DecoderType decoder)
        throws Exception
    {
    }

    public
    void executeCommand()
    {
        // Rebuilds the full command string from OcrMenu's part followed by each submenu's part in
        // makeMenus order; no separator is added here.
        StringBuilder command = new StringBuilder(mOcrMenu.command());

        ISolomonMenu[] menu = makeMenus();

        for (ISolomonMenu item : menu) {
            command.append(item.command());
        }

        // Group names are saved before and written back after, so they survive even when the
        // command resets menus, as the all-default command does to every submenu including the
        // group menu.
        String[] groupName = new String[mMenuGroup.groupCount()];

        for (int i = 0; i < mMenuGroup.groupCount(); i++)
        {
            groupName[i] = mMenuGroup.groupName(i);
        }

        // Re-executing this menu's own command string pushes the current Java-side settings
        // through the native engine as well.
        executeCommand(command.toString(), null);

        for (int i = 0; i < mMenuGroup.groupCount(); i++)
        {
            mMenuGroup.setGroupName(i, groupName[i]);
        }
    }

    public
    void executeCommand(String command)
        throws IllegalArgumentException
    {
        executeCommand(command, null);
    }

    public
    void
    executeCommand(String command, String status)
        throws IllegalArgumentException
    {
        // A trailing period and a leading "9900D0000" prefix are stripped in that order, so
        // "9900D0000OCRXYZ." becomes "OCRXYZ" before splitting.
        command = removePeriodAtEnd(command);
        command = removeXenon1900Prefix(command);

        String[] commands = splitCommand(command, status);

        for (int i=0; i<commands.length; i++)
        {
            command = commands[i];

            // Each piece goes to the native engine first, where any return other than 1 is a
            // failure; pieces applied before a failing one stay applied.
            if (1 != fftOcrExecuteCommand(command, status, false))
            {
                throw new IllegalArgumentException(String.format("Failed in executing the command : %s", command));
            }
            // Pieces containing "OCRALLLICACT" stop at the native engine; every other piece must
            // also be accepted on the Java side by the private array overload.
            if ((command.indexOf("OCRALLLICACT") < 0) && (!executeCommand(new String[] { command })))
            {
                throw new IllegalArgumentException(String.format("Failed in executing the command : %s", command));
            }
        }
    }

    public
    void
    setExternalLogoFont(String pathFont)
        throws IOException, IllegalArgumentException
    {
        if (ENABLE_LOGO_EXTERNAL_SVM_FONT)
        {
            // A null path and a nonexistent file both raise IOException before anything is read.
            File pathName = (pathFont != null) ? new File(pathFont) : null;

            if ((pathName == null) || (!pathName.exists()))
            {
                throw new IOException("The file doesn't exist.");
            }

            // The whole file is read into one string and handed to the native engine, which must
            // return 1.
            String svmFont = FileGadget.convertToString(pathName);

            if (1 != fftOcrCreateVoucherExternalSvmFontFromString(svmFont))
            {
                throw new IllegalArgumentException("Failed in creating a external SVM font.");
            }

            // Reached only after the native load succeeded, so a failed load leaves the flag
            // unchanged.
            mIsLoadedSvmFontLogo = true;
        }
    }

    public String
    toXmlSetting()
    {
        // Concatenates OcrMenu's XML and then each submenu's XML in makeMenus order; no enclosing
        // element is added.
        StringBuilder xml = new StringBuilder(mOcrMenu.toXmlSetting());

        ISolomonMenu[] menu = makeMenus();

        for (ISolomonMenu item : menu) {
            xml.append(item.toXmlSetting());
        }

        return xml.toString();
    }

    public
    void
    fromXmlSetting(Node xml)
    {
        // Only the direct children of xml are walked.
        NodeList xmlLevel1st = xml.getChildNodes();

        for (int i = 0; i < xmlLevel1st.getLength(); i++)
        {
            Node node = xmlLevel1st.item(i);

            // The child named by OcrMenu.xmlTag has its children passed to OcrMenu; every other
            // child, text nodes included, is offered to all eight submenus, and each submenu
            // decides what to do with it.
            if (node.getNodeName().equals(OcrMenu.xmlTag()))
            {
                mOcrMenu.fromXmlSetting(node.getChildNodes());
            }
            else
            {
                ISolomonMenu[] menu = makeMenus();

                for (ISolomonMenu item : menu) {
                    item.fromXmlSetting(node);
                }
            }
        }
    }

    public
    boolean
    isEnabled()
    {
        return mOcrMenu.isEnabled();
    }

    public
    void
    enable(boolean enabled)
    {
        mOcrMenu.enable(enabled);
    }

    public
    Ocr.DecoderType activeDecoder()
    {
        return mOcrMenu.decoder();
    }

    public
    void setActiveDecoder(Ocr.DecoderType decoderType)
    {
        mOcrMenu.setDecoder(decoderType);
    }

    public
    SolomonMenuExpiration menuExpiration()
    {
        // Getters return clones and setters store clones, so edits to a returned menu take effect
        // only once it is passed back to its setter.
        return mMenuExpiration.clone();
    }

    public
    void setMenuExpiration(SolomonMenuExpiration menu)
    {
        // Passing null throws NullPointerException from the clone call, before the field changes.
        mMenuExpiration = menu.clone();
    }

    public
    SolomonMenuGeneric menuGeneric()
    {
        return mMenuGeneric.clone();
    }

    public
    void setMenuGeneric(SolomonMenuGeneric menu)
    {
        mMenuGeneric = menu.clone();
    }

    public
    SolomonMenuRows menuRows()
    {
        return mMenuRows.clone();
    }

    public
    void setMenuRows(SolomonMenuRows menu)
    {
        mMenuRows = menu.clone();
    }

    public
    SolomonMenuCustom menuCustom()
    {
        return mMenuCustom.clone();
    }

    public
    void setMenuCustom(SolomonMenuCustom menu)
    {
        mMenuCustom = menu.clone();
    }

    public
    SolomonMenuImage menuImage()
    {
        return mMenuImage.clone();
    }

    public
    void setMenuImage(SolomonMenuImage menu)
    {
        mMenuImage = menu.clone();
    }

    public
    SolomonMenuGroup menuGroup()
    {
        return mMenuGroup.clone();
    }

    public
    void setMenuGroup(SolomonMenuGroup menu)
    {
        mMenuGroup = menu.clone();
    }

    public
    int fontPluginCount()
    {
        return mFontPluginCount;
    }

    public
    boolean isMissingSvmFont()
    {
        // Expiration uses its own font count, generic and rows share the generic count, and logo
        // depends only on the external logo font; every other decoder reports no missing font.
        switch (activeDecoder())
        {
            case OCR_EXPIRATION:
                return isMissingSvmFont(mMenuExpiration.algorithm(), fftOcrExpirationSvmFontCount());

            case OCR_GENERIC:
                return isMissingSvmFont(mMenuGeneric.algorithm(), fftOcrGenericSvmFontCount());

            case OCR_ROWS:
                // For example OCR_ROWS with the SVM algorithm and a generic font count of 0
                // returns true, while the same count with any other algorithm returns false.
                return isMissingSvmFont(mMenuRows.algorithm(), fftOcrGenericSvmFontCount());

            case OCR_LOGO:
                return !mIsLoadedSvmFontLogo;

            default:
                break;
        }

        return false;
    }

    private
    boolean
    executeCommand(String[] command)
    {
        int commandTotal = command.length;
        int commandExecutable = 0;

        for (int i = 0; i < commandTotal; i++) {
            // OcrMenu gets the first chance at each command; only if it declines are the submenus
            // tried in makeMenus order, stopping at the first that accepts.
            if (!mOcrMenu.executeCommand(command[i])) {
                ISolomonMenu[] menu = makeMenus();

                boolean commandFound = false;

                for (ISolomonMenu item : menu) {
                    if (item.executeCommand(command[i])) {
                        commandFound = true;
                        break;
                    }
                }

                // commandExecutable counts the commands that no menu accepted.
                if (!commandFound) {
                    commandExecutable++;
                }

            } else if (command[i].equals(OcrMenu.allDefault())) {
                // When OcrMenu accepts the all-default command, every submenu is reset too.
                ISolomonMenu[] menu = makeMenus();

                for (ISolomonMenu item : menu) {
                    item.setDefault();
                }
            }
        }

        // True only when no command went unclaimed; for example three commands with one unclaimed
        // leave the counter at 1 and return false.
        return (commandExecutable == 0) ? true : false;
    }

    private
    static
    String[]
    splitCommand(String command, String status)
    {
        // Delegates splitting to OcrMenu with "OCR" as the token.
        return OcrMenu.splitCommand(command, "OCR");
    }

    private static
    String
    removePeriodAtEnd(String command)
    {
        // Requires a non-empty command, since charAt(length - 1) throws on "". Only one period is
        // removed, so "A.." becomes "A.".
        if (command.charAt(command.length() - 1) == '.')
        {
            command = command.substring(0, command.length() - 1);
        }

        return command;
    }

    private static
    String
    removeXenon1900Prefix(String command)
    {
        // Strips the prefix only when it starts at index 0; substring(9) removes exactly its nine
        // characters, so "9900D0000OCRX" becomes "OCRX".
        if (command.indexOf("9900D0000") == 0)
        {
            command = command.substring(9);
        }

        return command;
    }

    private
    ISolomonMenu[] makeMenus()
    {
        // Builds a new array of eight adapters on each call. Each adapter reads its submenu field
        // when invoked, so a menu replaced by a setter is seen at once. This order fixes command
        // concatenation, dispatch priority, XML output order and reset order.
        return new ISolomonMenu[] {
                new ISolomonMenu()
                {
                    @Override
                    public void setDefault()
                    {
                        mMenuExpiration.setDefault();
                    }

                    @Override
                    public String command()
                    {
                        return mMenuExpiration.command();
                    }

                    @Override
                    public boolean executeCommand(String command)
                    {
                        return mMenuExpiration.executeCommand(command);
                    }

                    @Override
                    public String toXmlSetting()
                    {
                        return mMenuExpiration.toXmlSetting();
                    }

                    @Override
                    public void fromXmlSetting(Node xml)
                    {
                        mMenuExpiration.fromXmlSetting(xml);
                    }
                },
                new ISolomonMenu() {
                    @Override
                    public void setDefault() {
                        mMenuGeneric.setDefault();
                    }

                    @Override
                    public String command() {
                        return mMenuGeneric.command();
                    }

                    @Override
                    public boolean executeCommand(String command) {
                        return mMenuGeneric.executeCommand(command);
                    }

                    @Override
                    public String toXmlSetting() {
                        return mMenuGeneric.toXmlSetting();
                    }

                    @Override
                    public void fromXmlSetting(Node xml) {
                        mMenuGeneric.fromXmlSetting(xml);
                    }
                },
                new ISolomonMenu() {
                    @Override
                    public void setDefault() {
                        mMenuRows.setDefault();
                    }

                    @Override
                    public String command() {
                        return mMenuRows.command();
                    }

                    @Override
                    public boolean executeCommand(String command) {
                        return mMenuRows.executeCommand(command);
                    }

                    @Override
                    public String toXmlSetting() {
                        return mMenuRows.toXmlSetting();
                    }

                    @Override
                    public void fromXmlSetting(Node xml) {
                        mMenuRows.fromXmlSetting(xml);
                    }
                },
                new ISolomonMenu() {
                    @Override
                    public void setDefault() {
                        mMenuCustom.setDefault();
                    }

                    @Override
                    public String command() {
                        return mMenuCustom.command();
                    }

                    @Override
                    public boolean executeCommand(String command) {
                        return mMenuCustom.executeCommand(command);
                    }

                    @Override
                    public String toXmlSetting() {
                        return mMenuCustom.toXmlSetting();
                    }

                    @Override
                    public void fromXmlSetting(Node xml) {
                        mMenuCustom.fromXmlSetting(xml);
                    }
                },
                new ISolomonMenu() {
                    @Override
                    public void setDefault() {
                        mMenuImage.setDefault();
                    }

                    @Override
                    public String command() {
                        return mMenuImage.command();
                    }

                    @Override
                    public boolean executeCommand(String command) {
                        return mMenuImage.executeCommand(command);
                    }

                    @Override
                    public String toXmlSetting() {
                        return mMenuImage.toXmlSetting();
                    }

                    @Override
                    public void fromXmlSetting(Node xml) {
                        mMenuImage.fromXmlSetting(xml);
                    }
                },
                new ISolomonMenu() {
                    @Override
                    public void setDefault() {
                        mMenuMrz.setDefault();
                    }

                    @Override
                    public String command() {
                        return mMenuMrz.command();
                    }

                    @Override
                    public boolean executeCommand(String command) {
                        return mMenuMrz.executeCommand(command);
                    }

                    @Override
                    public String toXmlSetting() {
                        return mMenuMrz.toXmlSetting();
                    }

                    @Override
                    public void fromXmlSetting(Node xml) {
                        mMenuMrz.fromXmlSetting(xml);
                    }
                },
                new ISolomonMenu() {
                    @Override
                    public void setDefault() {
                        mMenuMyNumber.setDefault();
                    }

                    @Override
                    public String command() {
                        return mMenuMyNumber.command();
                    }

                    @Override
                    public boolean executeCommand(String command) {
                        return mMenuMyNumber.executeCommand(command);
                    }

                    @Override
                    public String toXmlSetting() {
                        return mMenuMyNumber.toXmlSetting();
                    }

                    @Override
                    public void fromXmlSetting(Node xml) {
                        mMenuMyNumber.fromXmlSetting(xml);
                    }
                }
                ,new ISolomonMenu() {
                @Override
                public void setDefault() {
                    mMenuGroup.setDefault();
                }

                @Override
                public String command() {
                    return mMenuGroup.command();
                }

                @Override
                public boolean executeCommand(String command) {
                    return mMenuGroup.executeCommand(command);
                }

                @Override
                public String toXmlSetting() {
                    return mMenuGroup.toXmlSetting();
                }

                @Override
                public void fromXmlSetting(Node xml) {
                    mMenuGroup.fromXmlSetting(xml);
                }
            }
        };
    }

    private static
    boolean
    isMissingSvmFont(Ocr.AlgorithmType algorithmType, int svmFontCount)
    {
        // Only the SVM algorithm needs a loaded SVM font: SVM with a count of 0 is missing, SVM
        // with 2 is not, and any other algorithm is never missing.
        if (Ocr.AlgorithmType.SVM == algorithmType)
        {
            if (0 == svmFontCount)
            {
                return true;
            }
        }

        return false;
    }

    private static
    native int
    fftOcrCreateVoucherExternalSvmFontFromString(String externalSvmFont);

    private static
    native int
    fftOcrDestroyExpirationSvmFontFromStaticMemory();

    private static
    native void
    fftOcrDestroyVoucherExternalSvmFont();

    private static
    native int
    fftOcrDestroyVoucherSvmFontFromStaticMemory();

    /**
     * Returns 1 on success; executeCommand treats every other value as failure.
     */
    private static
    native int
    fftOcrExecuteCommand(String command, String status, boolean isPlugin);

    private static
    native int
    fftOcrExpirationSvmFontCount();

    private static
    native int
    fftOcrGenericSvmFontCount();

    private static
    native void
    fftOcrInitialize();

    private static
    native int
    fftOcrLoadExpirationSvmFontFromExternalMemory(long address);

    private static
    native int
    fftOcrLoadVoucherSvmFontFromExternalMemory(long address);

    private static
    native int
    fftOcrLoadVoucherSvmFontFromStaticMemory();

    static
    {
        // Loads the JNI library when the class is initialized, so it is present before the
        // constructor calls fftOcrInitialize.
        System.loadLibrary("native-lib");
    }
}
