/*
 * Models a select list: an option tree of OptionEntity items, each with OptionValueEntity values,
 * plus paging, mode and colour settings. Byte setters read their values as unsigned and clamp
 * them. initSelectEntity sets member, mode and number, then derives page size and height from each
 * other, then pads the option list with placeholders so the last page is full. optionList must be
 * set before init, because counting and padding both read it.
 */
package jp.co.cylano.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cylano.ht.application.GlobeApplication;

public class SelectEntity extends UIComponents {
    private static final long serialVersionUID = 1L;

    private byte starty;

    private byte endy;

    private byte[] sDefault;

    private String url;

    private byte numberHigh;

    private byte numberLow;

    private LinkedList<OptionEntity> optionList;

    private int number;// 选项数目

    private int member;

    private int pageSize;

    private byte adjustx;

    private byte adjusty;

    private String code;// 编码

    private int type;// 类型

    private int defaultSelect = 0;// 默认选中值

    private int width;// 宽度

    private int height;// 高度

    private String script;

    private byte focus;

    /**
     * Counts the placeholder values added by setDefaultOption; it is only ever increased, never
     * reset.
     */
    private int placeholderNum;// 占位符的数目

    private int fontSize;

    public int getFontSize() {
        return this.fontSize;
    }

    /**
     * Stored as unsigned, so the byte 0xC8 (-56) becomes 200.
     */
    public void setFontSize(byte fontSize) {
        this.fontSize = (fontSize & 0xff);
    }

    public byte getFocus() {
        return this.focus;
    }

    public void setFocus(byte focus) {
        this.focus = focus;
    }

    public int getPlaceholderNum() {
        return this.placeholderNum;
    }

    public void setPlaceholderNum(int placeHolderNum) {
        this.placeholderNum = placeHolderNum;
    }

    public SelectEntity() {
        super();
        setX((byte) 1);
        setY((byte) 1);
    }

    public void resetSelectY() {
        setY(getStarty());
    }

    /**
     * Order matters here. setDefualtPageSize reads the height field before setDefaultHeight
     * rewrites it, and setDefaultOption needs member and page size already settled.
     */
    public void initSelectEntity() {
        setDefaultMember();
        setDefaultMode();
        setDefaultType();
        setDefaultNumber();
        setDefualtPageSize();
        setDefaultHeight();
        setDefaultOption();
    }

    /**
     * Returns how many single-value placeholders would fill the last page. With member set, each
     * option counts once: pageSize 4 and 6 options give 4 - 6 % 4 = 2, while 8 options give 4,
     * which setDefaultOption treats as no padding.
     */
    private int getPlaceHolderNum() {
        if (this.member != 0) {
            return getPageSize() - getNumber() % getPageSize();
        }
        else {
            // With member 0, each option's values are counted, and an option is never split across
            // pages. The list records the index of each option that starts a page, and a page
            // closes once its running value count reaches pageSize. Every option needs a non-null
            // value list here.
            List<Integer> placeHolderNumForPageList = new ArrayList<Integer>();
            int optionValueCount = 0;
            for (int i = 0; i < getOptionList().size(); i++) {
                OptionEntity oe = getOptionList().get(i);
                if (optionValueCount == 0) {
                    placeHolderNumForPageList.add(i);
                }
                optionValueCount += oe.getOptionValueList().size();
                if (getPageSize() <= optionValueCount) {
                    // 这一页的可见value个数满了，开始下一页。
                    optionValueCount = 0;
                }
            }
            // The last page's free slots are pageSize minus the values from that page's first
            // option onward. For example, pageSize 4 and value counts [3, 2, 1] start pages at
            // options 0 and 2, giving 4 - 1 = 3. An empty list gives 0, and a full or overflowing
            // last page gives zero or less, so no padding is added.
            int placeHolderNum = 0;
            if (placeHolderNumForPageList.size() > 0) {
                placeHolderNum = getPageSize();
                int lastPageStartingIndex = placeHolderNumForPageList
                        .get(placeHolderNumForPageList.size() - 1);
                for (int i = lastPageStartingIndex; i < getOptionList().size(); i++) {
                    OptionEntity oe = getOptionList().get(i);
                    placeHolderNum = placeHolderNum - oe.getOptionValueList().size();
                }
            }
            return placeHolderNum;
        }
    }

    /**
     * Each placeholder is an OptionEntity holding one OptionValueEntity, both flagged as
     * placeholders with empty values, and appended to the end of optionList. Their own init
     * methods are not called here.
     */
    private void setDefaultOption() {
        int placeHolderNum = getPlaceHolderNum();
        if (placeHolderNum == getPageSize()) {
            return;
        }
        for (int i = 0; i < placeHolderNum; i++) {
            OptionEntity oe = new OptionEntity(this);
            LinkedList<OptionValueEntity> valueList = new LinkedList<OptionValueEntity>();
            OptionValueEntity ove = new OptionValueEntity(oe);
            ove.setPlaceHolder(true);
            ove.setValue("");
            oe.setPlaceHolder(true);
            oe.setValue("");
            valueList.add(ove);
            oe.setOptionValueList(valueList);
            this.getOptionList().add(oe);
            this.placeholderNum = this.placeholderNum + valueList.size();
        }
    }

    /**
     * Only a positive height sets the page size. When both global flags are on, the height field
     * is first capped at 10, so a height of 20 gives a page size of 10. With height 0, the page
     * size keeps its earlier value.
     */
    private void setDefualtPageSize() {
        if (height > 0) {
            if (GlobeApplication.getGlobe().isReSort() && GlobeApplication.getGlobe().isLimitPageSize()) {
                height = Math.min(10, height);
            }
            setPageSize(height);
        }
    }

    /**
     * A height of 0 takes the page size instead, and both paths apply the same cap of 10 under the
     * global flags. Run after setDefualtPageSize, this leaves height and page size equal.
     */
    public void setDefaultHeight() {
        int height = getHeight();
        if (height == 0) {
            int pageSize = getPageSize();
            if (GlobeApplication.getGlobe().isReSort() && GlobeApplication.getGlobe().isLimitPageSize()) {
                pageSize = Math.min(10, pageSize);
            }
            this.setHeight((byte) pageSize);
        }
        else {
            if (GlobeApplication.getGlobe().isReSort() && GlobeApplication.getGlobe().isLimitPageSize()) {
                height = Math.min(10, height);
            }
            this.setHeight((byte) height);
        }
    }

    public void setDefaultMember() {
        int member = getMember();
        if (member == 0) {
            this.setMember((byte) 0);
        }
        else {
            this.setMember((byte) member);
        }
    }

    /**
     * Unlike OptionEntity, there is no parent to inherit from: empty colours get the fixed hex
     * strings encoded with code. A getBytes failure from a null or unknown code is logged, and
     * that colour stays empty.
     */
    public void setDefaultColor() {
        // 背景色
        try {
            byte[] b = this.getBgcolor();
            if (b == null || b.length == 0) {
                setBgcolor("#000000".getBytes(this.getCode()));
            }
        } catch (Exception e) {
            Log.w("w", "set default bgcolor error!use the default.");
        }
        try {
            byte[] f = this.getFgcolor();
            if (f == null || f.length == 0) {
                setFgcolor("#FFFFFF".getBytes(this.getCode()));
            }
        } catch (Exception e) {
            Log.w("w", "set default fgcolor error!use the default.");
        }
    }

    private void setDefaultType() {
        getType();
    }

    private void setDefaultMode() {
        byte mode = getMode();
        if (mode == 0) {
            this.setMode((byte) 1);
        }
        else {
            this.setMode(mode);
        }
    }

    /**
     * Joins two unsigned bytes, high byte first: high 0x01 and low 0x2C give 1 * 256 + 44 = 300.
     */
    private void setDefaultNumber() {
        byte high = getNumberHigh();
        byte low = getNumberLow();
        this.setNumber((high & 0xff) * 256 + (low & 0xff));
    }

    public byte getStarty() {
        return starty;
    }

    public void setStarty(byte starty) {
        this.starty = starty;
    }

    /**
     * Counts from the option list. With member 0 it counts values: an option with n values adds n,
     * and one with a null or empty list still adds 1, so value counts [2, 1, 3] give 3 + 1 + 0 + 2
     * = 6. Otherwise it returns the option count.
     */
    public int getNumber() {
        int num = this.getOptionList().size();
        if (this.getMember() == 0) {
            for (OptionEntity oe : this.getOptionList()) {
                LinkedList<OptionValueEntity> list = oe.getOptionValueList();
                if (list == null || list.size() == 0) {
                    continue;
                }
                num = num + list.size() - 1;
            }
        }
        return num;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public LinkedList<OptionEntity> getOptionList() {
        return optionList;
    }

    public void setOptionList(LinkedList<OptionEntity> optionList) {
        this.optionList = optionList;
    }

    /**
     * Clamps into 1..127 and writes the clamped value back, so a page size never set, still 0,
     * reads as 1.
     */
    public int getPageSize() {
        if (pageSize < 1) {
            pageSize = 1;
        }
        if (pageSize > 127) {
            pageSize = 127;
        }
        return pageSize;
    }

    /**
     * Only the low 8 bits are kept before clamping: 200 becomes 127, and 256 masks to 0 and then
     * becomes 1.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        this.pageSize = this.pageSize & 0xff;
        if (this.pageSize < 1) {
            this.pageSize = 1;
        }
        if (this.pageSize > 127) {
            this.pageSize = 127;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    /**
     * Read as unsigned; anything outside 1..6, such as 0 or 7, falls back to 1.
     */
    public void setType(byte type) {
        this.type = type;
        this.type = this.type & 0xff;
        if (this.type < 1) {
            this.type = 1;
        }
        if (this.type > 6) {
            this.type = 1;
        }
    }

    public byte getEndy() {
        return endy;
    }

    public void setEndy(byte endy) {
        this.endy = endy;
    }

    public int getMember() {
        return member;
    }

    /**
     * Read as unsigned and capped at 10, so the byte -1 (255) becomes 10.
     */
    public void setMember(byte member) {
        this.member = member;
        this.member = this.member & 0xff;
        if (this.member < 0) {
            this.member = 0;
        }
        if (this.member > 10) {
            this.member = 10;
        }
    }

    public byte[] getsDefault() {
        return sDefault;
    }

    public void setsDefault(byte[] sDefault) {
        this.sDefault = sDefault;
    }

    public byte getNumberLow() {
        return numberLow;
    }

    public void setNumberLow(byte numberLow) {
        this.numberLow = numberLow;
    }

    public byte getNumberHigh() {
        return numberHigh;
    }

    public void setNumberHigh(byte numberHigh) {
        this.numberHigh = numberHigh;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getDefaultSelect() {
        return defaultSelect;

    }

    public void setDefaultSelect(int defaultSelect) {
        this.defaultSelect = defaultSelect;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Read as unsigned and capped at 127, so the byte 0xC8 gives 200, which is stored as 127.
     */
    public void setHeight(byte height) {
        this.height = height;
        this.height = this.height & 0xff;
        if (this.height < 0) {
            this.height = 0;
        }
        if (this.height > 127) {
            this.height = 127;
        }
    }

    public byte getAdjustx() {
        return adjustx;
    }

    public void setAdjustx(byte adjustx) {
        this.adjustx = adjustx;
    }

    public byte getAdjusty() {
        return adjusty;
    }

    public void setAdjusty(byte adjusty) {
        this.adjusty = adjusty;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(byte width) {
        this.width = width;
        this.width = this.width & 0xff;
        if (this.width < 0) {
            this.width = 0;
        }
        if (this.width > 127) {
            this.width = 127;
        }
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
