/*
 * Shows a SelectEntity's options as a paged ExpandableListView and turns taps, flings and D-pad,
 * digit and Enter keys into a current option, sending that option's URL through SocketClient on
 * Enter, long press and some digit presses. The Select(Context, SelectEntity) constructor resolves
 * colours, the default option and the page starts in pageIndex, then installs its listeners.
 * groupList and childList, built by getGroupList1 or getGroupList11 and getChildList, are shared:
 * changeSelectionOption marks rows through ENTBUTTON and changeColor swaps their colours, so the
 * lists, and for member 0 m_adapter, must exist before focus or keys arrive. upDownSelectItems,
 * numberSelectItems, leftPage and rightPage move currentOption, then setPageText rewrites the page
 * labels.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.co.cylano.entity.OptionEntity;
import jp.co.cylano.entity.OptionValueEntity;
import jp.co.cylano.entity.SelectEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.activity.logicactivity.SelectAdapter;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.Logout;
import jp.co.cylano.utils.StaticValues;

/**
 *
 * 选择铺
 *
 */
public class Select extends ExpandableListView implements
                                                HtView
{

    /**
     * Set to this view in the constructor, so anonymous listeners and the paging code reach list
     * methods through it; the scroll listener also reads its parent.
     */
    private ExpandableListView listview;

    /**
     * 选了哪个选项。-1表示没选。其他为选项的索引。
     */
    private int currentOption = 0;

    /**
     * 1-based row of currentOption on the visible page. onKeyDown refreshes it before each arrow
     * key, and upDownSelectItems compares it with the row it is given to tell Down from Up.
     */
    private int currentPageItem = 1;

    private LinkedList<LinkedList<String>> optionValuesList;

    /**
     * Set when focus arrives and cleared when it leaves. A group click on currentOption while it
     * is set is consumed once and clears it, so the first tap after focusing does not collapse or
     * expand that row.
     */
    private boolean isGetFocus = false;

    /**
     * Adapter passed to changeColor, which calls notifyDataSetChanged on it after each colour swap
     * in member 0 mode; it must be set through setM_adapter before any selection change in that
     * mode.
     */
    private SelectAdapter m_adapter;

    /**
     * 1-based number of the default option. dealwithDefault fills it in, and the constructor turns
     * it into currentOption (minus one), selection and the starting page.
     */
    private int defaultSelect = 1;

    /**
     * Zero-based group of the default option; it only seeds selection in the constructor.
     */
    int previousGroup = -1;

    /**
     * Row the scroll listener uses for the page number when the last fling was horizontal; during
     * vertical scrolling it follows firstVisibleItem.
     */
    private int selection = 0;

    /**
     * True after a mostly vertical fling, false after a mostly horizontal one. While true, the
     * gesture detector's onScroll returns false so the list can scroll, and the scroll listener
     * tracks the first visible row.
     */
    private boolean status = false;

    /**
     * Cast to BaseActivity in the constructor and to ActivityDataMethodImpl in the page-text and
     * sending code, so it must be an instance of both.
     */
    private Context context;

    private SelectEntity se;

    private String code;

    private float fontSize;

    private float bitmap;

    /**
     * 1-based page shown in the page labels. Moves recompute it from currentOption with
     * getCurrentPage; the scroll listener recomputes it from the scroll position instead.
     */
    private int currentPage;

    /**
     * Page count; the constructor sets it to pageIndex.size().
     */
    private int pages;

    /**
     * Application object taken from the activity in the constructor. It supplies the up/down and
     * left/right mode flags, the cross-key flag, the auto power-off timer and the activity that
     * receives keys the list does not handle.
     */
    GlobeApplication globe;

    public int getCurrentOption() {
        return currentOption;
    }

    /**
     * Changes only the index; the ENTBUTTON mark and swapped colours stay on the previous option.
     */
    public void setCurrentOption(int currentOption) {
        this.currentOption = currentOption;
    }

    public LinkedList<LinkedList<String>> getOptionValuesList() {
        return optionValuesList;
    }

    public void setOptionValuesList(
            LinkedList<LinkedList<String>> optionValuesList) {
        this.optionValuesList = optionValuesList;
    }

    /**
     * Option indexes that start each page, in ascending order, with 0 first whenever there are
     * options. Page n starts at pageIndex.get(n - 1); getCurrentPage, leftPage, rightPage and the
     * looping up/down code all rely on it.
     */
    public List<Integer> pageIndex;

    /**
     * Walks the options counting rows: with member 0 an option adds its value count (zero for an
     * option without values), otherwise exactly one. The option reached while the count is 0 opens
     * a page, and the count resets once it reaches the page size, so an option that overflows
     * stays on the earlier page. Example, page size 3, member 0, value counts 2,2,1,1: option 0
     * opens a page (count 2), option 1 brings it to 4 and resets, option 2 opens a page (1),
     * option 3 gives 2, so pageIndex is [0,2].
     */
    private void initPageIndex() {
        pageIndex = new ArrayList<Integer>();
        int optionNum = 0;
        for (int ii = 0; ii < se.getOptionList().size(); ii++) {
            if (optionNum == 0) {
                pageIndex.add(ii);
            }
            if (se.getMember() == 0) {
                optionNum += se.getOptionList().get(ii).getOptionValueList()
                        .size();
            } else {
                optionNum += 1;
            }
            // The comparison is at least, not equal, so one option with more values than the page
            // size still closes its page alone.
            if (se.getPageSize() <= optionNum) {
                optionNum = 0;
            }
        }
    }

    /**
     * Ceiling of defaultSelect divided by the page size, or 1 when the default fits on the first
     * page. Example, page size 4: default 9 gives 9 % 4 = 1, so 9 / 4 + 1 = 3; default 8 gives 8 /
     * 4 = 2; default 3 gives 1. It counts options, not pageIndex entries.
     */
    private int getDefaultPage() {
        if (se.getPageSize() < getDefaultSelect()) {
            if (getDefaultSelect() % se.getPageSize() == 0) {
                return getDefaultSelect() / se.getPageSize();
            } else {
                return (getDefaultSelect() / se.getPageSize()) + 1;
            }
        }
        return 1;
    }

    /**
     * Row handed to upDownSelectItems, or the digit handed to numberSelectItems, where the 0 key
     * becomes 10.
     */
    private int keyDownNumber = 0;

    /**
     * The three plain view constructors leave se, globe, pageIndex and groupList unset, so the
     * listeners and key handlers that read them need the Select(Context, SelectEntity)
     * constructor.
     */
    public Select(Context context2) {
        super(context2);
    }

    public Select(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Select(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 手指照下屏幕
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks for focus on every touch before the list itself handles the event.
        requestFocus();
        return super.dispatchTouchEvent(event);
    }

    /**
     * Builds one list per option: an option with zero or one values is stored itself, otherwise
     * each of its values is stored and flagged with setHasMoreBrother(true). With isX true each
     * value's x is written back as its own x plus its option's x. Every returned list has at least
     * one entry, so the group and child builders get one entry per option and their indexes match
     * option indexes.
     */
    public LinkedList<LinkedList<Object>> initListViewObj(final boolean isX) {
        LinkedList<LinkedList<Object>> allList = new LinkedList<LinkedList<Object>>();

        LinkedList<OptionEntity> optionList = se.getOptionList();
        for (int ii = 0; ii < optionList.size(); ii++) {
            LinkedList<Object> optionValues = new LinkedList<Object>();
            OptionEntity opt = optionList.get(ii);
            LinkedList<OptionValueEntity> optionValueList = opt
                    .getOptionValueList();
            int optionValueNum = optionValueList.size();
            // With zero or one values the option is its own row, so it becomes the group header
            // and its child list stays empty.
            if ((optionValueNum == 0) || (optionValueNum == 1)) {
                optionValues.add(opt);
            } else {
                for (int jj = 0; jj < optionValueList.size(); jj++) {
                    OptionValueEntity opv = optionValueList.get(jj);
                    opv.setHasMoreBrother(true);
                    if (isX) {
                        // The sum is cut to a byte and wraps: an option x of 100 plus a value x of
                        // 60 gives -96.
                        byte x = (byte) (opt.getX() + opv.getX());
                        opv.setX(x);
                    }
                    optionValues.add(opv);
                }
            }
            allList.add(optionValues);
        }
        return allList;
    }

    /**
     * 组名列表 注意：选项值为1个时，使用该选项名称
     */
    private LinkedList<HashMap<String, Object>> groupList;

    /**
     * Rebuilds groupList with one map per option from initListViewObj(false). GROUPTEXT holds the
     * header object and ENTBUTTON starts null, meaning the row is not marked. In effect the header
     * is the option when it has at most one value and its first value when it has several, since
     * several values arrive as OptionValueEntity entries.
     */
    public LinkedList<HashMap<String, Object>> getGroupList1() {
        LinkedList<LinkedList<Object>> allList = initListViewObj(false);
        groupList = new LinkedList<HashMap<String, Object>>();
        for (int ii = 0; ii < allList.size(); ii++) {
            int num = allList.get(ii).size();
            HashMap<String, Object> groupStr = new HashMap<String, Object>();
            // Always true here, since initListViewObj adds at least one entry per option, so
            // groupList stays index-aligned with the option list.
            if (num > 0) {
                if (allList.get(ii).get(0) instanceof OptionEntity) {
                    OptionEntity opt = (OptionEntity) allList.get(ii).get(0);
                    if (opt.getOptionValueList().size() <= 1) {
                        groupStr.put("GROUPTEXT", allList.get(ii).get(0));
                        groupStr.put("ENTBUTTON", null);
                        groupList.add(groupStr);
                    } else {
                        if (null == opt.getValue() || "".equals(opt.getValue())) {
                            groupStr.put("GROUPTEXT", opt.getOptionValueList()
                                    .get(0));
                            groupStr.put("ENTBUTTON", null);
                            groupList.add(groupStr);
                        } else {
                            groupStr.put("GROUPTEXT", allList.get(ii).get(0));
                            groupStr.put("ENTBUTTON", null);
                            groupList.add(groupStr);
                        }
                    }
                } else {
                    groupStr.put("GROUPTEXT", allList.get(ii).get(0));
                    groupStr.put("ENTBUTTON", null);
                    groupList.add(groupStr);
                }
            }
        }
        return groupList;
    }

    /**
     * Like getGroupList1, except an option whose own value is null or empty shows its first value,
     * if it has one, as the header instead of itself. Whichever builder ran last owns the groupList
     * that marking and colouring use.
     */
    public LinkedList<HashMap<String, Object>> getGroupList11() {
        // Starts from the same per-option lists as getGroupList1 and replaces groupList, so any
        // marks and colour state kept in the old maps are dropped.
        LinkedList<LinkedList<Object>> allList = initListViewObj(false);
        groupList = new LinkedList<HashMap<String, Object>>();
        for (int ii = 0; ii < allList.size(); ii++) {
            int num = allList.get(ii).size();
            HashMap<String, Object> groupStr = new HashMap<String, Object>();
            if (num > 0) {
                if (allList.get(ii).get(0) instanceof OptionEntity) {
                    OptionEntity opt = (OptionEntity) allList.get(ii).get(0);
                    // Example: an option with one value and an empty value of its own is headed by
                    // that value here, where getGroupList1 shows the option itself.
                    if ((null == opt.getValue() || "".equals(opt.getValue())) && opt.getOptionValueList().size() > 0) {
                        groupStr.put("GROUPTEXT", opt.getOptionValueList()
                                .get(0));
                        groupStr.put("ENTBUTTON", null);
                        groupList.add(groupStr);
                    } else {
                        groupStr.put("GROUPTEXT", allList.get(ii).get(0));
                        groupStr.put("ENTBUTTON", null);
                        groupList.add(groupStr);
                    }
                } else {
                    groupStr.put("GROUPTEXT", allList.get(ii).get(0));
                    groupStr.put("ENTBUTTON", null);
                    groupList.add(groupStr);
                }
            }
        }
        return groupList;
    }

    /**
     * Rebuilds childList parallel to the options: a multi-value option gets its values after the
     * first, because the first is already its header, and every other option gets an empty list.
     * Example: values a, b, c give children [b, c]. It calls initListViewObj(true), so each
     * value's x is shifted by its option's x.
     */
    public LinkedList<LinkedList<Object>> getChildList() {
        LinkedList<LinkedList<Object>> allList = initListViewObj(true);
        childList = new LinkedList<LinkedList<Object>>();
        for (int ii = 0; ii < allList.size(); ii++) {
            LinkedList<Object> child = new LinkedList<Object>();
            int length = allList.get(ii).size();
            // Options with one value or none still get an empty list, keeping childList
            // index-aligned with groupList for changeColor.
            if (length > 1) {
                for (int jj = 1; jj < length; jj++) {
                    child.add(allList.get(ii).get(jj));
                }
                childList.add(child);
            } else {
                childList.add(child);
            }
        }
        return childList;
    }

    /**
     * Per-option child rows, aligned with groupList; changeColor reads it when a header is an
     * option value.
     */
    private LinkedList<LinkedList<Object>> childList;

    /**
     * The context must be a BaseActivity, since it is cast to one for the application, its colours
     * and its focused input. The order of the steps matters: number is read before dealwithDefault
     * because '#n' defaults are checked against it, defaultSelect then seeds currentOption,
     * selection and currentPage, and initPageIndex must run before pages is read.
     */
    public Select(Context context, SelectEntity se) {
        super(context);
        this.se = se;
        this.context = context;
        final BaseActivity activity = (BaseActivity) context;
        this.globe = (GlobeApplication) activity.getApplication();

        this.fontSize = globe.getFontSize();
        this.bitmap = globe.getBitmap();
        this.code = globe.getCode();
        // Runs before any option list is read below.
        this.se.initSelectEntity();
        // 初始化bgcolor
        if (se.getBgcolor() == null) {
            // Missing select colours fall back to the activity's colours, or to literal colour
            // strings when the activity has none or an empty array. This leaves changeColor a
            // non-null fallback colour.
            se.setBgcolor(((BaseActivity) this.context).bgcolor == null
                    || ((BaseActivity) this.context).bgcolor.length == 0 ? "#FFFFFF".getBytes()
                    : ((BaseActivity) this.context).bgcolor);
        }
        // 初始化fgcolor
        if (se.getFgcolor() == null) {
            se.setFgcolor(((BaseActivity) this.context).fgcolor == null
                    || ((BaseActivity) this.context).fgcolor.length == 0 ? "#000000".getBytes()
                    : ((BaseActivity) this.context).fgcolor);
        }
        // No dividers between rows. Focusable in touch mode stays off until the first touch, when
        // the touch listener turns it on.
        this.setDividerHeight(0);
        this.setFocusableInTouchMode((false));

        // 下拉type
        int type = se.getType();
        // Types 1 to 6 all hide the group indicator, and 4 to 6 also get the disabled background.
        // Elsewhere types 3 and 6 ignore digit keys, 2 and 5 send on a digit, and 2 skips the
        // ENTBUTTON mark.
        if (type == 1 || type == 2 || type == 3) {
            this.setGroupIndicator(null);
        }
        if (type == 4 || type == 5 || type == 6) {
            this.setGroupIndicator(null);
            // 设置不可用时的背景
            this.setBackgroundResource(R.drawable.highlight_disabled);
        }

        // Read before dealwithDefault, which ignores a '#n' default above it; the scroll listener
        // also tests against it.
        number = se.getNumber();
        // 默认项/页处理
        dealwithDefault();
        // Zero-based: a default of 1 selects option 0.
        currentOption = getDefaultSelect() - 1;

        // 默认第一项
        previousGroup = getDefaultSelect() - 1;
        // Clamped so selection is never negative.
        selection = previousGroup < 0 ? 0 : previousGroup;

        listview = this;
        // Computed from the default's number and the page size alone, not from pageIndex.
        currentPage = getDefaultPage();

        initPageIndex();
        // pageIndex must be built first; the count of page starts is the page count.
        pages = pageIndex.size();

        // 防止手抖屏幕滑动
        this.setOnTouchListener(new OnTouchListener() {

            // Each touch clears focus from any focused input on the activity, takes focus here,
            // keeps the parent from intercepting until the finger lifts, and restarts the auto
            // power-off timer. The gesture detector sees every event. In re-sort mode with looping
            // up/down only ACTION_MOVE is consumed, so dragging cannot scroll the list but taps
            // still reach it. Otherwise the detector's result decides, and its onScroll consumes
            // drags unless the last fling was vertical.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (activity.onfoucsInput != null) {
                    // 清除掉输入铺的焦点，防止，当前页面有输入铺获得焦点，滑动页面的时候会弹出软键盘的问题
                    activity.onfoucsInput.clearFocus();
                }
                Select.this.requestFocus();
                Select.this.setFocusableInTouchMode(true);
                // Interception is allowed again only on ACTION_UP, so the parent cannot take over
                // a gesture halfway through.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    requestDisallowInterceptTouchEvent(false);
                } else {
                    requestDisallowInterceptTouchEvent(true);
                }
                // Any touch on the list counts as activity for the auto power-off timer.
                globe.setmAutoPowerOffStartTime(System.currentTimeMillis());
                // Mode flags are read from GlobeApplication.getGlobe() here rather than the globe
                // field.
                if (GlobeApplication.getGlobe().isReSort()
                        && GlobeApplication.getGlobe().isUdIsDefault()) {
                    selectGestureDetector.onTouchEvent(event);
                    return MotionEvent.ACTION_MOVE == event.getAction();
                } else {
                    return selectGestureDetector.onTouchEvent(event);
                }

            }
        });

        // Tracks the page number during scrolling and refreshes the page labels only when it
        // changes.
        this.setOnScrollListener(new OnScrollListener() {

            // Row the page number is computed from on this scroll event.
            int scrollSelection = -1;

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // After a vertical fling, selection follows the first visible row; otherwise the
            // stored selection is used. The page is the ceiling of (row + 1) / page size while a
            // full page still fits before number, else the last page. Example, page size 5 and
            // number 20: row 9 gives 10 % 5 = 0, so page 2; row 10 gives 11 / 5 + 1 = 3; row 15
            // fails 21 <= 20, so the last page.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                if (status) {
                    scrollSelection = firstVisibleItem;
                    selection = firstVisibleItem;
                } else {
                    scrollSelection = selection;

                }
                if (scrollSelection + 1 + se.getPageSize() <= number) {
                    currentPage = (scrollSelection + 1) % se.getPageSize() == 0 ? (scrollSelection + 1) < se
                            .getPageSize() ? 1 : (scrollSelection + 1)
                            / se.getPageSize()
                            : ((scrollSelection + 1) / se.getPageSize()) + 1;
                } else {
                    currentPage = pages;// 最后一页
                }
                // previousPage starts at -1, so the first scroll callback always writes the
                // labels.
                if (previousPage != currentPage) {
                    // The parent is cast to RelativeLayout, so the list must sit in one; with no
                    // parent yet the labels are left alone and previousPage keeps its old value.
                    if ((RelativeLayout) listview.getParent() == null) {
                        return;
                    }
                    setPageText();
                    previousPage = currentPage;
                }
            }
        });

        // 滚动条样式
        setScrollBarStyle(0);

        // 设置每项的事件 选项列表的点击事件
        setOnGroupClickListener(new OnGroupClickListener() {

            // Placeholders sit at the end of the option list: with 10 options and 2 placeholders,
            // taps on groups 8 and 9 return false at once and leave currentOption unchanged. Most
            // paths return false, so the list still expands or collapses the group; only the first
            // tap on currentOption after focus arrives is consumed.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // 判断显示的项不是占位用的项
                if (groupPosition > se.getOptionList().size() - 1 - se.getPlaceholderNum()) {
                    return false;
                }
                // 判断所点击的项如果是上一次获得焦点的项，则啥也不做
                if (isGetFocus && currentOption == groupPosition) {
                    // Consumed once, so a later tap on the same row toggles it normally.
                    isGetFocus = false;
                    return true;
                }
                // With member 0 the mark and highlight follow the selection, as they do for keys.
                if (se.getMember() == 0 && currentOption != groupPosition) {
                    // Called before currentOption changes, because changeSelectionOption unmarks
                    // whatever currentOption still points at.
                    changeSelectionOption(groupPosition);
                }
                // With a member other than 0 only the index changes; nothing is marked or
                // recoloured.
                currentOption = groupPosition;

                return false;
            }
        });

        // 获得焦点
        setOnFocusChangeListener(new OnFocusChangeListener() {
            // With member 0, gaining focus sets the current option's ENTBUTTON to true, or keeps
            // an existing non-null value, except for type 2, then swaps its colours; losing focus
            // clears ENTBUTTON and swaps them back. Other members expand the current group on
            // focus and collapse it on loss. changeColor toggles, so gains and losses must
            // alternate for the colours to end where they began.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // groupList.get(currentOption) throws unless a group builder has run and
                // currentOption is a valid index.
                if (hasFocus) {
                    if (se.getMember() == 0) {
                        if (se.getType() != 2) {
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> map = groupList
                                    .get(currentOption);
                            Object isenter = map.get("ENTBUTTON") == null ? true
                                    : map.get("ENTBUTTON");
                            // Remove then put leaves the same mapping as a single put: the old
                            // non-null marker or true.
                            map.remove("ENTBUTTON");
                            map.put("ENTBUTTON", isenter);
                        }

                        changeColor(getM_adapter(), currentOption);
                    } else {
                        if (!isGroupExpanded(currentOption)) {
                            expandGroup(currentOption);
                        }
                    }
                    isGetFocus = true;
                } else {
                    // The mark is dropped by storing null, which getGroupList1 also uses for
                    // unmarked rows.
                    if (se.getMember() == 0) {
                        if (se.getType() != 2) {
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> map = groupList
                                    .get(currentOption);
                            Object isenter = map.get("ENTBUTTON") == null ? true
                                    : map.get("ENTBUTTON");
                            map.remove("ENTBUTTON");
                            map.put("ENTBUTTON", null);
                        }
                        changeColor(getM_adapter(), currentOption);// 上一次的line颜色修改
                                                                   // 改为正常颜色
                    } else {
                        if (isGroupExpanded(currentOption)) {
                            collapseGroup(currentOption);
                        }
                    }
                    isGetFocus = false;
                }
            }
        });
    }

    /**
     * 默认项处理
     */
    private void dealwithDefault() {
        // sDefault is decoded with the entity's charset. Text without '#' selects the first option
        // whose own value, or any of its values, equals it, falling back to 1; '#n' selects option
        // n when n is between 1 and number. Example with number 5: '#3' gives 3, '#0' or '#x'
        // gives 1, and '#9' leaves the default as it was.
        byte[] sDefault = se.getsDefault();
        String defaultStr;
        try {
            // No default bytes: the first option.
            if (sDefault == null || "".equals(sDefault)) {
                defaultSelect = 1;
                se.setDefaultSelect(1);
                return;
            }
            defaultStr = new String(sDefault, se.getCode());
            // An empty decoded text leaves defaultSelect and the entity untouched.
            if ("".equals(defaultStr)) {
                return;
            }
            // 按选项值查找默认项
            if (!defaultStr.startsWith("#")) {
                LinkedList<OptionEntity> optionList = se.getOptionList();
                if (optionList != null) {
                    for (int ii = 0; ii < optionList.size(); ii++) {
                        OptionEntity opt = optionList.get(ii);
                        // The option's own value is checked before its values, and either match
                        // gives that option's 1-based index, so matching a value of the second
                        // option gives 2.
                        if (defaultStr.equals(opt.getValue())) {
                            defaultSelect = ii + 1;
                            se.setDefaultSelect(defaultSelect);
                            return;
                        }
                        LinkedList<OptionValueEntity> optionValueList = opt
                                .getOptionValueList();
                        for (int jj = 0; jj < optionValueList.size(); jj++) {
                            if (defaultStr.equals(optionValueList.get(jj)
                                    .getValue())) {
                                defaultSelect = ii + 1;
                                se.setDefaultSelect(defaultSelect);
                                return;
                            }
                        }
                    }
                    // No match anywhere: the first option.
                    defaultSelect = 1;
                    se.setDefaultSelect(1);
                }
                // With a null option list nothing is set and the field keeps its current value.
                return;
            }
        } catch (UnsupportedEncodingException e) {
            // A charset the platform lacks is logged and the current default is kept.
            Log.e("e", e.getLocalizedMessage());
            return;
        }
        // "#n" 形式：按序号指定默认项
        int index = 1;
        try {
            // Only the text after the first '#' is parsed; any parse failure leaves index at 1.
            index = Integer.parseInt(defaultStr.substring(defaultStr
                    .indexOf("#") + 1));
        } catch (Exception e) {
        }
        int select = 1;
        // Zero or negative numbers fall back to 1.
        if (index > 0) {
            select = index;
        }
        // A number above number is ignored, leaving defaultSelect as it was.
        if (select <= number) {
            defaultSelect = select;
            se.setDefaultSelect(select);
        }
    }

    /**
     * 更新页码显示
     */
    public void setPageText() {
        // Every page label registered on the activity gets the same current/pages text, each
        // formatted by the code from its own getTe() value; null entries are skipped.
        for (int ii = 0; ii < ((ActivityDataMethodImpl) context).selectPagesList
                .size(); ii++) {
            Text text = ((ActivityDataMethodImpl) context).selectPagesList
                    .get(ii);
            if (text != null) {
                text.setText(getPagesText(text.getTe().getValue()));
            }
        }
    }

    /**
     * 页码文字，"2"为补零，"3"为补空格
     */
    public String getPagesText(String format) {
        // A single page forces currentPage to 1 as a side effect. The width is the digit count of
        // pages: with 12 pages and page 3, format '2' gives '03/12', '3' gives ' 3/12' and any
        // other code gives '3/12'.
        if (pages == 1) {
            currentPage = 1;
        }
        if (format.equals("2")) {
            return String.format("%0" + ("" + pages).length() + "d",
                    currentPage) + "/" + pages;
        }
        if (format.equals("3")) {
            return String.format("%" + ("" + pages).length() + "d",
                    currentPage) + "/" + pages;
        }
        return currentPage + "/" + pages;
    }

    /**
     * Check select Property
     * */
    public boolean validator() {

        // Passes exactly when validatorNumber does.
        if (validatorNumber()) {
            return true;
        }
        return false;
    }

    /*
     * check select Member
     */
    public boolean validatorMember() {

        // Accepts member values 1 to 10 and writes the same value back as a byte; 0 and anything
        // outside that range fail. Example: 0 gives false, 4 gives true.
        boolean MemberFlag = true;
        int member = se.getMember();
        if (member >= 1 && member <= 10) {
            se.setMember((byte) member);
            MemberFlag = true;
        } else {
            MemberFlag = false;
        }
        return MemberFlag;
    }

    /**
     * Check select number,number==options count
     * */
    private boolean validatorNumber() {
        // Counts the rows the options need and compares that with number. With member 0 each
        // option with values adds its value count minus one, because the option and its first
        // value share a row. Example with member 0 and value counts 3, 0, 1: 3 options plus 2
        // gives 5, which passes when number is 5 and no more than StaticValues.OPTION_LIMIT.
        int options = se.getOptionList().size();
        int number = se.getNumber();
        /**
         * Check if contains One-Dimensional-Select
         * */
        if (se.getMember() == 0) {
            for (OptionEntity optionEntity : se.getOptionList()) {
                LinkedList<OptionValueEntity> valueList = optionEntity
                        .getOptionValueList();
                if (valueList == null || valueList.size() == 0) {
                    continue;
                }
                // An option with one value adds nothing; one with four values adds three.
                options += valueList.size() - 1;
            }
        }

        if (number == options && number <= StaticValues.OPTION_LIMIT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param currentPageItem
     *            选中的item在当前页的位置
     */
    private void upDownSelectItems(int currentPageItem) {
        // 当前页的第一个选项的索引
        int pageFirstOption = (currentOption - this.currentPageItem) + 1;
        // 当前页的最后一个选项的索引
        int pageLastOption = (pageFirstOption + se.getPageSize()) - 1;

        // The first and last options of the page are first estimated from the stored row. Member 0
        // replaces them with the options under the first and last visible rows; other members
        // shrink the last by the current option's values beyond one.
        int visibility = se.getPageSize();
        if (se.getMember() == 0) {
            pageFirstOption = getOptionPosition(getFirstVisiblePosition(), true);

            pageLastOption = getOptionPosition(getFirstVisiblePosition()
                    + visibility - 1, true);
        } else {
            // Example: first option 4, page size 5 and a current option with 3 values give 4 + 5 -
            // 1 - 3 + 1 = 6.
            pageLastOption = (pageFirstOption + se.getPageSize() - 1)
                    - se.getOptionList().get(currentOption).getOptionValueList()
                            .size() + 1;

        }
        // Number of options on the page: options 4 to 6 give 3.
        int lastRowIndex = pageLastOption - pageFirstOption + 1;

        // onKeyDown passes the stored row plus or minus one, so a larger row means Down and a
        // smaller one Up.
        if (this.currentPageItem < currentPageItem) {
            // 按下键
            if (!globe.isUdIsDefault()) {
                // Non-looping up/down mode.
                if (se.getMember() == 0) {

                    // The next option is marked and recoloured before currentOption moves, because
                    // changeSelectionOption unmarks the old currentOption.
                    changeSelectionOption(currentOption + 1);
                    currentOption = currentOption + 1;
                    // On reaching the page's last option, the list scrolls so the rows ending with
                    // it fill the page: walk back summing value counts until they reach the page
                    // size, and start inside the option where they do. Example, page size 5 and
                    // options 6 and 5 holding 2 and 4 values: option 6 gives 2, option 5 gives 6,
                    // so group 5 with start 1.
                    if (currentOption >= pageLastOption) {
                        int valueSize = 0;
                        // 此处，当currentOption select在当前page最后一项的时候，并且是多列
                        // 我们需要知道它的结尾选项
                        int tempCurrentOption = currentOption;
                        int start = 0; // 初始位置
                        for (int i = tempCurrentOption; i >= 0; i--) {
                            valueSize += se.getOptionList().get(i)
                                    .getOptionValueList().size();
                            if (valueSize >= se.getPageSize()) {
                                // 从这里开始填充
                                tempCurrentOption = i;
                                start = valueSize - se.getPageSize();
                                break;
                            }
                        }

                        // setSelectedChild takes start - 1 as the child, so start 1 puts the
                        // group's first child at the top; the false argument leaves the group's
                        // expansion as it is.
                        listview.setSelectedChild(tempCurrentOption, start - 1,
                                false);
                    }

                } else {
                    // Other members expand the next group first, then scroll so its children fit
                    // on the page.
                    if (!isGroupExpanded(currentOption + 1)) {
                        expandGroup(currentOption + 1);
                    }
                    currentOption = currentOption + 1;
                    if (currentPageItem <= lastRowIndex) {
                        this.currentPageItem = currentPageItem;
                    }

                    int move = 0;

                    // How far the option's values run past the rows left on the page. Example: 4
                    // values, page size 5, row 3 gives 4 - 5 + 3 - 1 = 1, so the top moves one
                    // option down, at most page size minus one.
                    int optionLeft = se.getOptionList().get(currentOption)
                            .getOptionValueList().size()
                            - se.getPageSize()
                            + this.currentPageItem - 1;

                    move = optionLeft >= 0 ? optionLeft : 0;
                    // Past the page's last option the top starts one option further on.
                    if (currentPageItem <= lastRowIndex) {
                        listview.setSelectedGroup(pageFirstOption
                                + Math.min(move, se.getPageSize() - 1));
                    } else {
                        listview.setSelectedGroup(pageFirstOption + 1
                                + Math.min(move, se.getPageSize() - 1));
                    }

                }
            } else {
                // 在UD循环时
                if (se.getMember() == 0) {
                    // Down stops on the last page when currentOption equals the option count minus
                    // the placeholders.
                    if (getCurrentPage() == pages
                            && currentOption == se.getOptionList().size()
                                    - se.getPlaceholderNum()) {
                        return;
                    }
                    // Past the last visible option: move to the next option and show the page
                    // holding it from its first option, since getCurrentPage reads the new
                    // currentOption.
                    if (currentOption >= pageLastOption) {

                        changeSelectionOption(currentOption + 1);
                        currentOption = currentOption + 1;

                        listview.setSelectedGroup(pageIndex
                                .get(getCurrentPage() - 1));

                    } else {

                        changeSelectionOption(currentOption + 1);
                        currentOption = currentOption + 1;

                        // Landing on the page's last option uses the same back-walk as above, but
                        // stops at the page's first option, which is also the fallback group when
                        // the page's rows never reach the page size.
                        if (currentOption == pageLastOption) {

                            int valueSize = 0;
                            // 此处，当currentOption select在当前page最后一项的时候，并且是多列
                            // 我们需要知道它的结尾选项
                            int tempCurrentOption = pageIndex
                                    .get(getCurrentPage() - 1);
                            int start = 0; // 初始位置
                            for (int i = pageLastOption; i >= pageIndex
                                    .get(getCurrentPage() - 1); i--) {

                                valueSize = se.getOptionList().get(i)
                                        .getOptionValueList().size()
                                        + valueSize;
                                if (valueSize >= se.getPageSize()) {
                                    // 从这里开始填充
                                    tempCurrentOption = i;
                                    start = valueSize - se.getPageSize();
                                    break;
                                }
                            }

                            listview.setSelectedChild(tempCurrentOption,
                                    start - 1, false);
                        } else {

                            // Anywhere else on the page, the page's first option stays at the top.
                            listview.setSelectedGroup(pageIndex
                                    .get(getCurrentPage() - 1));
                        }
                    }
                } else {
                    // For members other than 0 pages are fixed blocks of page size options,
                    // matching pageIndex, which then opens a page every page size options. The
                    // block's last slot moves to the next block's first option at row 1; for
                    // example with page size 4, option 3 goes to option 4 at the top.
                    if (currentOption % se.getPageSize() == se.getPageSize() - 1) {
                        this.currentPageItem = 1;
                        if (!isGroupExpanded(currentOption + 1)) {
                            expandGroup(currentOption + 1);
                        }
                        currentOption = currentOption + 1;
                        listview.setSelectedGroup(currentOption);

                    } else {
                        // Inside a block the row is option % page size + 1, the block start is the
                        // option rounded down to a multiple of the page size, and the top moves
                        // down by how far the option's values overflow the rows below it, but
                        // never past the option itself.
                        currentOption = currentOption + 1;
                        this.currentPageItem = currentOption % se.getPageSize()
                                + 1;

                        // Block start by integer division: option 6 with page size 4 gives 4.
                        int pageSelectFirstOption = (currentOption / se
                                .getPageSize())
                                * se.getPageSize();
                        if (!isGroupExpanded(currentOption)) {
                            expandGroup(currentOption);
                        }
                        int move = 0;

                        int optionLeft = se.getOptionList().get(currentOption)
                                .getOptionValueList().size()
                                - 1
                                - se.getPageSize()
                                + this.currentPageItem;

                        move = optionLeft >= 0 ? optionLeft : 0;

                        // Example: page size 4 and option 6 with 5 values give row 3 and overflow
                        // 5 - 1 - 4 + 3 = 3; 4 + 3 = 7 is past option 6, so option 6 goes to the
                        // top.
                        move = (pageSelectFirstOption + move) > currentOption ? currentOption
                                : (pageSelectFirstOption + move);

                        listview.setSelectedGroup(Math.max(move, 0));
                    }
                }
            }

        } else if (this.currentPageItem > currentPageItem) {
            // 按上键
            if (!globe.isUdIsDefault()) {
                // Non-looping Up with member 0. A row below 1 means Up was pressed on the page's
                // first row, so the new option goes to the top.
                if (se.getMember() == 0) {
                    if (currentPageItem < 1) {
                        changeSelectionOption(currentOption - 1);
                        currentOption = currentOption - 1;
                        listview.setSelectedGroup(currentOption);
                    } else {
                        changeSelectionOption(currentOption - 1);
                        currentOption = currentOption - 1;
                        // Otherwise the list scrolls only when the new option is at or before the
                        // option under the first visible row.
                        if (currentOption <= pageFirstOption) {
                            listview.setSelectedGroup(currentOption);
                        }
                    }
                } else {
                    // Other members expand the previous group before moving, then place it as in
                    // the Down case.
                    if (currentPageItem < 1) {
                        if (!isGroupExpanded(currentOption - 1)) {
                            expandGroup(currentOption - 1);
                        }
                        currentOption = currentOption - 1;
                        listview.setSelectedGroup(currentOption);
                    } else {
                        this.currentPageItem = currentPageItem;
                        if (!isGroupExpanded(currentOption - 1)) {
                            expandGroup(currentOption - 1);
                        }
                        currentOption = currentOption - 1;

                        // The same overflow rule as Down, measured from the unchanged first option
                        // of the page.
                        int optionLeft = se.getOptionList().get(currentOption)
                                .getOptionValueList().size()
                                - se.getPageSize()
                                + this.currentPageItem - 1;
                        int move = optionLeft >= 0 ? optionLeft : 0;

                        listview.setSelectedGroup((pageFirstOption + move));
                    }
                }
            } else {
                // 在UD循环时
                if (se.getMember() == 0) {
                    // In looping mode with member 0, Up at the first option of page 1 does
                    // nothing.
                    currentPage = getCurrentPage();
                    if ((currentPage == 1)
                            && (currentOption == pageIndex.get(0))) {
                        return;
                    } else {
                        // At a page's first option, Up moves to the previous page's last option
                        // and scrolls so the rows ending with it fill the page. currentPage is at
                        // least 2 here, so index currentPage - 2 exists.
                        if (currentOption == pageIndex
                                .get(getCurrentPage() - 1)) {

                            changeSelectionOption(currentOption - 1);
                            currentOption = currentOption - 1;
                            int valueSize = 0;
                            // The back-walk stops at the previous page's start, which is also the
                            // fallback group.
                            int tempCurrentOption = pageIndex
                                    .get((currentPage - 1) - 1);
                            int start = 0;
                            for (int i = currentOption; i >= pageIndex
                                    .get((currentPage - 1) - 1); i--) {
                                valueSize = se.getOptionList().get(i)
                                        .getOptionValueList().size() + valueSize;
                                if (valueSize >= se.getPageSize()) {
                                    tempCurrentOption = i;
                                    start = valueSize - se.getPageSize();
                                    break;
                                }
                            }
                            listview.setSelectedChild(tempCurrentOption,
                                    start - 1, false);
                        } else {
                            changeSelectionOption(currentOption - 1);
                            currentOption = currentOption - 1;
                            listview.setSelectedGroup(pageIndex
                                    .get(getCurrentPage() - 1));
                        }
                    }
                } else {
                    // Other members: at a block's first option Up moves to the previous block's
                    // last option, for example option 4 to option 3 at row 4 with page size 4; on
                    // the first block nothing happens.
                    if ((currentOption % se.getPageSize()) == 0) {
                        // pageFirstOption is currentOption minus the stored row plus one, so it is
                        // 0 only on the first block.
                        if (pageFirstOption != 0) {
                            currentOption = currentOption - 1;
                            this.currentPageItem = currentOption
                                    % se.getPageSize() + 1;
                            if (!isGroupExpanded(currentOption)) {
                                expandGroup(currentOption);
                            }
                            int pageSelectFirstOption = (currentOption / se
                                    .getPageSize()) * se.getPageSize();

                            int optionLeft = se.getOptionList()
                                    .get(currentOption).getOptionValueList()
                                    .size()
                                    - se.getPageSize()
                                    + this.currentPageItem - 1;
                            int move = optionLeft >= 0 ? optionLeft : 0;
                            move = (pageSelectFirstOption + move) > currentOption ? currentOption
                                    : (pageSelectFirstOption + move);
                            listview.setSelectedGroup(Math.max(0, move));
                        }
                    } else {
                        // Inside a block: the same row, block start and overflow rule as the
                        // looping Down case.
                        currentOption = currentOption - 1;
                        this.currentPageItem = currentOption % se.getPageSize()
                                + 1;
                        int pageSelectFirstOption = (currentOption / se
                                .getPageSize())
                                * se.getPageSize();
                        if (!isGroupExpanded(currentOption)) {
                            expandGroup(currentOption);
                        }
                        int move = 0;

                        int optionLeft = se.getOptionList().get(currentOption)
                                .getOptionValueList().size()
                                - 1
                                - se.getPageSize()
                                + this.currentPageItem;
                        move = optionLeft >= 0 ? optionLeft : 0;
                        move = (pageSelectFirstOption + move) > currentOption ? currentOption
                                : (pageSelectFirstOption + move);
                        listview.setSelectedGroup(Math.max(move, 0));
                    }
                }
            }
        }
        // Paths that did not return early end by recomputing the page from the final currentOption
        // and refreshing the labels.
        currentPage = getCurrentPage();
        setPageText();

    }

    /**
     * 获取当前页码
     * */
    private int getCurrentPage() {
        // Returns how many page starts are not above currentOption: the first start above it sits
        // at index i, and i is then the 1-based page. Example, pageIndex [0,3,6]: option 4 gives i
        // = 2, page 2; option 7 finds no start above, so page 3.
        for (int i = 0; i < pageIndex.size(); i++) {
            if (currentOption < pageIndex.get(i)) {
                return i + 1 - 1;
            }
        }
        return pageIndex.size();
    }

    /**
     * 切换选项
     */
    private void numberSelectItems(int num) {

        // Types 3 and 6 ignore digit keys.
        if (se.getType() == 3 || se.getType() == 6) {
            return;
        }
        // num is a 1-based row on the visible page; the 0 key sends 10.
        int firstVisiblePosition = getFirstVisiblePosition();
        int firstVisibleOption = 0;
        int lastVisibleOption = 0;
        int lastVisiblePosition = this.getLastVisiblePosition();
        // With member 0, visible positions count child rows and are mapped to options with
        // getOptionPosition. Outside re-sort looping mode num - 1 is compared with absolute option
        // indexes, so digit n selects option n - 1 only while it is visible.
        if (se.getMember() == 0) {

            firstVisibleOption = getOptionPosition(firstVisiblePosition, true);

            lastVisibleOption = getOptionPosition(lastVisiblePosition, true);
            currentPage = getCurrentPage();

            // In re-sort looping mode both bounds and num are relative to the current page's
            // start. Example, pageIndex [0,4] on page 2 with options 4 to 7 visible: bounds 0 to
            // 3, and key 2 selects option 5.
            if (GlobeApplication.getGlobe().isReSort()
                    && GlobeApplication.getGlobe().isUdIsDefault()) {
                firstVisibleOption = firstVisibleOption
                        - pageIndex.get(currentPage - 1);
            }
            // 当前页内最后一个可见选项的序号
            int lastVisibleRow = lastVisibleOption;
            if (GlobeApplication.getGlobe().isReSort()
                    && GlobeApplication.getGlobe().isUdIsDefault()) {
                lastVisibleRow = lastVisibleOption
                        - pageIndex.get(currentPage - 1);
            }
            // A digit outside the visible options does nothing.
            if (num - 1 >= firstVisibleOption && num - 1 <= lastVisibleRow) {
                int tempPosition = num - 1;
                if (GlobeApplication.getGlobe().isReSort()
                        && GlobeApplication.getGlobe().isUdIsDefault()) {
                    tempPosition = tempPosition + pageIndex.get(currentPage - 1);
                }
                // 如果当前选中的是占位铺。就不做任何处理
                if (se.getOptionList().get(tempPosition).isPlaceHolder()) {
                    return;
                }

                // Only a different option is re-marked, because changeSelectionOption on the
                // current one would clear its mark; currentOption moves afterwards.
                if (currentOption != tempPosition) {
                    changeSelectionOption(tempPosition);
                }
                currentOption = tempPosition;

                if (num - 1 == lastVisibleRow) {// 判断是否最后一排

                    // Choosing the last visible row scrolls with the same back-walk as Down, from
                    // the last visible option back to the page's start.
                    int valueSize = 0;
                    // 此处，当currentOption select在当前page最后一项的时候，并且是多列
                    // 我们需要知道它的结尾选项
                    int tempCurrentOption = pageIndex.get(currentPage - 1);
                    int start = 0; // 初始位置
                    for (int i = lastVisibleOption; i >= pageIndex
                            .get(currentPage - 1); i--) {
                        valueSize = valueSize + se.getOptionList().get(i)
                                .getOptionValueList().size();

                        if (valueSize >= se.getPageSize()) {
                            // 从这里开始填充
                            tempCurrentOption = i;
                            start = valueSize - se.getPageSize();
                            break;
                        }
                    }

                    listview.setSelectedChild(tempCurrentOption, start - 1,
                            false);

                } else {

                    // Any other row keeps the page's first option at the top.
                    listview.setSelectedGroup(pageIndex.get(currentPage - 1));
                }

                // Logs the digit together with the chosen option's value.
                Logout.writeSelectLog(Logout.SELECT_STATE_SE_NUMBER, num + "", se.getOptionList()
                        .get(currentOption).getValue());
                // Types 2 and 5 send the chosen option's URL at once, unless the application's
                // shared clickTime shows a send less than 200 ms ago; clickTime is updated before
                // the request is built.
                if (se.getType() == 2 || se.getType() == 5) {

                    GlobeApplication globe = (GlobeApplication) ((ActivityDataMethodImpl) context)
                            .getApplication();
                    long beforeTime = globe.clickTime;
                    long nowTime = System.currentTimeMillis();
                    // 200 这个值可以根据自己的需要来更改，这样才能在时间范围内判断是否为无效操作
                    if (beforeTime != 0 && nowTime - beforeTime < 200) {
                        return;
                    }
                    ((GlobeApplication) ((ActivityDataMethodImpl) context)
                            .getApplication()).clickTime = System
                            .currentTimeMillis();
                    // 发送url
                    String url = se.getOptionList().get(currentOption).getUrl();
                    String param = ((ActivityDataMethodImpl) context)
                            .getParamsRequest(url, 2, false);
                    // A null request parameter means nothing is sent, though clickTime has already
                    // been updated.
                    if (param != null) {
                        SocketClient.getInstall().setRequestParam(param, false);
                        ((ActivityDataMethodImpl) context).assignGetData(false,
                                null, "normal");
                    }
                }
            }
        } else {
            // Other members count visible positions by group. The last visible option is the last
            // visible position less the current option's values plus one.
            firstVisibleOption = firstVisiblePosition;
            // Example: last visible position 9 with a current option of 3 values gives 9 - 3 + 1 =
            // 7.
            lastVisibleOption = (lastVisiblePosition - se.getOptionList()
                    .get(currentOption).getOptionValueList().size()) + 1;
            if (GlobeApplication.getGlobe().isReSort()
                    && GlobeApplication.getGlobe().isUdIsDefault()) {
                firstVisibleOption = firstVisiblePosition % se.getPageSize();
            }
            if (GlobeApplication.getGlobe().isReSort()
                    && GlobeApplication.getGlobe().isUdIsDefault()) {
                lastVisibleOption = lastVisibleOption % se.getPageSize();
            }
            // In re-sort looping mode the bounds are offsets within a block of page size options,
            // and the chosen option is num - 1 plus the block start. Example, page size 5, first
            // visible position 10, key 3: 2 + 10 = 12.
            if (num - 1 >= firstVisibleOption && num - 1 <= lastVisibleOption) {
                int cuOp = currentOption;
                currentOption = num - 1;
                if (GlobeApplication.getGlobe().isReSort()
                        && GlobeApplication.getGlobe().isUdIsDefault()) {
                    currentOption = currentOption
                            + (firstVisiblePosition / se.getPageSize())
                            * se.getPageSize();
                }
                // A placeholder restores the previous option and stops.
                if (se.getOptionList().get(currentOption).isPlaceHolder()) {
                    currentOption = cuOp;
                    return;
                }
                // Only a collapsed group is expanded and scrolled; an expanded one stays put,
                // though currentOption has still changed. No marking or recolouring happens for
                // these members.
                if (!isGroupExpanded(currentOption)) {
                    expandGroup(currentOption);
                    currentPageItem = (currentOption) % se.getPageSize() + 1;

                    int pageSelectFirstOption = (currentOption / se
                            .getPageSize()) * se.getPageSize();

                    int optionLeft = se.getOptionList().get(currentOption)
                            .getOptionValueList().size()
                            - 1
                            - se.getPageSize()
                            + currentPageItem;
                    int move = optionLeft >= 0 ? optionLeft : 0;

                    move = (pageSelectFirstOption + move) > currentOption ? currentOption
                            : (pageSelectFirstOption + move);
                    listview.setSelectedGroup(Math.max(move, 0));
                }

                Logout.writeSelectLog(Logout.SELECT_STATE_SE_NUMBER, num + "", se.getOptionList()
                        .get(currentOption).getValue());
                // The same send as the member 0 branch, with a 1000 ms window instead of 200.
                if (se.getType() == 2 || se.getType() == 5) {

                    GlobeApplication globe = (GlobeApplication) ((ActivityDataMethodImpl) context)
                            .getApplication();
                    long beforeTime = globe.clickTime;
                    long nowTime = System.currentTimeMillis();
                    // 1000 这个值可以根据自己的需要来更改，这样才能在时间范围内判断是否为无效操作
                    if (beforeTime != 0 && nowTime - beforeTime < 1000) {
                        return;
                    }
                    ((GlobeApplication) ((ActivityDataMethodImpl) context)
                            .getApplication()).clickTime = System
                            .currentTimeMillis();
                    // 发送url
                    String url = se.getOptionList().get(currentOption).getUrl();
                    String param = ((ActivityDataMethodImpl) context)
                            .getParamsRequest(url, 2, false);
                    if (param != null) {
                        SocketClient.getInstall().setRequestParam(param, false);
                        ((ActivityDataMethodImpl) context).assignGetData(false,
                                null, "normal");
                    }
                }
            }
        }
    }

    /**
     * Moves the mark from currentOption to num, so callers must call it before changing
     * currentOption. Except for type 2, num's ENTBUTTON becomes true, or keeps a non-null value,
     * and currentOption's is cleared; both rows then have their colours swapped. If num equals
     * currentOption the mark is cleared and the two swaps cancel, which is why callers check for a
     * different option first.
     */
    private void changeSelectionOption(int num) {
        if (se.getType() != 2) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = groupList
                    .get(num);
            Object isenter = map.get("ENTBUTTON") == null ? true : map
                    .get("ENTBUTTON");
            // Remove then put stores the same value a single put would.
            groupList.get(num).remove("ENTBUTTON");
            groupList.get(num).put("ENTBUTTON", isenter);
            // A negative currentOption skips unmarking, but the colour swap below still uses it as
            // an index.
            if (currentOption >= 0) {
                HashMap<String, Object> iter = groupList.get(currentOption);
                groupList.get(currentOption).remove("ENTBUTTON");
                groupList.get(currentOption).put("ENTBUTTON", null);
            }
        }
        // The old row is swapped first, so it returns to its normal colours before the new one is
        // highlighted.
        changeColor(m_adapter, currentOption);// 上一次的line颜色修改 改为正常颜色
        changeColor(m_adapter, num);
    }

    /**
     * Maps a child-level row to its option by accumulating value counts, walking forward when
     * isMember is true and from the last option otherwise. Example, counts 2, 3, 1 forward: rows 0
     * and 1 give option 0, rows 2 to 4 give option 1, row 5 gives option 2.
     */
    private int getOptionPosition(int continous, boolean isMember) {
        if (isMember) {
            int temp = 0;
            for (int i = 0; i < se.getOptionList().size(); i++) {

                for (int j = 0; j < se.getOptionList().get(i)
                        .getOptionValueList().size(); j++) {
                    temp++;
                }

                if (continous < temp) {
                    return i;
                }
            }
        } else {
            // The backward walk counts from the end: with counts 2, 3, 1, row 0 gives option 2.
            int temp = 0;
            for (int i = se.getOptionList().size() - 1; i >= 0; i--) {
                for (int j = 0; j < se.getOptionList().get(i)
                        .getOptionValueList().size(); j++) {
                    temp++;
                }
                if (continous < temp) {
                    return i;
                }
            }
        }
        // A row past every value, or an empty value list everywhere, gives the last option;
        // options without values add no rows and are found only through this fallback.
        return se.getOptionList().size() - 1;
    }

    /**
     * Last page the scroll listener wrote; -1 forces the first write.
     */
    int previousPage = -1;

    LinkedList<HashMap<String, Object>> currentGroupList;

    LinkedList<LinkedList<Object>> currentChildList;

    /**
     * Row count from the entity, read once in the constructor. It bounds '#n' defaults and the
     * scroll listener's full-page test.
     */
    private int number;

    /**
     * @return the se
     */
    public SelectEntity getSe() {
        return se;
    }

    /**
     * @param se
     *            the se to set
     */
    public void setSe(SelectEntity se) {
        this.se = se;
    }

    /**
     * @return the selectId
     */
    public String getSelectId() {
        return selectId;
    }

    /**
     * @param selectId
     *            the selectId to set
     */
    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }

    private String selectId;

    /**
     * A zero x is reported as 1; any other value is returned unchanged.
     */
    @Override
    public int getXcorrd() {
        return (se.getX() == 0 ? 1 : (int) se.getX());
    }

    /**
     * A zero y is reported as 1; any other value is returned unchanged.
     */
    @Override
    public int getYcorrd() {
        return (se.getY() == 0 ? 1 : (int) se.getY());

    }

    /**
     * Set by Enter key-down and cleared by the matching key-up, so an Enter release without a
     * press seen here sends nothing.
     */
    private boolean isEntKeyDown;

    public int getDefaultSelect() {
        return defaultSelect;
    }

    public void setDefaultSelect(int defaultSelect) {
        this.defaultSelect = defaultSelect;
    }

    /**
     * Turns horizontal flings into page turns and records whether the last fling was vertical.
     * Flings longer than 40 px at more than 40 px/s count: a leftward swipe shows the next page
     * and a rightward one the previous.
     */
    GestureDetector selectGestureDetector = new GestureDetector(
            new GestureDetector.OnGestureListener() {
                private static final int SWIPE_MIN_DISTANCE = 40;
                private static final int SWIPE_THRESHOLD_VELOCITY = 40;

                @Override
                public boolean onDown(MotionEvent arg0) {
                    return false;
                }

                // A null start or end event, possible on some gestures, is ignored. Equal
                // horizontal and vertical distances count as horizontal; a horizontal fling below
                // the limits clears status without turning the page.
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                        float velocityX, float velocityY) {
                    if (e1 == null || e2 == null)
                        return false;
                    if (Math.abs(e1.getX() - e2.getX()) >= Math.abs(e1
                            .getY() - e2.getY())) {
                        status = false;

                        if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            // Fling left
                            rightPage();
                            return true;
                        } else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            // Fling right
                            leftPage();
                            return true;
                        }
                    } else {
                        status = true;
                    }
                    return false;
                }

                // Sends only when the 'touch_type' setting in the 'setting' preferences is '2',
                // with '1' as the default, and after a 1000 ms guard on the shared clickTime. It
                // sends currentOption's URL; the long press itself does not change the option.
                @Override
                public void onLongPress(MotionEvent arg0) {
                    /**
                     * 长按时如果需要就发送
                     * */
                    String type = context.getSharedPreferences("setting",
                            Context.MODE_PRIVATE).getString("touch_type", "1");
                    if (type.equalsIgnoreCase("2")) {
                        GlobeApplication globe = (GlobeApplication) ((ActivityDataMethodImpl) context)
                                .getApplication();
                        long beforeTime = globe.clickTime;
                        long nowTime = System.currentTimeMillis();
                        // 1000
                        // 这个值可以根据自己的需要来更改，这样才能在时间范围内判断是否为无效操作
                        if (beforeTime != 0 && nowTime - beforeTime < 1000) {
                            return;
                        }
                        ((GlobeApplication) ((ActivityDataMethodImpl) context)
                                .getApplication()).clickTime = System
                                .currentTimeMillis();
                        // 发送url
                        String url = se.getOptionList().get(currentOption)
                                .getUrl();
                        String param = ((ActivityDataMethodImpl) context)
                                .getParamsRequest(url, 2, false);

                        if (param != null) {
                            SocketClient.getInstall().setRequestParam(param,
                                    false);
                            ((ActivityDataMethodImpl) context).assignGetData(
                                    false, null, "normal");
                        }

                    }
                }

                // Consumes scrolls unless the last fling was vertical; when the touch listener
                // returns this value, the list does not scroll after a horizontal fling.
                @Override
                public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
                        float arg2, float arg3) {
                    if (status) {
                        return false;
                    }
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent arg0) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent arg0) {
                    return false;
                }
            });

    public SelectAdapter getM_adapter() {
        return m_adapter;
    }

    public void setM_adapter(SelectAdapter m_adapter) {
        this.m_adapter = m_adapter;
    }

    /**
     * Toggles a header's look by swapping its foreground and background, using the select's
     * colours where the header has none, so a second call restores it. For an option-value header
     * the same swap runs on each child, each falling back to the header's resolved colours.
     * Example: a header without colours on a select with background B and foreground F ends with
     * background F and foreground B, both now set on the header.
     */
    public void changeColor(SelectAdapter adapter2, int pos) {
        // An empty groupList leaves everything unchanged and does not notify the adapter.
        if (groupList.size() == 0) {
            return;
        }
        Object objGroup = groupList.get(pos).get("GROUPTEXT");
        if (objGroup instanceof OptionEntity) {
            OptionEntity group = (OptionEntity) objGroup;
            byte[] bgcolor = null;
            if (group.getBgcolor() == null) {
                bgcolor = se.getBgcolor();
            } else {
                bgcolor = group.getBgcolor();
            }
            byte[] fgcolor = null;
            if (group.getFgcolor() == null) {
                fgcolor = se.getFgcolor();
            } else {
                fgcolor = group.getFgcolor();
            }
            // Both colours were resolved before either is written, so the swap does not read back
            // its own change.
            group.setBgcolor(fgcolor);
            group.setFgcolor(bgcolor);
        }
        if (objGroup instanceof OptionValueEntity) {
            OptionValueEntity group = (OptionValueEntity) objGroup;
            byte[] bgcolor = null;
            if (group.getBgcolor() == null) {
                bgcolor = se.getBgcolor();
            } else {
                bgcolor = group.getBgcolor();
            }
            byte[] fgcolor = null;
            if (group.getFgcolor() == null) {
                fgcolor = se.getFgcolor();
            } else {
                fgcolor = group.getFgcolor();
            }
            // childList must have been built by getChildList and be aligned with groupList; a
            // value header's children are recoloured with it.
            LinkedList<Object> oneGroup = childList.get(pos);
            for (int ii = 0; ii < oneGroup.size(); ii++) {
                OptionValueEntity subItem = (OptionValueEntity) oneGroup.get(ii);
                byte[] itemFG = subItem.getFgcolor() == null ? fgcolor
                        : subItem.getFgcolor();
                byte[] itemBG = subItem.getBgcolor() == null ? bgcolor
                        : subItem.getBgcolor();
                subItem.setBgcolor(itemFG);
                subItem.setFgcolor(itemBG);
            }
            group.setBgcolor(fgcolor);
            group.setFgcolor(bgcolor);
        }
        // Only member 0 refreshes the adapter here; other members leave redrawing to the list.
        if (se.getMember() == 0) {
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * With no current activity on the application every key is swallowed; the key flag on that
     * activity is set first. When the cross-key flag is on, arrow keys are swallowed without
     * moving. Each arrow first recomputes the stored row: currentOption's distance from the first
     * visible position, or with member 0 its distance from the option under the first visible row.
     * Enter only records the press; sending happens on key-up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (globe.activity == null) {
            return true;
        }
        globe.activity.isOnKeyDown = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            if (globe.getCrossKey()) {
                return true;
            }
            // Example: first visible position 4, page size 5 and currentOption 6 give row 3.
            if (currentOption >= getFirstVisiblePosition()
                    && currentOption <= getFirstVisiblePosition()
                            + se.getPageSize() - 1) {
                currentPageItem = currentOption - getFirstVisiblePosition() + 1;
            }
            if (se.getMember() == 0) {
                int pageFirstOption = getOptionPosition(
                        getFirstVisiblePosition(), true);

                currentPageItem = currentOption - pageFirstOption + 1;
            }
            // Up on option 0 goes to the activity's onKeyDown instead of moving.
            if (currentOption == 0) {
                return globe.activity.onKeyDown(keyCode, event);
            }
            // Asks for the row above, which upDownSelectItems reads as Up.
            keyDownNumber = currentPageItem - 1;
            upDownSelectItems(this.keyDownNumber);
            return true;

        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (globe.getCrossKey()) {
                return true;
            }
            if (currentOption >= getFirstVisiblePosition()
                    && currentOption <= getFirstVisiblePosition()
                            + se.getPageSize() - 1) {
                currentPageItem = currentOption - getFirstVisiblePosition() + 1;
            }
            if (se.getMember() == 0) {
                int pageFirstOption = getOptionPosition(
                        getFirstVisiblePosition(), true);

                currentPageItem = currentOption - pageFirstOption + 1;
            }
            // Down on the last non-placeholder option goes to the activity: with 10 options and 2
            // placeholders that is option 7.
            if (currentOption == se.getOptionList().size() - 1
                    - se.getPlaceholderNum()) {
                return globe.activity.onKeyDown(keyCode, event);
            }
            // Asks for the row below, which upDownSelectItems reads as Down.
            keyDownNumber = this.currentPageItem + 1;
            upDownSelectItems(this.keyDownNumber);
            return true;

        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (globe.getCrossKey()) {
                return true;
            }
            if (currentOption >= getFirstVisiblePosition()
                    && currentOption <= getFirstVisiblePosition()
                            + se.getPageSize() - 1) {
                currentPageItem = currentOption - getFirstVisiblePosition() + 1;
            }
            if (se.getMember() == 0) {
                int pageFirstOption = getOptionPosition(
                        getFirstVisiblePosition(), true);

                currentPageItem = currentOption - pageFirstOption + 1;
            }
            // Left and right always turn a page, clamping or wrapping by the left/right mode flag.
            leftPage();
            return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (globe.getCrossKey()) {
                return true;
            }
            if (currentOption >= getFirstVisiblePosition()
                    && currentOption <= getFirstVisiblePosition()
                            + se.getPageSize() - 1) {
                currentPageItem = currentOption - getFirstVisiblePosition() + 1;
            }
            if (se.getMember() == 0) {
                int pageFirstOption = getOptionPosition(
                        getFirstVisiblePosition(), true);

                currentPageItem = currentOption - pageFirstOption + 1;
            }
            rightPage();
            return true;
        // Consumed without action until the key comes up.
        case KeyEvent.KEYCODE_ENTER:
            isEntKeyDown = true;
            return true;

        }
        return false;
    }

    /**
     * Time of the previous key-up that was not dropped, shared by all keys; an Enter up within 50
     * ms of it is dropped.
     */
    private long beforeTime = 0;

    /**
     * Enter sends on release, digits pick rows, and any other key returns false so the default
     * handling runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        long nowTime = System.currentTimeMillis();
        if ((nowTime - beforeTime) < 50 && keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        beforeTime = nowTime;
        switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
            // Sends only when this view saw the Enter press; the flag is cleared before the time
            // check, so a dropped release still needs a new press.
            if (isEntKeyDown) {
                isEntKeyDown = false;
                // 距上次点击不足0.2秒的话，无效。

                GlobeApplication globe = (GlobeApplication) ((ActivityDataMethodImpl) context)
                        .getApplication();
                // This local is the application's clickTime, not the field above; a send less than
                // 200 ms after the last one is skipped.
                long beforeTime = globe.clickTime;
                long nowTime1 = System.currentTimeMillis();
                // 200
                // 这个值可以根据自己的需要来更改，这样才能在时间范围内判断是否为无效操作
                if (beforeTime != 0 && nowTime1 - beforeTime < 200) {
                    return true;
                }
                Logout.writeSelectLog(Logout.SELECT_STATE_SE_ENTER, "", se.getOptionList()
                        .get(currentOption).getValue());
                ((GlobeApplication) ((ActivityDataMethodImpl) context)
                        .getApplication()).clickTime = System
                        .currentTimeMillis();
                // 发送url
                String url = se.getOptionList().get(currentOption).getUrl();
                // The choice is logged and clickTime updated before the request is built; a null
                // request parameter sends nothing.
                String param = ((ActivityDataMethodImpl) context)
                        .getParamsRequest(url, 2, false);
                if (param != null) {
                    SocketClient.getInstall().setRequestParam(param, false);
                    ((ActivityDataMethodImpl) context).assignGetData(false,
                            null, "normal");
                }
            }
            return true;

        // Digits 1 to 9 pick the visible row of that number.
        case KeyEvent.KEYCODE_1:
            keyDownNumber = 1;
            numberSelectItems(keyDownNumber);
            break;
        case KeyEvent.KEYCODE_2:
            keyDownNumber = 2;
            numberSelectItems(keyDownNumber);
            break;
        case KeyEvent.KEYCODE_3:
            keyDownNumber = 3;
            numberSelectItems(keyDownNumber);
            break;
        case KeyEvent.KEYCODE_4:
            keyDownNumber = 4;
            numberSelectItems(keyDownNumber);
            break;
        case KeyEvent.KEYCODE_5:
            keyDownNumber = 5;
            numberSelectItems(keyDownNumber);
            break;
        case KeyEvent.KEYCODE_6:
            keyDownNumber = 6;
            numberSelectItems(keyDownNumber);
            break;
        case KeyEvent.KEYCODE_7:
            keyDownNumber = 7;
            numberSelectItems(keyDownNumber);
            break;
        case KeyEvent.KEYCODE_8:
            keyDownNumber = 8;
            numberSelectItems(keyDownNumber);
            break;
        case KeyEvent.KEYCODE_9:
            keyDownNumber = 9;
            numberSelectItems(keyDownNumber);
            break;
        // The 0 key picks row 10.
        case KeyEvent.KEYCODE_0:
            keyDownNumber = 10;
            numberSelectItems(keyDownNumber);
            break;
        // Other keys are left to the default handling.
        default:
            return false;
        }
        return true;
    }

    /**
     * 处理向左键 , 执行翻页
     */
    private void leftPage() {
        // On page 1 it clamps to option 0 when the left/right mode flag is false, and wraps to the
        // last page's start when it is true; elsewhere it moves to the previous page's start.
        // Member 0 re-marks through changeSelectionOption, while other members, or a target that
        // is already current, just expand the group. Example, pageIndex [0,3,6] at option 7: page
        // 3 becomes 2, so option 3.
        currentPage = getCurrentPage();
        if (currentPage == 1) {
            // Non-wrapping left/right mode.
            if (!globe.isLrIsDefault()) {
                if (se.getMember() == 0) {
                    if (currentOption != 0) {
                        changeSelectionOption(0);
                    } else {
                        if (!isGroupExpanded(0)) {
                            expandGroup(0);
                        }
                    }
                } else {
                    if (!isGroupExpanded(0)) {
                        expandGroup(0);
                    }
                }
                currentOption = 0;
                listview.setSelectedGroup(0);
            } else {
                // Wrapping mode: the last entry of pageIndex is the last page's start.
                if (se.getMember() == 0) {
                    if (currentOption != pageIndex.get(pageIndex.size() - 1)) {
                        changeSelectionOption(pageIndex.get(pageIndex.size() - 1));
                    } else {
                        if (!isGroupExpanded(pageIndex.get(pageIndex.size() - 1))) {
                            expandGroup(pageIndex.get(pageIndex.size() - 1));
                        }
                    }
                } else {
                    if (!isGroupExpanded(pageIndex.get(pageIndex.size() - 1))) {
                        expandGroup(pageIndex.get(pageIndex.size() - 1));
                    }
                }
                currentOption = pageIndex.get(pageIndex.size() - 1);
                listview.setSelectedGroup(currentOption);
            }

        } else {
            // The target page's start is index currentPage - 1 after the decrement.
            currentPage = currentPage - 1;
            if (se.getMember() == 0) {
                if (currentOption != pageIndex.get(currentPage - 1)) {
                    changeSelectionOption(pageIndex.get(currentPage - 1));
                } else {
                    if (!isGroupExpanded(pageIndex.get(currentPage - 1))) {
                        expandGroup(pageIndex.get(currentPage - 1));
                    }
                }
            } else {
                if (!isGroupExpanded(pageIndex.get(currentPage - 1))) {
                    expandGroup(pageIndex.get(currentPage - 1));
                }
            }
            currentOption = pageIndex.get(currentPage - 1);
            listview.setSelectedGroup(currentOption);
        }
        // The page labels come from the final currentOption through getCurrentPage, not from the
        // decremented number.
        currentPage = getCurrentPage();
        setPageText();

    }

    /**
     * 处理向右键 , 执行翻页
     */
    private void rightPage() {
        // Mirrors leftPage: on the last page it clamps to the last non-placeholder option, or
        // wraps to option 0 when the left/right mode flag is true; elsewhere it jumps to the next
        // page's start. Example, pageIndex [0,3,6], 9 options and 1 placeholder, non-wrapping on
        // page 3: option 9 - 1 - 1 = 7.
        currentPage = getCurrentPage();
        // The last page is found by comparing with pages, so it relies on pages still matching
        // pageIndex.size().
        if (currentPage == pages) {
            if (!globe.isLrIsDefault()) {
                if (se.getMember() == 0) {
                    if (currentOption != se.getOptionList().size() - 1
                            - se.getPlaceholderNum()) {
                        changeSelectionOption(se.getOptionList().size() - 1
                                - se.getPlaceholderNum());
                    } else {
                        if (!isGroupExpanded(se.getOptionList().size() - 1
                                - se.getPlaceholderNum())) {
                            expandGroup(se.getOptionList().size() - 1
                                    - se.getPlaceholderNum());
                        }
                    }
                } else {
                    if (!isGroupExpanded(se.getOptionList().size() - 1
                            - se.getPlaceholderNum())) {
                        expandGroup(se.getOptionList().size() - 1
                                - se.getPlaceholderNum());
                    }
                }
                currentOption = se.getOptionList().size() - 1
                        - se.getPlaceholderNum();
                listview.setSelectedGroup(currentOption);
            } else {
                // Wrapping to option 0 re-marks it for member 0 unless it is already current, in
                // which case its group is only expanded.
                if (se.getMember() == 0) {
                    if (currentOption != 0) {
                        changeSelectionOption(0);
                    } else {
                        if (!isGroupExpanded(0)) {
                            expandGroup(0);
                        }
                    }
                } else {
                    if (!isGroupExpanded(0)) {
                        expandGroup(0);
                    }
                }
                currentOption = 0;
                listview.setSelectedGroup(currentOption);
            }
        } else {
            // The next page's start is index currentPage - 1 after the increment.
            currentPage = currentPage + 1;
            if (se.getMember() == 0) {
                if (currentOption != pageIndex.get(currentPage - 1)) {
                    changeSelectionOption(pageIndex.get(currentPage - 1));
                } else {
                    if (!isGroupExpanded(pageIndex.get(currentPage - 1))) {
                        expandGroup(pageIndex.get(currentPage - 1));
                    }
                }
            } else {
                if (!isGroupExpanded(pageIndex.get(currentPage - 1))) {
                    expandGroup(pageIndex.get(currentPage - 1));
                }
            }
            currentOption = pageIndex.get(currentPage - 1);
            listview.setSelectedGroup(currentOption);
        }
        currentPage = getCurrentPage();
        setPageText();

    }

    @Override
    public View getView() {
        return Select.this;
    }

    private ViewFlipper filpper;

    /**
     * The adjust bytes are parsed by ByteMothedFactory.parserAdjust.
     */
    @Override
    public int getAdjustX() {
        return ByteMothedFactory.parserAdjust(se.getAdjustx());
    }

    @Override
    public int getAdjustY() {
        return ByteMothedFactory.parserAdjust(se.getAdjusty());
    }

    /**
     * Height is the row count times a per-row height: the application's clospan_height times a
     * factor picked by the size code, cut to an int before multiplying in most cases. Example:
     * clospan_height 20.5, size 0x02, 5 rows gives (int) 30.75 = 30, so 150.
     */
    public int getSelectHeight() {
        float clospan_height = ((GlobeApplication) ((ActivityDataMethodImpl) context)
                .getApplication()).getClospan_height();
        // Rows are the larger of the page size and the entity's height: page size 5 and height 8
        // give 8.
        int option = this.se.getPageSize() < this.se.getHeight() ? this.se.getHeight() : this.se.getPageSize();

        // Codes 0x02 to 0x0A scale by 1.5 to 5.5 in steps of 0.5, 0x0C to 0x14 repeat those
        // factors, 0x15 uses 2, and 0x16 to 0x1E double 1.5 to 5.5; 0x0B and unlisted codes use 1.
        switch (se.getSize()) {
        case 0x02:
            return (int) (1 * (clospan_height * 1.5)) * option;
        case 0x03:
            return (int) (1 * (clospan_height * 2.0F)) * option;
        case 0x04:
            return (int) (1 * (clospan_height * 2.5)) * option;
        case 0x05:
            return (int) (1 * (clospan_height * 3.0F)) * option;
        case 0x06:
            return (int) (1 * (clospan_height * 3.5)) * option;
        case 0x07:
            return (int) (1 * (clospan_height * 4.0F)) * option;
        case 0x08:
            return (int) (1 * (clospan_height * 4.5)) * option;
        case 0x09:
            return (int) (1 * (clospan_height * 5.0F)) * option;
        case 0x0A:
            return (int) (1 * (clospan_height * 5.5)) * option;
        case 0x0B:
            // 0x0B multiplies before cutting: clospan_height 20.5 with 5 rows gives 102, where the
            // default case gives 20 × 5 = 100.
            return (int) (option * clospan_height * 1);
        case 0x0C:
            return (int) (1 * (clospan_height * 1.5)) * option;
        case 0x0D:
            return (int) (1 * (clospan_height * 2.0F)) * option;
        case 0x0E:
            return (int) (1 * (clospan_height * 2.5)) * option;
        case 0x0F:
            return (int) (1 * (clospan_height * 3.0F)) * option;
        case 0x10:
            return (int) (1 * (clospan_height * 3.5)) * option;
        case 0x11:
            return (int) (1 * (clospan_height * 4.0F)) * option;
        case 0x12:
            return (int) (1 * (clospan_height * 4.5)) * option;
        case 0x13:
            return (int) (1 * (clospan_height * 5.0F)) * option;
        case 0x14:
            return (int) (1 * (clospan_height * 5.5)) * option;
        case 0x15:
            return (int) (1 * (clospan_height * 2.0F)) * option;
        case 0x16:
            // Example: clospan_height 20 gives (int) 60 = 60 per row, so 300 for 5 rows.
            return (int) (1 * (clospan_height * 1.5 * 2.0)) * option;
        case 0x17:
            return (int) (1 * (clospan_height * 2.0F * 2.0F)) * option;
        case 0x18:
            return (int) (1 * (clospan_height * 2.5 * 2.0)) * option;
        case 0x19:
            return (int) (1 * (clospan_height * 3.0F * 2.0F)) * option;
        case 0x1A:
            return (int) (1 * (clospan_height * 3.5 * 2.0)) * option;
        case 0x1B:
            return (int) (1 * (clospan_height * 4.0F * 2.0F)) * option;
        case 0x1C:
            return (int) (1 * (clospan_height * 4.5 * 2.0)) * option;
        case 0x1D:
            return (int) (1 * (clospan_height * 5.0F * 2.0F)) * option;
        case 0x1E:
            return (int) (1 * (clospan_height * 5.5 * 2.0)) * option;
        // Unlisted size codes, 0 and 1 among them, use one clospan_height per row.
        default:
            return (int) ((1 * clospan_height)) * option;
        }
    }

    public int getPages() {
        return pages;
    }

    /**
     * Replaces the count without touching pageIndex; getCurrentPage and the paging code still use
     * pageIndex.
     */
    public void setPages(int pages) {
        this.pages = pages;
    }

    /**
     * 计算在TextView显示的position为当前选择的选项
     * 
     * @param selection2
     * @return
     */
    private int getSelect(int selection2) {
        // A negative input is treated as 0, which returns 0. Otherwise it walks the options, each
        // taking its value count in rows or one row if it has none, and returns how many options
        // it took for the running total to reach selection2, or the option count when it never
        // does. Example, counts 2, 0, 3 and selection2 3: option 0 brings the total to 2, option 1
        // to 3, so 2.
        if (selection2 < 0)
            selection2 = 0;
        int count = 0;
        if (selection2 == 0) {
            return 0;
        }
        int index = 0;
        for (int i = 0; i < se.getOptionList().size();) {
            index++;
            count++;

            LinkedList<OptionValueEntity> optionValueList = se.getOptionList()
                    .get(i).getOptionValueList();

            if (optionValueList != null && optionValueList.size() > 0) {
                index--;
                index = index + optionValueList.size();
            }
            i++;
            // desTemp is never negative inside this test, so the first option to reach the total
            // is returned.
            if (index >= selection2) {

                int desTemp = index - selection2;
                if (desTemp >= 0) {
                    return count;
                }
                break;
            }
        }
        return count;

    }

    /**
     * 计算在TextView显示的position为当前选择的选项(对应List的position)
     * 
     * @param selection2
     * @return
     */
    private int getSelection(int selection2) {
        // Row total of the options before index selection2, each option counting its values or one
        // row if it has none. Example, counts 2, 0, 3 and selection2 2: 2 + 1 = 3. selection2 must
        // not exceed the option count.
        if (selection2 < 0)
            selection2 = 0;
        int count = 0;
        for (int i = 0; i < selection2;) {
            count++;
            LinkedList<OptionValueEntity> optionValueList = se.getOptionList()
                    .get(i).getOptionValueList();

            // An option with values replaces the one row counted above with its value count.
            if (optionValueList != null && optionValueList.size() > 0) {
                count--;
                count = count + optionValueList.size();
            }
            i++;

        }
        return count;

    }
}
