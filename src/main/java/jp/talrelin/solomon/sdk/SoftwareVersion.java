package jp.talrelin.solomon.sdk;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Version information and release notes of the software.
 * 
 */
final class SoftwareVersion implements Cloneable
{

    /**
     * String for empty.
     */
    private static final String STRING_EMPTY = "";

    /**
     * Title
     */
    private String mTitle;

    /**
     * Version ID
     */
    private String[] mVersionId;

    /**
     * Count of version
     */
    private int mVersionCount = 0;

    /**
     * Release Date
     */
    private String[] mReleaseDate;

    /**
     * Release Notes
     */
    private String[] mReleaseNotes;

    /**
     * Constructor.
     * 
     * @return None.
     */
    public SoftwareVersion()
    {
        // Nothing
    }

    /**
     * Constructor.
     * 
     * @param string
     *            XML.
     * @throws Exception
     * @return None.
     */
    public SoftwareVersion(String string) throws Exception
    {
        loadFromString(string);
    }

    /**
     * Clone
     * 
     * @return Clone of SoftwareVersion class.
     */
    @Override
    public SoftwareVersion clone()
    {
        try {
            SoftwareVersion dest = new SoftwareVersion();
            dest.mTitle = this.mTitle;
            dest.mVersionCount = this.mVersionCount;

            dest.mVersionId = new String[this.mVersionCount];
            dest.mReleaseDate = new String[this.mVersionCount];
            dest.mReleaseNotes = new String[this.mVersionCount];

            // Each array is sized by mVersionCount and copied by its own length; loadFromString
            // keeps the two equal.
            System.arraycopy(this.mVersionId, 0, dest.mVersionId, 0, this.mVersionId.length);
            System.arraycopy(this.mReleaseDate, 0, dest.mReleaseDate, 0, this.mReleaseDate.length);
            System.arraycopy(this.mReleaseNotes, 0, dest.mReleaseNotes, 0, this.mReleaseNotes.length);

            return dest;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get the version IDs.
     * 
     * @return Version ID.
     */
    public String[] versionIds()
    {
        // Null only when nothing was loaded. A copy is returned so callers cannot change the
        // stored IDs.
        if (null == mVersionId) {
            return null;
        }

        String[] ids = new String[mVersionId.length];
        System.arraycopy(mVersionId, 0, ids, 0, mVersionId.length);
        return ids;
    }

    /**
     * Get the version ID.
     * 
     * @return Version ID.
     */
    public String versionId()
    {
        // Index 0 is the first Version element in document order.
        return mVersionId[0];
    }

    /**
     * Get the title.
     * 
     * @return Title.
     */
    public String title()
    {
        return mTitle;
    }

    /**
     * Get the release date.
     * 
     * @return The release date.
     */
    public String releaseDate()
    {
        return mReleaseDate[0];
    }

    /**
     * Get release notes.
     * 
     * @return The release notes.
     */
    public String releaseNotes()
    {
        return mReleaseNotes[0];
    }

    /**
     * Read the XML document from the string.
     * 
     * @param xml
     *            The string for XML.
     * @throws Exception
     * @return None.
     */
    private void loadFromString(String xml) throws Exception
    {
        /*
         * Objects for an XML parse
         */
        DocumentBuilderFactory dbf = null;
        DocumentBuilder db = null;
        Document document = null;
        NodeList rootChildren = null;

        // Reset member variables.
        clear();

        // Prepare to parse xml document.
        dbf = DocumentBuilderFactory.newInstance();
        dbf = DocumentBuilderFactory.newInstance();

        // Do not resolve external entities, where the parser supports it.
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e) {
            // The parser does not support these features.
        }
        dbf.setExpandEntityReferences(false);

        db = dbf.newDocumentBuilder();

        // A malformed document throws here, after clear() has already reset every field.
        document = db.parse(new InputSource(new StringReader(xml)));

        // 取得したドキュメントの子ノードを取得する。
        rootChildren = document.getDocumentElement().getChildNodes();

        // Verify the parsing of the XML document.
        mVersionCount = countNodes(rootChildren, "Version");

        // Allocate an area.
        mVersionId = new String[mVersionCount];
        // Only direct children of the root element are counted, so nested Version elements are
        // ignored.
        mReleaseDate = new String[mVersionCount];
        mReleaseNotes = new String[mVersionCount];

        // Clear member variables.
        for (int i = 0; i < mVersionCount; ++i) {
            // Empty strings let the Notes append and its equals check work, and leave ID or Date
            // as "" when a Version lacks them.
            mVersionId[i] = STRING_EMPTY;
            mReleaseDate[i] = STRING_EMPTY;
            mReleaseNotes[i] = STRING_EMPTY;
        }

        // The check runs after allocation. On zero Version elements the exception leaves the empty
        // arrays and the title reset by clear().
        if (0 >= mVersionCount) {
            throw new Exception("There are no valid version information of the software.");
        }

        // 各要素について満遍なく調べる。
        for (int i = 0, version = 0; i < rootChildren.getLength(); i++) {
            // 任意のノードを取得する。
            Node node = rootChildren.item(i);

            // 取得したノードが要素か否か調べる。
            if (Node.ELEMENT_NODE == node.getNodeType()) {
                if (node.getNodeName().equals("Title")) {
                    // With several Title elements the last one wins.
                    mTitle = node.getTextContent();
                }
                else if (node.getNodeName().equals("Version")) {
                    // Only Version elements advance the index, which matches how countNodes
                    // counted them, so index stays below mVersionCount.
                    parseVersionNode(this, version++, node);
                }
            }
        }

    }

    /**
     * Reset this software version.
     * 
     * @return Nothing.
     */
    private void clear()
    {
        mTitle = STRING_EMPTY;
        mVersionCount = 0;
        mVersionId = new String[0];
        mReleaseDate = new String[0];
        mReleaseNotes = new String[0];
    }

    /**
     * XMLドキュメントの内容をチェックする。指定されたタグ名に対するノードの存在数を、 返り値として得る。一致するタグがない場合は0が、 存在する場合は存在数
     * が返る。
     * 
     * @param nodes
     *            XMLドキュメントの子ノード一覧のオブジェクト
     * @param name
     *            指定のタグ名
     */
    private static int countNodes(NodeList nodes, String name)
    {
        // Counts direct element children with this exact name, the same rule loadFromString uses
        // when it reads them.
        int ret = 0;

        // 各要素について満遍なく調べる。
        for (int n = 0; n < nodes.getLength(); n++) {
            // 任意の要素を取得する。
            Node node = nodes.item(n);

            // Verify whether the retrieved element is element.
            if (Node.ELEMENT_NODE == node.getNodeType()) {
                if (node.getNodeName().equals(name)) {
                    ret++;
                }
            }
        }

        // 結果を返す。
        return ret;
    }

    /**
     * Read the ID, date and notes of a version node into the given index.
     * 
     * @param dest
     *            The software version to fill.
     * @param index
     *            The index of the version.
     * @param versionNode
     *            The version node.
     */
    private static void parseVersionNode(SoftwareVersion dest, int index, Node versionNode)
    {
        NodeList children = versionNode.getChildNodes();

        for (int n = 0; n < children.getLength(); n++) {
            Node node = children.item(n);

            if (Node.ELEMENT_NODE == node.getNodeType()) {
                if (node.getNodeName().equals("ID")) {
                    // If a Version has several ID or Date elements, the last one wins.
                    dest.mVersionId[index] = node.getTextContent();
                }
                else if (node.getNodeName().equals("Date")) {
                    dest.mReleaseDate[index] = node.getTextContent();
                }
                else if (node.getNodeName().equals("Notes")) {
                    // Several notes are joined with line separators.
                    if (!dest.mReleaseNotes[index].equals(STRING_EMPTY)) {
                        // The separator goes only between notes: two Notes "a" and "b" give "a",
                        // the line separator, then "b".
                        dest.mReleaseNotes[index] += System.getProperty("line.separator");
                    }
                    dest.mReleaseNotes[index] += node.getTextContent();
                }
            }
        }
    }

    /**
     * フォーマットチェック
     */
    private class Parser
    {

        private int[] mVersion;

        /**
         * Constructor.
         * 
         * @param input
         *            A string representation of the version number.
         * @return None.
         */
        public Parser(String input) throws Exception
        {
            // A limit of 0 drops trailing empty parts, so "1.2.3." splits into 3 parts.
            String[] version = input.split("\\.", 0);

            // Fewer than three parts is rejected, so "1.2" throws.
            if (2 >= version.length) {
                throw new Exception("Format of version number is invalid");
            }
            else if (3 == version.length) {
                // 3桁の場合(例:1.0.0)
                mVersion = new int[3];
            }
            else {
                // 4桁以上の場合(例:1.0.0.1)
                mVersion = new int[4];
            }

            // Parts after the fourth are ignored: "1.2.3.4.5" reads 1, 2, 3 and 4.
            for (int i = 0; i < mVersion.length; i++) {
                // Only leading digits are kept, so "3rc1" becomes 3. A part starting with a
                // non-digit gives "", and parseInt then throws NumberFormatException.
                mVersion[i] = Integer.parseInt(toFigure(version[i]));
            }
        }

        /**
         * Get the major.
         * 
         * @return The major.
         */
        public int major()
        {
            return mVersion[0];
        }

        /**
         * Get the minor.
         * 
         * @return The minor.
         */
        public int minor()
        {
            return mVersion[1];
        }

        /**
         * Get the build.
         * 
         * @return The build.
         */
        public int build()
        {
            return mVersion[2];
        }

        /**
         * Get the revision.
         * 
         * @return The revision.
         */
        public int revision()
        {
            // A three-part version reports revision 0.
            if (3 == mVersion.length) {
                return 0;
            }

            return mVersion[3];
        }

        /**
         * 自分と引数のバージョン(上から「major」「minor」「build」)が同じ場合はtrueを返す
         * <p/>
         * 自分が「1.2.3」で引数が「1.2.3.4」でもtrue
         * 
         * @param input
         * @return
         */
        public boolean equals(Parser input)
        {
            // Compares major, minor and build only. This overloads rather than overrides
            // Object.equals, so collections never call it.
            return (major() == input.major() && minor() == input.minor() && build() == input.build());
        }
    }

    /**
     * 文字列の最初から見て数値ではない文字に出会うまでの文字列を返す。
     * 
     * @param input
     *            数字とその他の文字を含む文字列
     * @return 数字のみの文字列
     */
    private static String toFigure(String input)
    {
        String result = "";
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Stops at the first character outside ASCII 0 to 9.
            if ('0' <= c && c <= '9') {
                result += c;
            }
            else {
                break;
            }
        }

        return result;
    }
}
