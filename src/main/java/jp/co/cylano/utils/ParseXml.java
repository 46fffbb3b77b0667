/*
 * Decodes a binary page description into a PageEntity holding its component entities. The whole
 * stream sits in the data field and is consumed from the front: each reader drops its tag byte,
 * reads its fields in a fixed order through getByteValue, getByteArrayValue and getStringValue,
 * and leaves data starting at the next tag. getPageData reads the page header and then calls
 * getEntitys repeatedly, which dispatches on the tag byte; readers for tables, grids, compares and
 * sub-pages call getEntitys again for their children. The latest select, option, menu, menu option
 * and file browse are kept in fields so the child records after them attach to them, which makes
 * record order in the stream significant. When version is "tcp", most readers expect extra fields
 * such as colors and layout values.
 */
package jp.co.cylano.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.cylano.entity.AnchorEntity;
import jp.co.cylano.entity.ButtonEntity;
import jp.co.cylano.entity.CompareEntity;
import jp.co.cylano.entity.CompareGroupEntity;
import jp.co.cylano.entity.CompareOptionEntity;
import jp.co.cylano.entity.CompareValueEntity;
import jp.co.cylano.entity.Components;
import jp.co.cylano.entity.DataOperator;
import jp.co.cylano.entity.DatasetEntity;
import jp.co.cylano.entity.FileBrowseEntity;
import jp.co.cylano.entity.FileEntity;
import jp.co.cylano.entity.FrameEntity;
import jp.co.cylano.entity.GridCellsEntity;
import jp.co.cylano.entity.GridEntity;
import jp.co.cylano.entity.HintEntity;
import jp.co.cylano.entity.HyperLinkEntity;
import jp.co.cylano.entity.ImgEntity;
import jp.co.cylano.entity.InputEntity;
import jp.co.cylano.entity.ItemEntity;
import jp.co.cylano.entity.LineEntity;
import jp.co.cylano.entity.MenuEntity;
import jp.co.cylano.entity.MenuOptionEntity;
import jp.co.cylano.entity.MenuOptionValueEntity;
import jp.co.cylano.entity.MessageEntity;
import jp.co.cylano.entity.OptionEntity;
import jp.co.cylano.entity.OptionValueEntity;
import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.entity.PrintEntity;
import jp.co.cylano.entity.SelectEntity;
import jp.co.cylano.entity.SettingEntity;
import jp.co.cylano.entity.SplashEntity;
import jp.co.cylano.entity.SubxmlEntity;
import jp.co.cylano.entity.TableEntity;
import jp.co.cylano.entity.TableRowEntity;
import jp.co.cylano.entity.TdEntity;
import jp.co.cylano.entity.TextEntity;
import jp.co.cylano.entity.UIComponents;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.io.data.Config;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

public class ParseXml {
    /**
     * Page built by the latest getPageData call; getSubxmlPage also stores a CompareEntity found
     * inside a sub-page on it, so it must be set before sub-pages are read.
     */
    private PageEntity pageEntity;
    /**
     * Unread remainder of the stream. Every reader replaces it with the result of
     * DataUtils.cutFront, so the read position lives only in this field and readers must run in
     * the stream's order.
     */
    private byte[] data;
    /**
     * code is the charset name used to decode every text field; version selects the extended
     * layout when it equals "tcp" in any letter case.
     */
    private String code, version;
    /**
     * Latest select; each new OptionEntity is built with it, and an option with an empty URL takes
     * its URL.
     */
    private SelectEntity se;
    /**
     * Options of the current select; getSelectEntity replaces it with a new list that it also
     * hands to the select, so later OPTION records land in that select.
     */
    private LinkedList<OptionEntity> optionList = new LinkedList<OptionEntity>();
    /**
     * Values of the current option; getOptionEntity starts a new list for each option and
     * getOptionValueEntity appends to it.
     */
    private LinkedList<OptionValueEntity> optionValueList = new LinkedList<OptionValueEntity>();
    /**
     * Options of the current menu; getMenuEntity replaces it per menu and getMenuOptionEntity
     * appends to it.
     */
    private LinkedList<MenuOptionEntity> menuOptionList = new LinkedList<MenuOptionEntity>();
    /**
     * Values of the current menu option; replaced per menu option and filled by
     * getMenuOptionValueEntity.
     */
    private LinkedList<MenuOptionValueEntity> menuOptionValueList = new LinkedList<MenuOptionValueEntity>();
    /**
     * Latest option, parent of the OPTIONVALUE records that follow it.
     */
    private OptionEntity oe;
    /**
     * Latest menu, parent of the menu options that follow it and the source of their fallback URL.
     */
    private MenuEntity me;
    /**
     * Latest menu option, parent of the menu option values that follow it.
     */
    private MenuOptionEntity moe;
    /**
     * Latest compare and compare group; each reader assigns its field before reading its children.
     */
    private CompareEntity ce;
    private CompareGroupEntity cge;
    private CompareGroupEntity compareGroup;
    /**
     * Latest file browse; each FILE_BROWSE_ITEM that follows is added to its item list and copies
     * its colors.
     */
    private FileBrowseEntity fb;
    /**
     * Check boxes and radio buttons (input types 4 and 5) grouped by param; getPageData uses each
     * group to give all its members one shared text length.
     */
    private Map<String, ArrayList<InputEntity>> ckb_rb_Map = new HashMap<String,ArrayList<InputEntity>>();
    /**
     * True when the previous record read by getEntitys belonged to a menu run; decides how the
     * next byte 28 is parsed.
     */
    private boolean menuPart;
    /**
     * Used for the shared preferences and localized strings in getStringValue(String) and
     * setLanguageEnvironment.
     */
    private Context context;

    /**
     * Only stores its arguments; nothing is parsed until getPageData or a reader is called.
     */
    public ParseXml(byte[] data, String version, String code, Context context) {
        this.data = data;
        this.version = version;
        this.code = code;
        this.context = context;
    }

    /**
     * Get PageEntity Data
     * @return PageEntity Page
     */
    public PageEntity getPageData(){
        pageEntity = new PageEntity();
        // An empty or null stream gives null, not an empty page, even though a PageEntity was
        // already created.
        if (data == null || data.length == 0 ) {
            return null;
        }

        // TCP header order: cache as a byte field, a skipped byte, bitmap, start URL, foreground
        // and background colors, dialog, width, height, script, then one discarded field. Other
        // versions carry only a single cache byte, a skipped byte, bitmap and URL.
        if (version.equalsIgnoreCase("tcp")) {
            pageEntity.setCache(getByteArrayValue());
            getByteValue();

            byte bitmap = getByteValue();
            pageEntity.setBitmap(bitmap);
            /*界面的起始XML的位置*/
            String url = getStringValue();
            pageEntity.setUrl(url);
            /*style  前背景色 TCP*/
            byte[] fgcolor = getByteArrayValue();
            pageEntity.setFgcolor(fgcolor);
            byte[] bgcolor = getByteArrayValue();
            pageEntity.setBgcolor(bgcolor);
            pageEntity.setDialog(getByteValue());
            pageEntity.setWidth(getByteValue());
            /*TCPモード高さ*/
            pageEntity.setHeight(getByteValue());
            /*スクリプト*/
            pageEntity.setScript(getStringValue());
            // The header's last field is consumed unread so data starts at the first component
            // tag.
            getByteArrayValue();

        } else {
            pageEntity.setCache(getByteValue());
            getByteValue();
            /*bitmap*/
            byte bitmap = getByteValue();
            pageEntity.setBitmap(bitmap);
            String url = getStringValue();
            pageEntity.setUrl(url);
        }

        LinkedList<Components> list = new LinkedList<Components>();

        // Parsing stops at the first byte isComponents does not know or when a reader returns
        // null; any bytes left stay in data and can be fetched through getData.
        while (isComponents(data)) {
            Components components = getEntitys();
            if (components == null) {
                break;
            }
            // Options, option values, compare children and menu children are either linked into
            // their parent by their own readers or dropped here, so they never appear in the
            // page's top-level list.
            if (components instanceof OptionEntity || components instanceof OptionValueEntity) {
                continue;
            } else if (components instanceof CompareEntity) {
                // A compare is kept on the page itself instead of in the list; a later compare
                // replaces an earlier one.
                pageEntity.setCompare((CompareEntity) components);
            } else if (components instanceof CompareGroupEntity || components instanceof CompareValueEntity || components instanceof CompareOptionEntity
                    || components instanceof MenuOptionEntity || components instanceof MenuOptionValueEntity){
                continue;
            } else if (components instanceof InputEntity
                    && (((InputEntity) components).getType() == 5 || ((InputEntity) components).getType() == 4)) {
                // The first input seen with a given param starts a group and later ones join it;
                // every input is still added to the list in stream order, whichever branch runs.
                InputEntity ie = (InputEntity) components;

                // group check boxes and radio buttons by their param
                String ckb_rb_Key = new String(ie.getParam(false));

                if(ckb_rb_Map.containsKey(ckb_rb_Key)){
                    ckb_rb_Map.get(ckb_rb_Key).add(ie);
                    list.addLast(components);
                    continue;
                }else{
                    ArrayList<InputEntity> ckb_rb_List = new ArrayList<InputEntity>();
                    ckb_rb_List.add(ie);
                    ckb_rb_Map.put(ckb_rb_Key, ckb_rb_List);
                }
                list.addLast(components);
            } else {
                list.addLast(components);
            }
        }

        // The shared length of a group is its widest label: the second ':'-separated part of
        // strText decoded with code, times 2 for sizes 2 and 4 and times 1 otherwise. Example:
        // "a:Yes" at size 2 gives 3*2=6 and "b:No" at size 1 gives 2, so both members get 6. A
        // text with no second part counts as 0, and a decoding failure skips that member.
        for(Map.Entry<String, ArrayList<InputEntity>> entry : ckb_rb_Map.entrySet()) {
            List<InputEntity> ckb_rb_List = entry.getValue();

            int ckb_rb_Length = 0;

            for(int i = 0; i < ckb_rb_List.size(); i++) {
                int x = 1;
                InputEntity ie = ckb_rb_List.get(i);

                if (ie.getSize() == 2 || ie.getSize() == 4) {
                    x = 2;
                } else {
                    x = 1;
                }

                try {
                    String[] checkboxs = new String(ie.getStrText(), code).split(":");
                    if (checkboxs.length > 1 && (checkboxs[1].length() * x) > ckb_rb_Length) {
                        ckb_rb_Length = (checkboxs[1].length() * x);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            for (InputEntity ckb_rb : ckb_rb_List) {
                ckb_rb.setTextLength(ckb_rb_Length);
            }
        }

        // Menus reset their y only now, after every record, including their options, has been
        // read.
        for(Components components : list) {
            if(components instanceof MenuEntity){
                ((MenuEntity)components).resetY();
            }
        }

        pageEntity.setComponentsList(list);
        return pageEntity;
    }

    /**
     * Get Page Components Entity,
     * e.g Select、 Button、Input etc...
     * @return Components Entity
     */
    public Components getEntitys() {
        // 0x1C is MENU_OPTION right after a menu or its options, DATAOPERATOR elsewhere
        boolean inMenu = menuPart;
        // The flag stays true only across a run of MENU, MENU_OPTION_VALUE and in-menu 28 records;
        // any other tag clears it, so a 28 after a non-menu record becomes a DataOperator.
        menuPart = data[0] == StaticValues.MENU || data[0] == StaticValues.MENU_OPTION_VALUE || (data[0] == StaticValues.MENU_OPTION && inMenu);
        // data[0] is read without a length check, so callers first check isComponents or
        // data.length. An unlisted tag returns null, which ends every parsing loop.
        switch (data[0]) {
            case StaticValues.TEXT:
                return getTextEntity();
            case StaticValues.BUTTON:
                return getButtonEntity();
            case StaticValues.INPUT:
                return getInputEntity();
            case StaticValues.SPLASH:
                return getSplashEntity();
            case StaticValues.SELECT:
                return getSelectEntity();
            case StaticValues.HINT:
                return getHintEntity();
            case StaticValues.PRINT:
                return getPrintEntity();
            case StaticValues.SETTING:
                return getSettingEntity();
            case StaticValues.MESSAGE:
                return getMessageEntity();
            case StaticValues.FILE:
                return getFileEntity();
            case StaticValues.IMAGE:
                return getImgEntity();
            case StaticValues.OPTION:
                return getOptionEntity();
            case StaticValues.OPTIONVALUE:
                return getOptionValueEntity();
            case StaticValues.COMPARE:
                return getCompareEntity();
            case StaticValues.COMPARE_GROUP:
                return getCompareGroupEntity();
            case StaticValues.COMPARE_OPTION:
                return getCompareOptionEntity();
            case StaticValues.SUBXML:
                return getSubxmlEntity();
            case StaticValues.COMPARE_VALUE:
                return getCompareValueEntity();
            case StaticValues.DATASET:
                return getDatasetEntity();
            case StaticValues.MENU:
                return getMenuEntity();
            case 28:
                return inMenu ? getMenuOptionEntity() : getDataOperator();
            case StaticValues.MENU_OPTION_VALUE:
                return getMenuOptionValueEntity();
            case StaticValues.FILE_BROWSE:
                return getFileBrowseEntity();
            case StaticValues.FILE_BROWSE_ITEM:
                return getItemEntity();
            case 33:
                return getAnchorEntity();
            case StaticValues.TABLE:
                return getTableEntity();
            case StaticValues.HPYPERLINK:
                return getHyperLinkEntity();
            case StaticValues.GRID:
                return getGridEntity();
            case StaticValues.FRAME:
                return getFrameEntity();
            case StaticValues.LINE:
                return getLineEntity();
            default:
                break;
        }
        return null;
    }

    /**
     * Get LineEntity
     * @return LineEntity
     */
    public LineEntity getLineEntity() {
        // The first read drops the tag; then come start and end points, border, border style,
        // gradient (only 1 means true), adjust values and the two colors as strings.
        LineEntity line = new LineEntity(GlobeApplication.getGlobe());
        getByteValue();
        byte sx = getByteValue();
        line.setStartx(sx);
        byte sy = getByteValue();
        line.setStarty(sy);
        byte ex = getByteValue();
        line.setEndx(ex);
        byte ey = getByteValue();
        line.setEndy(ey);

        byte border = getByteValue();
        line.setBorder(border);
        byte border_style = getByteValue();
        line.setBorder_style(border_style);
        byte gradient = getByteValue();
        line.setGradient(gradient == 1 ? true : false);
        byte adjustx = getByteValue();
        line.setAdjustx(adjustx);
        byte adjusty = getByteValue();
        line.setAdjusty(adjusty);

        String bgColor = getStringValue();
        line.setBgColor(bgColor);
        String fgColor = getStringValue();
        line.setFgColor(fgColor);

        // A trailing byte and two fields are consumed only to keep data aligned on the next tag.
        getByteValue();
        getByteArrayValue();
        getByteArrayValue();

        return line;
    }

    /**
     * Get FrameEntity
     * @return FrameEntity
     */
    public FrameEntity getFrameEntity() {
        // Same framing as a line: tag, position, border, border style, gradient flag where only 1
        // is true, corner, size, adjust values, string colors and a title.
        FrameEntity frame = new FrameEntity(GlobeApplication.getGlobe());
        getByteValue();
        byte x = getByteValue();
        frame.setX(x);
        byte y = getByteValue();
        frame.setY(y);
        byte border = getByteValue();
        frame.setBorder(border);
        byte border_style = getByteValue();
        frame.setBorder_style(border_style);
        byte gradient = getByteValue();
        frame.setGradient(gradient == 1 ? true : false);
        byte corner = getByteValue();
        frame.setCorner(corner);
        byte width = getByteValue();
        frame.setWidth(width);
        byte height = getByteValue();
        frame.setHeight(height);
        byte adjustx = getByteValue();
        frame.setAdjustx(adjustx);
        byte adjusty = getByteValue();
        frame.setAdjusty(adjusty);

        String bgColor = getStringValue();
        frame.setBgColor(bgColor);
        String fgColor = getStringValue();
        frame.setFgColor(fgColor);

        String title = getStringValue();
        frame.setTitle(title);

        // A trailing byte and two fields are discarded before the next tag.
        getByteValue();
        getByteArrayValue();
        getByteArrayValue();

        return frame;
    }

    /**
     * Get TdEntity
     * @return TdEntity
     */
    public TdEntity getTdEntity() {
        // A cell reads its tag, width and background color, then drops a byte and one field before
        // its child records.
        TdEntity td = new TdEntity();
        getByteValue();
        byte width = getByteValue();
        td.setWidth(width);
        byte[] bgcolor = getByteArrayValue();
        td.setBgcolor(bgcolor);

        getByteValue();
        getByteArrayValue();

        List<UIComponents> list = new LinkedList<UIComponents>();
        // Children that are not UIComponents are still parsed, which advances data and links
        // option-type children to their parents, but they are left out of the cell.
        while (data.length > 0 && data[0] != StaticValues.TD_END) {
            Components components = getEntitys();
            if (components == null) {
                break;
            }
            if (components instanceof UIComponents) {
                list.add((UIComponents) components);
            }
        }
        td.setComponentList(list);

        // Consumes the TD_END marker that ended the loop.
        getByteValue();
        return td;

    }

    /**
     * Get TableRowEntity
     * @return TableRowEntity
     */
    public TableRowEntity getTableRowEntity() {
        // A row reads its tag, height and background color, and drops a byte and one field before
        // its cells.
        TableRowEntity tr = new TableRowEntity();
        getByteValue();
        byte height = getByteValue();
        tr.setHeight(height);
        byte[] bgcolor = getByteArrayValue();
        tr.setBgcolor(bgcolor);

        getByteValue();
        getByteArrayValue();

        List<TdEntity> list = new LinkedList<TdEntity>();
        // Cells are read while the next tag is TD; a row followed by any other tag gets an empty
        // list.
        while (data.length > 0 && data[0] == StaticValues.TD) {
            list.add(getTdEntity());
        }
        tr.setTdList(list);
        return tr;
    }

    /**
     * Get TableEntity
     * @return TableEntity
     */
    public TableEntity getTableEntity() {
        // Reads tag, position, border, adjust values, size and border color, then drops a byte and
        // one field before the rows.
        TableEntity table = new TableEntity();
        getByteValue();
        byte x = getByteValue();
        table.setX(x);
        byte y = getByteValue();
        table.setY(y);
        byte border = getByteValue();
        table.setBorder(border);
        byte adjustx = getByteValue();
        table.setAdjustx(adjustx);
        byte adjusty = getByteValue();
        table.setAdjusty(adjusty);
        byte width = getByteValue();
        table.setWidth(width);
        byte height = getByteValue();
        table.setHeigth(height);
        byte[] borderColor = getByteArrayValue();
        table.setBorderColor(borderColor);

        getByteValue();
        getByteArrayValue();

        List<TableRowEntity> list = new LinkedList<TableRowEntity>();

        // Rows are read only while the next tag is TR, so table, row and cell records must appear
        // nested in that order.
        while (data.length > 0 && data[0] == StaticValues.TR) {
            list.add(getTableRowEntity());
        }
        table.setRowList(list);
        return table;
    }

    /**
     * Get HyperLinkEntity
     * @return HyperLinkEntity
     */
    public HyperLinkEntity getHyperLinkEntity() {
        // Reads tag, position, size, type, location and adjust values; url and value are kept as
        // raw bytes and not decoded with code.
        HyperLinkEntity hyperLink = new HyperLinkEntity();
        getByteValue();
        byte x = getByteValue();
        hyperLink.setX(x);
        byte y = getByteValue();
        hyperLink.setY(y);
        byte size = getByteValue();
        hyperLink.setSize(size);
        byte type = getByteValue();
        hyperLink.setType(type);

        byte location = getByteValue();
        hyperLink.setLocation(location);
        byte adjustx = getByteValue();
        hyperLink.setAdjustx(adjustx);
        byte adjusty = getByteValue();
        hyperLink.setAdjusty(adjusty);

        // A trailing byte and field are discarded after the value.
        byte[] url = getByteArrayValue();
        hyperLink.setUrl(url);
        byte[] value = getByteArrayValue();
        hyperLink.setValue(value);

        getByteValue();
        getByteArrayValue();

        return hyperLink;
    }

    /**
     * Get TextEntity
     * @return TextEntity
     */
    public TextEntity getTextEntity() {
        // Mode, size, x and y sit at fixed offsets 1 to 4 after the tag and are read directly
        // before those five bytes are cut.
        TextEntity te = new TextEntity();
        te.setMode(data[1]);
        te.setSize(data[2]);
        te.setX(data[3]);
        te.setY(data[4]);
        data = DataUtils.cutFront(data, 5);
        if (version.equalsIgnoreCase("tcp")) {
            byte[] fc = getByteArrayValue();
            te.setFgcolor(fc);
            byte[] fb = getByteArrayValue();
            te.setBgcolor(fb);
        }
        // The value is decoded without formatWithCache, unlike an input's default value.
        String value = getStringValue(false);
        te.setValue(value);
        String name = getStringValue();
        te.setName(name);
        // The TCP fields follow the name in this exact order; reading them in another order
        // misaligns every later record.
        if (version.equalsIgnoreCase("tcp")) {
            byte width = getByteValue();
            te.setWidth(width);
            byte adjustX = getByteValue();
            te.setAdjustX(adjustX);
            byte adjustY = getByteValue();
            te.setAdjustY(adjustY);
            byte disable = getByteValue();
            te.setDisable(disable);
            byte visible = getByteValue();
            te.setVisible(visible);
            String id = getStringValue();
            te.setId(id);
            byte position = getByteValue();
            te.setPosition(position);
            byte fontSize = getByteValue();
            te.setFontSize(fontSize);
            byte border = getByteValue();
            te.setBorder(border);
            byte bold = getByteValue();
            te.setBold(bold);
            byte[] borderColor = getByteArrayValue();
            te.setBorderColor(borderColor);
            byte height = getByteValue();
            te.setHeight(height);
            byte[] temp = getByteArrayValue();
            te.setTempArray(temp);
        }
        return te;
    }

    /**
     * Get ButtonEntity
     * @return ButtonEntity
     */
    public ButtonEntity getButtonEntity() {
        // Mode, size, x and y come from fixed offsets 1 to 4 before the tag and those bytes are
        // cut.
        ButtonEntity button = new ButtonEntity();
        button.setMode(data[1]);
        button.setSize(data[2]);
        button.setX(data[3]);
        button.setY(data[4]);
        data = DataUtils.cutFront(data, 5);
        if (version.equalsIgnoreCase("tcp")) {
            byte[] fc = getByteArrayValue();
            button.setFgcolor(fc);
            byte[] fb = getByteArrayValue();
            button.setBgcolor(fb);
        }
        // value, key, type and url are present in every version; the TCP block adds layout,
        // script, style and focus fields.
        String value = getStringValue();
        button.setValue(value);
        String key = getStringValue();
        button.setKey(key);
        byte type = getByteValue();
        button.setType(type);
        String url = getStringValue();
        button.setUrl(url);
        if (version.equalsIgnoreCase("tcp")) {
            byte width = getByteValue();
            button.setWidth(width);
            byte adjustX = getByteValue();
            button.setAdjustX(adjustX);
            byte adjustY = getByteValue();
            button.setAdjustY(adjustY);
            byte disable = getByteValue();
            button.setDisable(disable);
            byte visible = getByteValue();
            button.setVisible(visible);
            byte height = getByteValue();
            button.setHeight(height);
            String id = getStringValue();
            button.setId(id);
            String script = getStringValue();
            button.setScript(script);
            byte position = getByteValue();
            button.setPosition(position);
            byte fontSize = getByteValue();
            button.setFontSize(fontSize);
            byte border = getByteValue();
            button.setBorder(border);
            byte bold = getByteValue();
            button.setBold(bold);
            byte[] borderColor = getByteArrayValue();
            button.setBorderColor(borderColor);
            byte focus = getByteValue();
            button.setFocus(focus);
            byte[] temp = getByteArrayValue();
            button.setTempArray(temp);
        }

        return button;
    }

    /**
     * Get InputEntity
     * @return InputEntity
     */
    public InputEntity getInputEntity() {
        // Mode, size, x and y come from fixed offsets 1 to 4; TCP streams then carry foreground
        // and background colors.
        InputEntity input = new InputEntity();
        input.setMode(data[1]);
        input.setSize(data[2]);
        input.setX(data[3]);
        input.setY(data[4]);
        data = DataUtils.cutFront(data, 5);
        if (version.equalsIgnoreCase("tcp")) {
            byte[] fc = getByteArrayValue();
            input.setFgcolor(fc);
            byte[] fb = getByteArrayValue();
            input.setBgcolor(fb);
        }
        // Wire order from here: endy, format, tip, tip position and bar, then the TCP-only type,
        // three property and three length bytes, barcode, param, min and max.
        byte endy = getByteValue();
        input.setEndy(endy);
        byte fmt = getByteValue();
        input.setFormat(fmt);
        byte tip = getByteValue();
        input.setTip(tip);
        byte tipx = getByteValue();
        input.setTipx(tipx);
        byte tipy = getByteValue();
        input.setTipy(tipy);
        byte bar = getByteValue();
        input.setBar(bar);
        // type exists only in TCP streams; getPageData groups inputs whose type is 4 or 5.
        if (version.equalsIgnoreCase("tcp")) {
            byte type = getByteValue();
            input.setType(type);
        }
        byte property1 = getByteValue();
        input.setProperty1(property1);
        byte property2 = getByteValue();
        input.setProperty2(property2);
        byte property3 = getByteValue();
        input.setProperty3(property3);
        byte len1 = getByteValue();
        input.setLen1(len1);
        byte len2 = getByteValue();
        input.setLen2(len2);
        byte len3 = getByteValue();
        input.setLen3(len3);
        byte[] barcode = getByteArrayValue();
        input.setBarcode(barcode);
        byte[] param = getByteArrayValue();
        input.setParam(param);
        byte[] min = getByteArrayValue();
        input.setMin(min);
        byte[] max = getByteArrayValue();
        input.setMax(max);
        if (version.equalsIgnoreCase("tcp")) {
            byte[] exclude = getByteArrayValue();
            input.setExclude(exclude);
        }
        // Only the default value goes through DataUtils.formatWithCache with the application
        // object.
        String defaultValue = getStringValue(true);
        input.setDefaultValue(defaultValue);
        byte[] goodhint = getByteArrayValue();
        input.setGoodhint(goodhint);
        byte[] badhint = getByteArrayValue();
        input.setBadhint(badhint);
        byte submit = getByteValue();
        input.setSubmit(submit);
        if (version.equalsIgnoreCase("tcp")) {
            byte[] inputGroup = getByteArrayValue();
            input.setInputGroup(inputGroup);
            byte[] inputFilter = getByteArrayValue();
            input.setInputFilter(inputFilter);
            byte inputfocus = getByteValue();
            input.setInputFocus(inputfocus);
            byte[] strText = getByteArrayValue();
            input.setStrText(strText);
            byte width = getByteValue();
            input.setWidth(width);
            byte adjustX = getByteValue();
            input.setAdjustX(adjustX);
            byte adjustY = getByteValue();
            input.setAdjustY(adjustY);
            String fmtString = getStringValue();
            // An empty fmt string gives 0; otherwise the text is parsed as an int and narrowed to
            // a byte, so "300" becomes 44 and non-numeric text throws NumberFormatException.
            input.setFmt((byte) (fmtString == null || "".equals(fmtString) ? 0
                    : Integer.parseInt(fmtString)));
            byte disable = getByteValue();
            input.setDisable(disable);
            byte visible = getByteValue();
            input.setVisible(visible);
            byte height = getByteValue();
            input.setHeight(height);
            String id = getStringValue();
            input.setId(id);
            String script = getStringValue();
            input.setScript(script);
            byte position = getByteValue();
            input.setPosition(position);
            byte fontSize = getByteValue();
            input.setFontSize(fontSize);
            byte border = getByteValue();
            input.setBorder(border);
            byte bold = getByteValue();
            input.setBold(bold);
            byte[] borderColor = getByteArrayValue();
            input.setBorderColor(borderColor);
            byte temp = getByteValue();
            input.setTemp(temp);
            byte[] temparray = getByteArrayValue();
            input.setTempArray(temparray);
        }
        return input;
    }

    /**
     * Get SplashEntity
     * @return SplashEntity
     */
    public SplashEntity getSplashEntity() {
        // The tag is cut first; time, url and id follow, and TCP streams add one discarded field.
        data = DataUtils.cutFront(data, 1);
        SplashEntity se = new SplashEntity();
        byte time = getByteValue();
        se.setTime(time);
        String url = getStringValue();
        se.setUrl(url);
        String id = getStringValue();
        se.setId(id);
        if (version.equalsIgnoreCase("tcp")) {
            getByteArrayValue();
        }
        return se;
    }

    /**
     * Get FileBrowseEntity
     * @return FileBrowseEntity
     */
    public FileBrowseEntity getFileBrowseEntity() {
        // Stored in fb so the items that follow attach to it. Nine header bytes at offsets 1 to 9
        // are read before ten are cut.
        fb = new FileBrowseEntity();
        fb.setX(data[1]);
        fb.setY(data[2]);
        fb.setHight(data[3]);
        fb.setWidth(data[4]);
        fb.setAdjustx(data[5]);
        fb.setAdjusty(data[6]);
        fb.setStyle(data[7]);
        fb.setLocation(data[8]);
        fb.setSize(data[9]);
        data = DataUtils.cutFront(data, 10);
        byte[] fc = getByteArrayValue();
        fb.setFgcolor(fc);
        byte[] bc = getByteArrayValue();
        fb.setBgcolor(bc);
        String title = getStringValue();
        fb.setTitle(title);
        String url = getStringValue();
        fb.setUrl(url);
        // Three trailing bytes after the url are cut unread.
        data = DataUtils.cutFront(data, 3);
        return fb;
    }

    /**
     * Get ItemEntity
     * @return ItemEntity
     */
    public ItemEntity getItemEntity() {
        // Position, size and type come from offsets 1 to 3, then name and url, then three trailing
        // bytes are cut.
        ItemEntity item = new ItemEntity();
        item.setX(data[1]);
        item.setSize(data[2]);
        item.setType(data[3]);
        data = DataUtils.cutFront(data, 4);
        String name = getStringValue();

        item.setName(name);
        String url = getStringValue();
        item.setUrl(url);
        data = DataUtils.cutFront(data, 3);
        // An item is added to the latest file browse and copies its colors; with none parsed yet,
        // it is returned on its own.
        if (fb != null) {
            fb.getItemList().add(item);
            item.setBgcolor(fb.getBgcolor());
            item.setFgcolor(fb.getFgcolor());
        }

        return item;
    }


    /**
     * Get AnchorEntity
     * @return AnchorEntity
     */
    public AnchorEntity getAnchorEntity() {
        // Nine header bytes at offsets 1 to 9 are read before ten are cut.
        AnchorEntity anchor = new AnchorEntity();
        anchor.setX(data[1]);
        anchor.setY(data[2]);
        anchor.setWidth(data[3]);
        anchor.setHight(data[4]);
        anchor.setType(data[5]);
        anchor.setMode(data[6]);
        // Masking makes alpha unsigned in 0 to 255, so a stored byte of -1 becomes 255.
        anchor.setAlpha(data[7] & 0x000000FF);
        anchor.setAdjustx(data[8]);
        anchor.setAdjusty(data[9]);

        data = DataUtils.cutFront(data, 10);
        String alt = getStringValue();
        anchor.setAlt(alt);
        String bordercolor = getStringValue();
        anchor.setBordercolor(bordercolor);
        byte[] fc = getByteArrayValue();
        anchor.setFgcolor(fc);
        // This local fb holds the background color only and does not change the file browse field.
        byte[] fb = getByteArrayValue();
        anchor.setBgcolor(fb);
        String url = getStringValue();
        anchor.setUrl(url);

        data = DataUtils.cutFront(data, 3);

        return anchor;
    }

    /**
     * Get SelectEntity
     * @return SelectEntity
     */
    public SelectEntity getSelectEntity() {
        // Assigned to the se field before any field is read, so options parsed later belong to
        // this select.
        se = new SelectEntity();
        se.setCode(code);
        se.setMode(data[1]);
        se.setSize(data[2]);
        se.setStarty(data[3]);
        se.setEndy(data[4]);
        se.setNumberLow(data[5]);
        se.setPageSize(data[6]);
        se.setType(data[7]);
        data = DataUtils.cutFront(data, 8);
        if (version.equalsIgnoreCase("tcp")) {
            // An optional field starting with byte 13, or with byte 10 second, counts as empty:
            // two bytes are cut and the setter is not called. Otherwise the field is read
            // normally.
            if (13 == data[0] || 10 == data[1]) {
                data = DataUtils.cutFront(data, 2);  // fc
            } else {
                byte[] fc = getByteArrayValue();
                se.setFgcolor(fc);
            }
            if (13 == data[0] || 10 == data[1]) {
                data = DataUtils.cutFront(data, 2);  // bg
            } else {
                byte[] fb = getByteArrayValue();
                se.setBgcolor(fb);
            }
        }
        if (13 == data[0] || 10 == data[1]) {
            data = DataUtils.cutFront(data, 2);
        } else {
            byte[] sDefault = getByteArrayValue(); // sDefault
            se.setsDefault(sDefault);
        }
        if (13 == data[0] || 10 == data[1]) {
            data = DataUtils.cutFront(data, 2);
        } else {
            String url = getStringValue();
            se.setUrl(url);
        }

        // Seven fixed bytes follow the optional fields: member, numberHigh, width, height,
        // adjustx, adjusty and X.
        byte member = data[0];
        se.setMember(member);
        byte numberHigh = data[1];
        se.setNumberHigh(numberHigh);
        byte width = data[2];
        se.setWidth(width);
        byte height = data[3];
        se.setHeight(height);
        byte adjustx = data[4];
        se.setAdjustx(adjustx);
        byte adjusty = data[5];
        se.setAdjusty(adjusty);
        byte X = data[6];
        se.setX(X);
        data = DataUtils.cutFront(data, 7);
        String id = getStringValue();
        se.setId(id);
        String script = getStringValue();
        se.setScript(script);
        byte font = getByteValue();
        se.setFontSize(font);

        int count = 0;

        // the first byte before CR LF is the focus, the rest is skipped
        while (data.length > 0) {
            // The CR LF check needs more than two bytes left, so when only those two remain they
            // are consumed one at a time by the loop itself.
            if (data.length > 2 && data[0] == 13 && data[1] == 10) {
                break;
            }
            if (count == 0) {
                se.setFocus(getByteValue());
            } else {
                data = DataUtils.cutFront(data, 1);
            }
            count++;
        }
        // Drops the two terminator bytes that stopped the loop.
        data = DataUtils.cutFront(data, 2);
        // Each select gets a new option list shared with it, so the OPTION records that follow
        // fill this select and not an earlier one.
        optionList = new LinkedList<OptionEntity>();
        se.setOptionList(optionList);
        se.resetSelectY();

        // A page size of 1 is replaced by a positive height other than 1: page size 1 with height
        // 5 becomes 5, with height 0 it stays 1.
        if (se.getPageSize() == 1 && se.getHeight() != 1) {
            if (se.getHeight() > 0) {
                se.setPageSize(se.getHeight());
            }
        }
        return se;
    }

    /**
     * Get OptionValueEntity
     * @return OptionValueEntity
     */
    public OptionValueEntity getOptionValueEntity() {
        // Needs an OPTION before it: oe is its parent and its URL is copied at the end, so a null
        // oe throws NullPointerException there.
        OptionValueEntity ove = new OptionValueEntity(oe);
        ove.setCode(code);

        data = DataUtils.cutFront(data, 1);

        byte x = getByteValue();
        ove.setX(x);
        if (version.equalsIgnoreCase("tcp")) {
            if ((13 == data[0] || 10 == data[1])) {
                data = DataUtils.cutFront(data, 2);
            } else {
                byte[] fc = getByteArrayValue();
                ove.setFgcolor(fc);
            }
            if ((13 == data[0] || 10 == data[1])) {
                data = DataUtils.cutFront(data, 2);
            } else {
                byte[] fb = getByteArrayValue();
                ove.setBgcolor(fb);
            }
        }
        if ((13 == data[0] || 10 == data[1])) {
            data = DataUtils.cutFront(data, 2);
        } else {
            String value = getStringValue();
            ove.setValue(value);
        }
        // After the value, one more empty marker is skipped if present, then three bytes are cut
        // before the next tag.
        if ((13 == data[0] || 10 == data[1])) {
            data = DataUtils.cutFront(data, 2);
        }
        data = DataUtils.cutFront(data, 3);
        ove.setUrl(oe.getUrl());
        optionValueList.add(ove);
        return ove;
    }

    /**
     * Get OptionEntity
     * @return OptionEntity
     */
    public OptionEntity getOptionEntity() {
        // oe is replaced and a new value list started, so the OPTIONVALUE records that follow
        // attach to this option.
        oe = new OptionEntity(se);
        optionValueList = new LinkedList<OptionValueEntity>();
        oe.setCode(code);
        data = DataUtils.cutFront(data, 1);
        byte x = getByteValue();
        oe.setX(x);
        byte y = getByteValue();
        // The stored y is one more than the byte read; byte arithmetic wraps, so 127 becomes -128.
        y = (byte) (y + 1);
        oe.setY(y);
        if (version.equalsIgnoreCase("tcp")) {
            if ((13 == data[0] || 10 == data[1])) {
                data = DataUtils.cutFront(data, 2);
            } else {
                byte[] fc = getByteArrayValue();
                oe.setFgcolor(fc);
            }
            if ((13 == data[0] || 10 == data[1])) {
                data = DataUtils.cutFront(data, 2);
            } else {
                byte[] fb = getByteArrayValue();
                oe.setBgcolor(fb);
            }
        }
        if ((13 == data[0] || 10 == data[1])) {
            data = DataUtils.cutFront(data, 2);
        } else {
            byte[] key = getByteArrayValue();
            oe.setKey(key);
        }

        // An empty URL falls back to the parent select's URL, which needs se to be set.
        if ((13 == data[0] || 10 == data[1])) {
            oe.setUrl(se.getUrl());
            data = DataUtils.cutFront(data, 2);
        } else {
            String url = getStringValue();
            oe.setUrl(url);
        }
        // An empty value is stored as null, not as an empty string.
        if ((13 == data[0] || 10 == data[1])) {
            data = DataUtils.cutFront(data, 2);
            oe.setValue(null);
        } else {
            String value = getStringValue();
            oe.setValue(value);
        }

        byte member = getByteValue();
        oe.setMember(member);

        byte adjustx = getByteValue();
        oe.setAdjustx(adjustx);

        String id = getStringValue();
        oe.setId(id);
        // Three trailing bytes are cut; then the option joins the current select's list and gets
        // its own value list.
        data = DataUtils.cutFront(data, 3);
        optionList.add(oe);
        oe.setOptionValueList(optionValueList);
        oe.setDefaultMode();
        oe.setDefaultSize();
        return oe;
    }

    /**
     * Get HintEntity
     * @return HintEntity
     */
    public HintEntity getHintEntity() {
        // Method, time, delay and count come from offsets 1 to 4; name and id follow, and TCP
        // streams add one discarded field.
        HintEntity hintEntity = new HintEntity();
        byte method = data[1];
        hintEntity.setMethod(method);
        byte time = data[2];
        hintEntity.setTime(time);
        byte delay = data[3];
        hintEntity.setDelay(delay);
        byte count = data[4];
        hintEntity.setCount(count);
        data = DataUtils.cutFront(data, 5);
        String name = getStringValue();
        hintEntity.setName(name);
        String id = getStringValue();
        hintEntity.setId(id);
        if (version.equalsIgnoreCase("tcp")) {
            getByteArrayValue();
        }
        return hintEntity;
    }

    /**
     * Get PrintEntity
     * @return PrintEntity
     */
    public PrintEntity getPrintEntity() {
        // Main type, second type and page come from offsets 1 to 3; target and value are kept as
        // raw bytes, then url and id are decoded.
        PrintEntity printEntity = new PrintEntity();
        byte maintype = data[1];
        printEntity.setMaintype(maintype);
        byte secondtype = data[2];
        printEntity.setSecondtype(secondtype);
        byte page = data[3];
        printEntity.setPage(page);
        data = DataUtils.cutFront(data, 4);
        byte[] target = getByteArrayValue();
        printEntity.setTarget(target);
        byte[] value = getByteArrayValue();
        printEntity.setValue(value);
        String url = getStringValue();
        printEntity.setUrl(url);
        String id = getStringValue();
        printEntity.setId(id);
        if (version.equalsIgnoreCase("tcp")) {
            getByteValue();
            getByteArrayValue();
        }
        return printEntity;
    }

    /**
     * Get SettingEntity
     * @return SettingEntity
     */
    public SettingEntity getSettingEntity() {
        // The tag is cut first, then name, value and the validity date as raw bytes.
        data = DataUtils.cutFront(data, 1);
        SettingEntity se = new SettingEntity();
        String name = getStringValue();
        se.setName(name);
        String value = getStringValue();
        se.setValue(value);
        byte[] validate = getByteArrayValue();
        se.setValiddate(validate);
        // Only settings whose name begins with COMM_HYS carry one more field, which is consumed
        // and discarded.
        if (se.getName().startsWith("COMM_HYS")) {
            getByteArrayValue();
        }
        return se;
    }

    /**
     * Get MessageEntity
     * @return MessageEntity
     */
    public MessageEntity getMessageEntity() {
        data = DataUtils.cutFront(data, 1);
        MessageEntity messageEntity = new MessageEntity();
        // This overload decodes like the others but replaces known error-page byte patterns with
        // localized text.
        String value = getStringValue("message");
        messageEntity.setValue(value);
        if (version.equalsIgnoreCase("tcp")) {
            byte[] fc = getByteArrayValue();
            messageEntity.setFgcolor(fc);
            byte[] bc = getByteArrayValue();
            messageEntity.setBgcolor(bc);
            getByteValue();
        }
        return messageEntity;
    }

    /**
     * Get DatasetEntity
     * @return DatasetEntity
     */
    public DatasetEntity getDatasetEntity() {
        // split is kept as raw bytes; name, value and id are decoded, and a trailing byte and
        // field are discarded.
        data = DataUtils.cutFront(data, 1);
        DatasetEntity datasetEntity = new DatasetEntity();
        byte[] split = getByteArrayValue();
        datasetEntity.setSplit(split);
        String name = getStringValue();
        datasetEntity.setName(name);
        String value = getStringValue();
        datasetEntity.setValue(value);
        String id = getStringValue();
        datasetEntity.setId(id);
        getByteValue();
        getByteArrayValue();
        return datasetEntity;
    }

    /**
     * Get SubxmlEntity
     * @return SubxmlEntity
     */
    public SubxmlEntity getSubxmlEntity() {
        // Bitmap, result, dialog, width and height come from offsets 1 to 5 before six bytes are
        // cut.
        SubxmlEntity subxmlEntity = new SubxmlEntity();
        byte bitmap = data[1];
        subxmlEntity.setBitmap(bitmap);
        byte result = data[2];
        subxmlEntity.setResult(result);
        byte dialog = data[3];
        subxmlEntity.setDialog(dialog);
        byte width = data[4];
        subxmlEntity.setWidth(width);
        byte height = data[5];
        subxmlEntity.setHeight(height);
        data = DataUtils.cutFront(data, 6);
        String name = getStringValue();
        subxmlEntity.setName(name);
        if (version.equalsIgnoreCase("tcp")) {
            byte[] fc = getByteArrayValue();
            subxmlEntity.setFgcolor(fc);
            byte[] bc = getByteArrayValue();
            subxmlEntity.setBgcolor(bc);
        }
        String id = getStringValue();
        subxmlEntity.setId(id);
        // One byte and then two more are cut before the nested records.
        data = DataUtils.cutFront(data, 1);
        data = DataUtils.cutFront(data, 2);

        // The sub-page's records are read here, so data has moved past them when this entity is
        // returned.
        getSubxmlPage(subxmlEntity);

        return subxmlEntity;
    }

    /**
     * Gives the unread remainder, for example the bytes left after getPageData stops at an unknown
     * tag.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Get CompareEntity
     * @return CompareEntity
     */
    public CompareEntity getCompareEntity() {
        // Header after the tag: related, split, three start bytes, three total bytes, showDefault,
        // url and endXml.
        ce = new CompareEntity();
        getByteValue();
        ce.setRelated(getByteValue());
        ce.setSplit(getStringValue());
        ce.setStart1(getByteValue());
        ce.setStart2(getByteValue());
        ce.setStart3(getByteValue());
        ce.setTotal1(getByteValue());
        ce.setTotal2(getByteValue());
        ce.setTotal3(getByteValue());
        ce.setShowDefault(getByteValue());
        ce.setUrl(getStringValue());
        ce.setEndXml(getStringValue());

        // Groups are read only while the next tag is COMPARE_GROUP; each group reads its own
        // options and values through getEntitys.
        while (isComponents(data) && data[0] == StaticValues.COMPARE_GROUP) {
            Components component = getEntitys();
            if (component instanceof CompareGroupEntity) {
                ce.getGroupList().add((CompareGroupEntity) component);
                continue;
            } else {
                break;
            }
        }

        return ce;
    }

    /**
     * Get CompareGroupEntity
     * @return CompareGroupEntity
     */
    public CompareGroupEntity getCompareGroupEntity() {
        cge = new CompareGroupEntity();
        getByteValue();
        cge.setOperation(getByteValue());
        cge.setReturnValue(getByteValue());

        // COMPARE_OPTION and COMPARE_VALUE records are collected in order into separate lists; any
        // other tag ends the group.
        while (isComponents(data) && (data[0] == StaticValues.COMPARE_OPTION || data[0] == StaticValues.COMPARE_VALUE)) {
            Components component = getEntitys();
            if (component instanceof CompareOptionEntity) {
                cge.getOptionList().add((CompareOptionEntity) component);
            } else if (component instanceof CompareValueEntity) {
                cge.getValueList().add((CompareValueEntity) component);
            } else {
                break;
            }
        }

        return cge;
    }

    /**
     * Get CompareValueEntity
     * @return CompareValueEntity
     */
    public CompareValueEntity getCompareValueEntity() {
        // Reads the tag, the data name byte and the value, then cuts one byte and two more as the
        // record's trailer.
        CompareValueEntity cv = new CompareValueEntity();
        getByteValue();
        cv.setDataName(getByteValue());
        cv.setValue(getStringValue());

        data = DataUtils.cutFront(data, 1);
        data = DataUtils.cutFront(data, 2);

        return cv;
    }

    /**
     * Get CompareOptionEntity
     * @return CompareOptionEntity
     */
    public CompareOptionEntity getCompareOptionEntity() {
        // Reads the tag, option, forward and sub-XML name, then cuts one byte and two more as the
        // trailer.
        CompareOptionEntity co = new CompareOptionEntity();
        getByteValue();
        co.setOption(getByteValue());
        co.setForward(getByteValue());
        co.setSubXml(getStringValue());

        data = DataUtils.cutFront(data, 1);
        data = DataUtils.cutFront(data, 2);

        return co;
    }

    /**
     * Get FileEntity
     * @return FileEntity
     */
    public FileEntity getFileEntity() {
        // All fields are read in sequence from the tag on; this record has no TCP-only fields and
        // no trailer.
        FileEntity fe = new FileEntity();
        getByteValue();
        fe.setType(getByteValue());
        fe.setCache(getByteValue());
        fe.setValiddate(getStringValue());
        fe.setEncode(getByteValue());
        fe.setParam2(getByteValue());
        fe.setParam3(getStringValue());
        fe.setParam4(getStringValue());
        fe.setFileName(getStringValue());
        fe.setFileSrc(getStringValue());
        fe.setId(getStringValue());

        return fe;
    }

    /**
     * Get ImgEntity
     * @return ImgEntity
     */
    public ImgEntity getImgEntity() {
        ImgEntity ie = new ImgEntity();
        getByteValue();
        ie.setX(getByteValue());
        ie.setY(getByteValue());
        ie.setEndX(getByteValue());
        ie.setEndY(getByteValue());
        ie.setType(getByteValue());
        // The two bytes after type are consumed unread.
        getByteValue();
        getByteValue();
        ie.setDefault_name(getStringValue());
        ie.setUrl(getStringValue());
        ie.setName(getStringValue());
        ie.setId(getStringValue());

        return ie;
    }

    /**
     * Get MenuEntity
     * @return MenuEntity
     */
    public MenuEntity getMenuEntity() {
        // Stored in me so the menu options that follow attach to it; its eight-byte header has the
        // same layout as a select's.
        me = new MenuEntity();
        me.setCode(code);
        me.setMode(data[1]);
        me.setSize(data[2]); // 文字サイズ
        me.setStarty(data[3]); // 開始位置
        me.setEndy(data[4]); // 終了位置
        me.setNumberLow(data[5]);
        me.setPageSize(data[6]); // 表示MEM数
        me.setType(data[7]); // リストタイプ
        data = DataUtils.cutFront(data, 8);

        if (version.equalsIgnoreCase("tcp")) {
            if (13 == data[0] || 10 == data[1]) {
                data = DataUtils.cutFront(data, 2);  // fc
            } else {
                byte[] fc = getByteArrayValue();
                me.setFgcolor(fc);
            }
            if (13 == data[0] || 10 == data[1]) {
                data = DataUtils.cutFront(data, 2);  // bg
            } else {
                byte[] fb = getByteArrayValue();
                me.setBgcolor(fb);
            }
        }
        // An empty default becomes a one-element byte array instead of staying unset.
        if (13 == data[0] || 10 == data[1]) {
            data = DataUtils.cutFront(data, 2);
            me.setsDefault(new byte[Byte.valueOf((byte) 1)]);
        } else {
            byte[] sDefault = getByteArrayValue(); // Default value
            me.setsDefault(sDefault);
        }
        if (13 == data[0] || 10 == data[1]) {
            data = DataUtils.cutFront(data, 2);
        } else {
            String url = getStringValue();
            me.setUrl(url);
        }

        // Five fixed bytes follow: member, numberHigh, height, adjustx and adjusty; three more are
        // cut after them.
        byte member = data[0];
        me.setMember(member); // Item数
        byte numberHigh = data[1];
        me.setNumberHigh(numberHigh);
        byte height = data[2];
        me.setHeight(height); // 文字の高さ
        byte adjustx = data[3];
        me.setAdjustx(adjustx); // 横の調整
        byte adjusty = data[4];
        me.setAdjusty(adjusty); // 縦の調整

        data = DataUtils.cutFront(data, 5);
        data = DataUtils.cutFront(data, 1);
        data = DataUtils.cutFront(data, 2);

        // Each menu gets a new option list shared with it, so later menu options fill this menu.
        menuOptionList = new LinkedList<MenuOptionEntity>();
        me.setMenuOptionList(this.menuOptionList);
        me.resetSelectY();
        return me;
    }

    /**
     * Get MenuOptionEntity
     * @return MenuOptionEntity
     */
    public MenuOptionEntity getMenuOptionEntity() {
        // Reached only for byte 28 inside a menu run; starts a new value list for the menu option
        // values that follow.
        moe = new MenuOptionEntity(me);
        this.menuOptionValueList = new LinkedList<MenuOptionValueEntity>();
        moe.setCode(code);
        data = DataUtils.cutFront(data, 1);
        byte x = getByteValue();
        moe.setX(x);
        byte y = getByteValue();
        y = (byte) (y + 1);
        moe.setY(y);

        if (version.equalsIgnoreCase("tcp")) {
            if ((13 == data[0] || 10 == data[1])) {
                data = DataUtils.cutFront(data, 2);
            } else {
                byte[] fc = getByteArrayValue();
                moe.setFgcolor(fc);
            }
            if ((13 == data[0] || 10 == data[1])) {
                data = DataUtils.cutFront(data, 2);
            } else {
                byte[] fb = getByteArrayValue();
                moe.setBgcolor(fb);
            }
        }

        if ((13 == data[0] || 10 == data[1])) {
            data = DataUtils.cutFront(data, 2);
        } else {
            byte[] key = getByteArrayValue();
            moe.setKey(key);
        }

        // An empty URL falls back to the parent menu's URL.
        if ((13 == data[0] || 10 == data[1])) {
            moe.setUrl(me.getUrl());
            data = DataUtils.cutFront(data, 2);
        } else {
            String url = getStringValue();
            moe.setUrl(url);
        }

        if ((13 == data[0] || 10 == data[1])) {
            data = DataUtils.cutFront(data, 2);
            moe.setValue(null);
        } else {
            String value = getStringValue();
            moe.setValue(value);
        }
        // When the member field is empty, nothing is consumed at this point.
        if ((13 == data[0] || 10 == data[1])) {
        } else {
            byte member = getByteValue();
            moe.setMember(member);
        }
        byte adjustx = getByteValue();
        moe.setAdjustx(adjustx);

        // One byte and then two more are cut as the trailer before the option joins the menu's
        // list.
        data = DataUtils.cutFront(data, 1);
        data = DataUtils.cutFront(data, 2);

        this.menuOptionList.add(moe);
        moe.setMenuOptionValueList(this.menuOptionValueList);

        moe.setdefaultColor();
        moe.setDefaultMode();
        moe.setDefaultSize();

        return moe;
    }


    /**
     * Get MenuOPtionValueEntity
     * @return MenuOPtionValueEntity
     */
    public MenuOptionValueEntity getMenuOptionValueEntity() {
        // Attaches to the latest menu option through moe and menuOptionValueList.
        MenuOptionValueEntity ove = new MenuOptionValueEntity(moe);
        ove.setCode(code);

        data = DataUtils.cutFront(data, 1);

        byte x = getByteValue();
        ove.setX(x);
        if (version.equalsIgnoreCase("tcp")) {
            if ((13 == data[0] || 10 == data[1])) {
                data = DataUtils.cutFront(data, 2);
            } else {
                byte[] fc = getByteArrayValue();
                ove.setFgcolor(fc);
            }
            if ((13 == data[0] || 10 == data[1])) {
                data = DataUtils.cutFront(data, 2);
            } else {
                byte[] fb = getByteArrayValue();
                ove.setBgcolor(fb);
            }
        }
        if ((13 == data[0] || 10 == data[1])) {
            data = DataUtils.cutFront(data, 2);
        } else {
            String value = getStringValue();
            ove.setValue(value);
        }
        // Three trailing bytes are cut before the value joins the list.
        data = DataUtils.cutFront(data, 3);
        this.menuOptionValueList.add(ove);

        ove.setDefaultColor();
        return ove;
    }


    /**
     * Get DataOperator
     * @return DataOperator
     */
    public DataOperator getDataOperator() {
        // Read for byte 28 outside a menu run: mode and seven strings, then two bytes and two
        // fields are discarded.
        DataOperator db = new DataOperator();
        getByteValue();
        db.setMode(getByteValue());
        db.setSep(getStringValue());
        db.setMaster(getStringValue());
        db.setKeycolm(getStringValue());
        db.setKeydata(getStringValue());
        db.setOutputcolm(getStringValue());
        db.setName(getStringValue());
        db.setAction(getStringValue());
        getByteValue();
        getByteValue();
        getByteArrayValue();
        getByteArrayValue();
        return db;
    }

    /**
     * Judge Components type
     * @param data
     * @return true: components
     *         false: not components
     */
    public boolean isComponents(final byte[] data) {
        // Must list the same tags as the switch in getEntitys: a tag missing here stops the page
        // loop early, and one missing there makes getEntitys return null. Tags read only by parent
        // readers, such as TR, TD and GRID_CELL, are not named here.
        if (data == null || data.length == 0) {
            return false;
        }
        if (data[0] == StaticValues.TEXT
                || data[0] == StaticValues.BUTTON
                || data[0] == StaticValues.INPUT
                || data[0] == StaticValues.SPLASH
                || data[0] == StaticValues.SELECT
                || data[0] == StaticValues.HINT
                || data[0] == StaticValues.PRINT
                || data[0] == StaticValues.SETTING
                || data[0] == StaticValues.MESSAGE
                || data[0] == StaticValues.FILE
                || data[0] == StaticValues.IMAGE
                || data[0] == StaticValues.OPTION
                || data[0] == StaticValues.OPTIONVALUE
                || data[0] == StaticValues.COMPARE
                || data[0] == StaticValues.COMPARE_GROUP
                || data[0] == StaticValues.COMPARE_OPTION
                || data[0] == StaticValues.SUBXML
                || data[0] == StaticValues.COMPARE_VALUE
                || data[0] == StaticValues.DATASET
                || data[0] == StaticValues.MENU
                || data[0] == 28
                || data[0] == StaticValues.MENU_OPTION_VALUE
                || data[0] == StaticValues.FILE_BROWSE
                || data[0] == StaticValues.FILE_BROWSE_ITEM
                || data[0] == 33
                || data[0] == StaticValues.TABLE
                || data[0] == StaticValues.HPYPERLINK
                || data[0] == StaticValues.GRID
                || data[0] == StaticValues.FRAME
                || data[0] == StaticValues.LINE) {
            return true;
        }
        return false;
    }

    /**
     * get SubXml Page
     * @param subxmlEntity
     */
    private void getSubxmlPage(SubxmlEntity subxmlEntity) {

        LinkedList<Components> list = new LinkedList<Components>();
        // Reads sub-page records until byte 20, an unknown tag or a null reader; the stop byte is
        // left in data.
        while (isComponents(data) && data[0] != 20) {
            Components components = getEntitys();
            if (components == null) {
                break;
            }

            // Filtering is the same as in getPageData, except that check boxes and radio buttons
            // are not grouped and a compare goes onto the outer page.
            if (components instanceof OptionEntity || components instanceof OptionValueEntity) {
                continue;
            } else if (components instanceof CompareEntity) {
                pageEntity.setCompare((CompareEntity) components);
            } else if (components instanceof CompareGroupEntity || components instanceof CompareValueEntity || components instanceof CompareOptionEntity
                    || components instanceof MenuOptionEntity || components instanceof MenuOptionValueEntity){
                continue;
            } else {
                list.addLast(components);
            }
        }
        subxmlEntity.setComponentsList(list);

    }

    /**
     * Get String byte message
     * @return String byte message
     */
    public String getStringValue() {
        // The chunk from DataUtils.subBytes is removed from data by its length, and its last two
        // bytes are dropped before decoding with code. If code names an unsupported charset, the
        // stack trace is printed and an empty string returned, though data has still advanced.
        byte[] bytes = DataUtils.subBytes(data, StaticValues.TAG_BYTE, 1);
        data = DataUtils.cutFront(data, bytes.length);
        bytes = DataUtils.cutBack(bytes, 2);
        String value = "";
        try {
            value = new String(bytes, code);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return value;

    }

    /**
     * Get String byte message
     * @return String byte message
     */
    public String getStringValue(boolean cache) {
        byte[] bytes = DataUtils.subBytes(data, StaticValues.TAG_BYTE, 1);
        data = DataUtils.cutFront(data, bytes.length);
        bytes = DataUtils.cutBack(bytes, 2);
        String value = "";
        try {
            value = new String(bytes, code);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // With cache true the text is passed through DataUtils.formatWithCache; with false the
        // result is the same as getStringValue().
        return cache ? DataUtils.formatWithCache(value,GlobeApplication.getGlobe()) : value;
    }

    /**
     * The type argument is never read; it only selects this overload.
     */
    public String getStringValue(String type) {
        byte[] bytes = DataUtils.subBytes(data, StaticValues.TAG_BYTE, 1);
        data = DataUtils.cutFront(data, bytes.length);
        bytes = DataUtils.cutBack(bytes, 2);
        String value = "";
        try {
            value = new String(bytes, code);

            // The locale is set first so that getString below returns text in the configured
            // language.
            setLanguageEnvironment();

            // replace known error page markers with localized messages
            byte caseValue = -100;
            // The trimmed raw bytes are compared with each known pattern in this order; the first
            // match picks the resource string, and no match keeps the decoded text.
            if (ByteMothedFactory.compare(bytes, Config.PARSE_ERROR_PAGE_BYTE)) {
                caseValue = 1;
            } else if (ByteMothedFactory.compare(bytes, Config.APPLICATION_EXCEPTION_PAGE_BYTE)) {
                caseValue = 2;
            } else if (ByteMothedFactory.compare(bytes, Config.BUFFSIZE_EXCEPTION_PAGE_BYTE)) {
                caseValue = 3;
            } else if (ByteMothedFactory.compare(bytes, Config.WEBSERVER_TIMEOUT_PAGE_BYTE)) {
                caseValue = 4;
            } else if (ByteMothedFactory.compare(bytes, Config.SI_REPEAT_PAGE_BYTE)) {
                caseValue = 5;
            } else if (ByteMothedFactory.compare(bytes, Config.UI_REPEAT_PAGE_BYTE)) {
                caseValue = 6;
            } else if (ByteMothedFactory.compare(bytes, Config.CONNECTION_LIMIT_PAGE_BYTE)) {
                caseValue = 7;
            } else if (ByteMothedFactory.compare(bytes, Config.WEBSERVER_ERROR_PAGE_BYTE)) {
                caseValue = 8;
            } else if (ByteMothedFactory.compare(bytes, Config.INTERNET_FORBIDDEN_PAGE)) {
                caseValue = 9;
            } else if (ByteMothedFactory.compare(bytes, Config.FILE_NOTFOUND_PAGE_BYTE)) {
                caseValue = 10;
            } else if (ByteMothedFactory.compare(bytes, Config.HYWAY_ERROR_PAGE_BYTE)) {
                caseValue = 11;
            } else if (ByteMothedFactory.compare(bytes, Config.CACHE_EMPTY_ERROR_PAGE_BYTE)) {
                caseValue = 12;
            } else {
                caseValue = -100;
            }

            switch (caseValue) {
                case 1:
                    value = context.getResources().getString(R.string.parse_error_page);
                    break;
                case 2:
                    value = context.getResources().getString(R.string.application_exception_page);
                    break;
                case 3:
                    value = context.getResources().getString(R.string.buffsize_exception_page);
                    break;
                case 4:
                    value = context.getResources().getString(R.string.webserver_timeout_page);
                    break;
                case 5:
                    value = context.getResources().getString(R.string.si_repeat_page);
                    break;
                case 6:
                    value = context.getResources().getString(R.string.ui_repeat_page);
                    break;
                case 7:
                    value = context.getResources().getString(R.string.connection_limit_page);
                    break;
                case 8:
                    value = context.getResources().getString(R.string.webserver_error_page);
                    break;
                case 9:
                    value = context.getResources().getString(R.string.internet_forbidden);
                    break;
                case 10:
                    value = context.getResources().getString(R.string.file_notfound_page);
                    break;
                case 11:
                    value = context.getResources().getString(R.string.hyway_error);
                    break;
                case 12:
                    value = context.getResources().getString(R.string.cache_empty);
                    break;
                default:
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            // Decoding fails before any matching, so in that case an empty string is returned.
            e.printStackTrace();
        }

        return value;

    }

    /**
     * Get byte message
     * @return byte message
     */
    public byte[] getByteArrayValue() {
        // Same framing as getStringValue, but the raw bytes are returned without decoding.
        byte[] bytes = DataUtils.subBytes(data, StaticValues.TAG_BYTE, 1);
        data = DataUtils.cutFront(data, bytes.length);
        bytes = DataUtils.cutBack(bytes, 2);
        return bytes;
    }

    /**
     * Get byte message
     * @return byte message
     */
    public byte getByteValue() {
        // Takes exactly one byte; an empty data throws ArrayIndexOutOfBoundsException.
        byte value = data[0];
        data = DataUtils.cutFront(data, 1);
        return value;
    }

    /**
     * set Language Environment
     */
    public void setLanguageEnvironment() {
        // The language comes from the application_lang preference in the setAddress file, with the
        // app_lang resource as default. Codes match ignoring case: zh_CN or cn_S give simplified
        // Chinese, zh_TW or cn_T traditional Chinese, ja Japanese, en English, and anything else
        // the device's default locale.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "setAddress", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("application_lang",
                context.getResources().getString(R.string.app_lang));
        Configuration configuration = context.getResources().getConfiguration(); //获取设置对象
        if (language.equalsIgnoreCase("zh_CN") ||language.equalsIgnoreCase("cn_S")) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equalsIgnoreCase("zh_TW") ||language.equalsIgnoreCase("cn_T")) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;

        } else if (language.equalsIgnoreCase("ja")) {
            configuration.locale = new Locale("ja","JP");

        } else if (language.equalsIgnoreCase("en")) {
            configuration.locale = Locale.ENGLISH;

        } else {
            configuration.locale = Locale.getDefault();
        }
        // The update changes the locale of the context's Resources, so every later lookup through
        // them uses it, not only this parser's.
        context.getResources().updateConfiguration(configuration,
                context.getResources().getDisplayMetrics());
    }


    /**
     * Get GridEntity
     * @return GridEntity
     */
    public GridEntity getGridEntity() {
        // Fields are read in wire order from the tag on: position, cell size, editable, cols,
        // rows, border, size, adjust values, param, colors, font size and id.
        GridEntity ge = new GridEntity();
        getByteValue();
        byte x = getByteValue();
        ge.setX(x);
        byte y = getByteValue();
        ge.setY(y);
        byte cellWidth = getByteValue();
        ge.setCellWidth(cellWidth);
        byte cellHeight = getByteValue();
        ge.setCellHeight(cellHeight);
        byte editable = getByteValue();
        ge.setEditable(editable);
        byte cols = getByteValue();
        ge.setCols(cols);
        byte rows = getByteValue();
        ge.setRows(rows);
        byte border = getByteValue();
        ge.setBorder(border);
        byte width = getByteValue();
        ge.setWidth(width);
        byte height = getByteValue();
        ge.setHeight(height);
        byte adjustX = getByteValue();
        ge.setAdjustx(adjustX);
        byte adjustY = getByteValue();
        ge.setAdjusty(adjustY);
        String param = getStringValue();
        ge.setParam(param);
        byte[] borderColor = getByteArrayValue();
        ge.setBorderColor(borderColor);
        byte[] bgColor = getByteArrayValue();
        ge.setBgcolor(bgColor);
        byte[] fgColor = getByteArrayValue();
        ge.setFgcolor(fgColor);
        byte size = getByteValue();
        ge.setSize(size);
        String id = getStringValue();
        ge.setId(id);
        byte position = getByteValue();
        ge.setPosition(position);
        byte fontsize = getByteValue();
        ge.setFontSize(fontsize);

        LinkedList<GridCellsEntity> list = new LinkedList<GridCellsEntity>();

        // Cells follow while the next tag is GRID_CELL; each one is built with this grid's column
        // and row counts.
        while (data.length > 0 && data[0] == StaticValues.GRID_CELL) {
            list.add(getGridCellsEntity(ge));
        }
        ge.setCellsList(list);
        return ge;
    }

    /**
     * Get GridCellsEntity
     * @param ge
     * @return GridCellsEntity
     */
    public GridCellsEntity getGridCellsEntity(GridEntity ge) {
        // The cell is sized from its parent grid and linked back to it.
        byte cols = ge.getCols();
        int rows = ge.getRows();
        GridCellsEntity gce = new GridCellsEntity(cols,rows);

        gce.setGe(ge);

        getByteValue();
        byte startX = getByteValue();
        gce.setStartX(startX);
        byte startY = getByteValue();
        gce.setStartY(startY);
        byte endX = getByteValue();
        gce.setEndX(endX);
        byte endY = getByteValue();
        gce.setEndY(endY);
        byte cellWidth = getByteValue();
        gce.setCellWidth(cellWidth);
        byte cellHeight = getByteValue();
        gce.setCellHeight(cellHeight);
        byte editable = getByteValue();
        gce.setEditable(editable);
        byte[] bgcolor = getByteArrayValue();
        gce.setBgcolor(bgcolor);
        byte[] fgcolor = getByteArrayValue();
        gce.setFgcolor(fgcolor);
        byte[] value = getByteArrayValue();
        gce.setValue(value);
        byte[] properties = getByteArrayValue();
        gce.setProperties(properties);
        String id = getStringValue();
        gce.setId(id);
        getByteValue();
        getByteArrayValue();

        List<UIComponents> list = new LinkedList<UIComponents>();
        // Child records are read until byte 37; non-UI children are parsed but dropped, and the
        // read after the loop consumes the 37.
        while (data.length > 0 && data[0] != 37) {
            Components components = getEntitys();
            if (components == null) {
                break;
            }
            if (components instanceof UIComponents) {
                list.add((UIComponents) components);
            }
        }
        gce.setComList(list);
        getByteValue();
        return gce;

    }

}
