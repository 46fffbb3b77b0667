/*
 * Shows a MenuEntity as an expandable list: each option becomes one group, and an option with
 * several values shows its remaining values as that group's children. The entity constructor swaps
 * the colours for modes 2 and 4. It also resolves the default option from the entity's default
 * bytes and works out the starting page and page count from the page size. getGroupList and
 * getChildList rebuild the lists that changeColor reads, so they must run, and the adapter must be
 * set, before key selection highlights a group. Horizontal flings page through groups one page
 * size at a time. D-pad and digit keys pick a group, either expanding it or swapping its colours,
 * depending on type and member.
 */
package jp.co.cylano.ht.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ViewFlipper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;

import jp.co.cylano.entity.MenuEntity;
import jp.co.cylano.entity.MenuOptionEntity;
import jp.co.cylano.entity.MenuOptionValueEntity;
import jp.co.cylano.ht.activity.logicactivity.MenuAdapter;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

/**
 * 菜单VIEW.
 */
public class Menu extends ExpandableListView implements HtView {
    private Context context;
    private MenuEntity me;
    private String selectId;
    /**
     * 1-based option index picked by dealwithDefault; it stays 0 when the default bytes are null,
     * although the entity is then given 1.
     */
    private int defaultSelect;
    /**
     * Option count built from the entity's high and low bytes (high 1, low 4 gives 260); it is the
     * upper bound for a "#n" default.
     */
    private int number;
    private LinkedList<LinkedList<String>> optionValuesList;
    /**
     * One display entry per option, rebuilt by each getGroupList call; changeColor reads it by
     * group position.
     */
    private LinkedList<Object> groupList; 
    /**
     * Per option, the values after the first one, kept aligned with groupList by index; rebuilt by
     * getChildList and read by changeColor.
     */
    private LinkedList<LinkedList<Object>> childList;
    LinkedList<LinkedList<Object>> currentChildList;
    LinkedList<HashMap<String, Object>> currentGroupList;
    /**
     * 1-based page counter driven by flings; after a left fling it points one past the page just
     * shown.
     */
    private int currentPage;
    /**
     * Number of pages of option groups, with a partly filled last page counted as a full page.
     */
    private int pages;
    private ViewFlipper filpper;
    private ExpandableListView listview;
    private MenuAdapter m_adapter;
    /**
     * 0-based position of the group last expanded or highlighted, or -1 when there is none; the
     * arrow keys step from it and the highlight toggle swaps it back.
     */
    int previousGroup = -1;

    
    public LinkedList<LinkedList<String>> getOptionValuesList() {
        return optionValuesList;
    }

    public void setOptionValuesList(LinkedList<LinkedList<String>> optionValuesList) {
        this.optionValuesList = optionValuesList;
    }

    public Menu(Context context, MenuEntity me) {
        super(context);
        this.me = me;
        this.context = context;
        this.me.initSelectEntity();
        //  去掉组之间分隔线.
        this.setDividerHeight(0);
        // Swaps the entity's bg and fg bytes for modes 2 and 4 before any later code reads them.
        dealwithMode();

        if (this.me.getBgcolor() != null) {
            try {
                String bgbyte = new String(this.me.getBgcolor(), this.me.getCode());
                try {
                    if (bgbyte.startsWith("#")) {
                        Color.parseColor(bgbyte);
                    } else { 
                        Color.parseColor("#" + bgbyte);
                    }
                } catch (Exception e) {
                    String afterString = bgbyte.substring(bgbyte.indexOf("#") + 1);
                    Color.parseColor(afterString);
                }
            } catch (Exception e) {
                Log.w("w", "bgcolor parse error!use the default.");
            }
        }
        if (this.me.getFgcolor() != null) {
            try {
                String fgbyte = new String(this.me.getFgcolor(), this.me.getCode());
                try {
                    if (fgbyte.startsWith("#")) {
                        Color.parseColor(fgbyte);
                    } else { 
                        Color.parseColor("#" + fgbyte);
                    }
                } catch (Exception e) {
                    String afterString = fgbyte.substring(fgbyte.indexOf("#") + 1);
                    Color.parseColor(afterString);
                }
            } catch (Exception e) {
                Log.w("w", "fgcolor parse error!use the default.");
            }
        }
        
        // Must be set before dealwithDefault, which rejects "#n" defaults above this count.
        number = this.me.getNumberHigh() * 256 + this.me.getNumberLow();
        dealwithDefault();
        // Converts the 1-based default into a 0-based group position, so the keys treat the
        // default group as the current one; a default of 3 gives 2.
        this.previousGroup = this.getDefaultSelect() - 1;
        this.listview = this;
        // 根据选项定位起始页
        this.currentPage = this.getDefaultPage();
        // Rounds the option count divided by the page size up: 25 options with a page size of 10
        // give 3 pages, and 20 options give 2. A page size of 0 throws ArithmeticException.
        this.pages = this.me.getNumber() % this.me.getPageSize() == 0 
            ? this.me.getNumber() / this.me.getPageSize() 
            : this.me.getNumber() / this.me.getPageSize() + 1;
        this.filpper = new ViewFlipper(this.context);
        this.filpper.setLongClickable(true);
        // Both the flipper and the list pass touches to the detector, so a fling on either one
        // pages the list; the detector is a field initializer and exists before this body runs.
        this.filpper.setOnTouchListener(new OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                return menuGestureDetector.onTouchEvent(event);
            }
        });

        this.setOnTouchListener(new OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                return menuGestureDetector.onTouchEvent(event);
            }
            
        });
        
    }
    
    /**
     * Divides the default index by the page size and rounds up, but only once the default lies
     * past the first page: default 23 with page size 10 gives page 3, and a default of 10 or less
     * gives page 1. dealwithDefault must run first.
     */
    private int getDefaultPage() {
        int page = 1;
        if (this.me.getPageSize() < this.getDefaultSelect()) {
            if (this.getDefaultSelect() % this.me.getPageSize() == 0) {
                page = this.getDefaultSelect() / this.me.getPageSize();
            } else {
                page = this.getDefaultSelect() / this.me.getPageSize() + 1;
            }
        }
        return page;
    } 
    /**
     * Builds one list per option, in option order. An option with zero or one value adds itself,
     * and an option with several values adds all its value entities instead. getGroupList and
     * getChildList both start from this and split each list into its head and its tail.
     */
    @SuppressWarnings("unchecked")
    public LinkedList<LinkedList<Object>> initListViewObj() {
        LinkedList<LinkedList<Object>> groupList = new LinkedList<LinkedList<Object>>();
        LinkedList<MenuOptionEntity> menuOptionList = this.me.getMenuOptionList();
        for (int index = 0; index < menuOptionList.size(); index++) {
            LinkedList<Object> gl = new LinkedList<Object>();
            MenuOptionEntity subentity = menuOptionList.get(index);
            LinkedList<MenuOptionValueEntity> valueList = subentity.getMenuOptionValueList();
            int size = valueList.size();
            if (size == 0 || size == 1) {
                gl.add(subentity);
            } else {
                for (int k = 0; k < valueList.size(); k++) {
                    gl.add(valueList.get(k));
                }
            }
            groupList.add(gl);
        }
        return groupList;
    } 
    /**
     * Takes the head of each list from initListViewObj as the group entry, so values A, B and C
     * give group A. An option whose own value is null or empty is replaced by its first value
     * entity, which throws if that option has no values. Each call replaces the groupList field.
     */
    @SuppressWarnings("unchecked")
    public LinkedList<Object> getGroupList() { 
        LinkedList<LinkedList<Object>> groupList = initListViewObj();
        this.groupList = new LinkedList<Object>();
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).size() > 0) {
                if (groupList.get(i).get(0) instanceof MenuOptionEntity) {
                    MenuOptionEntity subentity = (MenuOptionEntity) groupList.get(i).get(0);
                    if (subentity.getValue() == null || "".equals(subentity.getValue())) {
                        LinkedList<MenuOptionValueEntity> valueList = subentity.getMenuOptionValueList();
                        Object obv = valueList.get(0);
                        this.groupList.add(obv);
                    } else { 
                        this.groupList.add(groupList.get(i).get(0));
                    }
                } else {
                    this.groupList.add(groupList.get(i).get(0));
                }
                
            }
        }
        return this.groupList;
    } 
    /**
     * The children of group i are entries 1 onward of list i: values A, B and C give children B
     * and C. An option with at most one value gets an empty list, which keeps childList aligned
     * with groupList.
     */
    public LinkedList<LinkedList<Object>> getChildList() {
        LinkedList<LinkedList<Object>> groupList = initListViewObj();
        this.childList = new LinkedList<LinkedList<Object>>();
        for (int i = 0; i < groupList.size(); i++) {
            LinkedList<Object> cl = new LinkedList<Object>();
            int subSize = groupList.get(i).size();
            if (subSize > 1) {
                for (int j = 1; j < subSize; j++) {
                    cl.add(groupList.get(i).get(j));
                }
                this.childList.add(cl);
            } else {
                this.childList.add(cl);
            }
        }
        return this.childList;
    }
     
    /**
     * Decodes the default bytes with the entity's charset and turns them into a 1-based option
     * index, stored both here and in the entity. A "#n" text is kept only when 1 ≤ n ≤ number. Any
     * other text is matched against each option's value and then its value entities; the first
     * match wins, and no match falls back to 1. A "#" text that is not an integer throws
     * NumberFormatException out of the constructor.
     */
    private void dealwithDefault() {
        byte[] sDefault = this.me.getsDefault();
        try {
            if (sDefault == null || "".equals(sDefault)) {
                this.me.setDefaultSelect(1);
            } else {
                String sefaultString = new String(sDefault, this.me.getCode());
                if (!"".equals(sefaultString)) {
                    if (sefaultString.startsWith("#")) {
                        String intNumber = sefaultString.substring(sefaultString.indexOf("#") + 1);
                        int defaultNumber = Integer.parseInt(intNumber);
                        if (defaultNumber > 0 && defaultNumber <= number) {
                            // Looks up option n, so an n past the end of the option list throws
                            // before the default is stored.
                            this.getOptionByIndex(defaultNumber).getValue();
                            this.defaultSelect = defaultNumber;
                            this.me.setDefaultSelect(defaultNumber);
                        }
                    } else {
                        LinkedList<MenuOptionEntity> menuOptionList = this.me.getMenuOptionList();
                        if (menuOptionList != null) {
                            for (int index = 0; index < menuOptionList.size(); index++) {
                                MenuOptionEntity subentity = menuOptionList.get(index);
                                String optionValue = subentity.getValue();
                                if (sefaultString.equals(optionValue)) {
                                    this.defaultSelect = index + 1;
                                    this.me.setDefaultSelect(index + 1);
                                    return;
                                } 
                                // A match on a value entity selects the option that owns it:
                                // default "Y" found among option 2's values gives 2.
                                LinkedList<MenuOptionValueEntity> subList = 
                                    subentity.getMenuOptionValueList();
                                for (int i = 0; i < subList.size(); i++) {
                                    optionValue = subList.get(i).getValue();
                                    if (sefaultString.equals(optionValue)) {
                                        this.defaultSelect = index + 1;
                                        this.me.setDefaultSelect(index + 1);
                                        return;
                                    } 
                                }
                            }
                            this.defaultSelect = 1;
                            this.me.setDefaultSelect(1);
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("e", e.getLocalizedMessage());
        }
    }
    /**
     * Converts a 1-based index to the list's 0-based position; it returns null only when the
     * entity has no option list.
     */
    private MenuOptionEntity getOptionByIndex(int index) {
        LinkedList<MenuOptionEntity> menuOptionList = this.me.getMenuOptionList();
        if (menuOptionList != null) {
            return menuOptionList.get(index - 1); 
        }
        return null;
    } 
    /**
     * Only the option-count check decides the result; validatorMember is checked separately.
     */
    public boolean validator() {
        if (!this.validatorNumber()) {
            return false;
        }
        return true;
    } 
    /**
     * 选项分组验证.
     * @return 返回验证结果
     */
    public boolean validatorMember() {
        // Accepts member values from 1 to 10 inclusive.
        boolean result = true;
        if (this.me.getMember() < 1) {
            result = false;
        } else {
            if (this.me.getMember() > 10) {
                result = false;
            } else {
                this.me.setMember(this.me.getMember());
            }
        } 
        return result;
    } 
    /**
     * Valid when the declared option count equals the size of the option list and is at most 100;
     * a count of 0 passes for an empty list.
     */
    private boolean validatorNumber() {
        boolean result = true;
        int number = this.me.getNumber();
        int guideSize = this.me.getMenuOptionList().size();
        if (number != guideSize) {
            result = false;
        } else {
            if (number > 100) {
                result = false;
            }
        }
        return result;
    } 

    /**
     * Modes 2 and 4 exchange the entity's bg and fg byte arrays, so later getBgcolor calls return
     * the former foreground; other modes leave the colours as they are.
     */
    public void dealwithMode() {
        byte mode = this.me.getMode();
        if (mode == 2) {
            byte[] tempColor = this.me.getBgcolor();
            this.me.setBgcolor(this.me.getFgcolor());
            this.me.setFgcolor(tempColor);
        } else { 
            if (mode == 3) {
                new TextPaint().setFakeBoldText(true);
            } else { 
                if (mode == 4) {
                    new TextPaint().setFakeBoldText(true);
                    byte[] tempColor = this.me.getBgcolor();
                    this.me.setBgcolor(this.me.getFgcolor());
                    this.me.setFgcolor(tempColor);
                }
            } 
        }
    } 
    
    public MenuEntity getMe() {
        return this.me;
    }
    
    public void setSe(MenuEntity me) {
        this.me = me;
    } 
   
    public Menu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public Menu(Context context) {
        super(context);
    }
    
    public String getSelectId() {
        return selectId;
    }

    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }

    /**
     * A zero coordinate is reported as 1; any other value is cast to int.
     */
    public int getXcorrd() {
        return this.me.getX() == 0 ? 1 : (int) this.me.getX();
    } 
    public int getYcorrd() {
        return this.me.getY() == 0 ? 1 : (int) this.me.getY();
    } 
    public int getAdjustX() {
        return 0;
    } 
    public int getAdjustY() {
        return 0;
    } 

    public View getView() {
        return this;
    } 

    public int getDefaultSelect() {
        return defaultSelect;
    }

    public void setDefaultSelect(int defaultSelect) {
        this.defaultSelect = defaultSelect;
    }
    public MenuAdapter getM_adapter() {
        return m_adapter;
    }

    public void setM_adapter(MenuAdapter m_adapter) {
        this.m_adapter = m_adapter;
    }
    /**
     * Highlights or unhighlights a group by swapping its bg and fg bytes; applying it twice
     * restores the original colours, which selectItems relies on. For a value-entity group the
     * children at the same position swap too, so both getGroupList and getChildList must have
     * filled their lists. Each branch ends with notifyDataSetChanged so the adapter redraws.
     */
    public void changeColor(MenuAdapter m_adapter, int groupPosition) {
        Object obj = groupList.get(groupPosition);
        if (obj instanceof MenuOptionEntity) {
            MenuOptionEntity subEntity = (MenuOptionEntity) obj;
            byte[] tempByte = subEntity.getBgcolor();
            subEntity.setBgcolor(subEntity.getFgcolor());
            subEntity.setFgcolor(tempByte);
            m_adapter.notifyDataSetChanged();
        }
        if (obj instanceof MenuOptionValueEntity) {
            MenuOptionValueEntity subEntity = (MenuOptionValueEntity) obj;
            byte[] tempByte = subEntity.getBgcolor();
            subEntity.setBgcolor(subEntity.getFgcolor());
            subEntity.setFgcolor(tempByte);
            LinkedList<Object> lo = this.childList.get(groupPosition); 
            for (int index = 0; index < lo.size(); index++) {
                MenuOptionValueEntity childEntify = (MenuOptionValueEntity) lo.get(index);
                byte[] temp = childEntify.getBgcolor();
                childEntify.setBgcolor(childEntify.getFgcolor());
                childEntify.setFgcolor(temp);
            }
            m_adapter.notifyDataSetChanged();
        }
    }
    /**
     * Only flings are handled: a swipe shorter than 40 px or slower than 40 px per second returns
     * false as not handled.
     */
    GestureDetector menuGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        private static final int SWIPE_MIN_DISTANCE = 40;
        private static final int SWIPE_THRESHOLD_VELOCITY = 40;
        // First group position of the page most recently jumped to.
        int selection = 0;
        public boolean onDown(MotionEvent e) {
            return false;
        }
        
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE 
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // A left fling shows currentPage and then advances it, wrapping to page 1 past the
                // end. With 3 pages of 10, currentPage 1, 2 and 3 select groups 0, 10 and 20, and
                // a fourth fling selects 0 again.
                if (currentPage > pages || currentPage < 1) {
                    currentPage = 1;
                    selection = 0;
                }
                if (currentPage <= pages) {
                    selection = (currentPage - 1) * me.getPageSize();
                    currentPage++;
                }
                listview.setSelectedGroup(selection);
                Log.v("v", "currentPage left :" + currentPage);
                Log.v("v", "selection left :" + selection);
                return true;
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE 
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Moving back from the first page, or from outside the range, restarts at the
                // last page.
                if (currentPage < 3 || currentPage > pages + 1) {
                    // With 3 pages of 10, currentPage 2 becomes 5; the step below makes it 4 and
                    // selects group 20.
                    currentPage = pages + 2;
                    selection = (pages - 1) * me.getPageSize();
                }
                if (currentPage <= pages + 2) {
                    // currentPage is one past the shown page: currentPage 3 with page size 10
                    // selects group 0 and leaves currentPage at 2.
                    currentPage--;
                    selection = (currentPage - 2) * me.getPageSize();
                }
                listview.setSelectedGroup(selection);

                Log.v("v", "currentPage right:" + currentPage);
                Log.v("v", "selection right:" + selection);
                return true;
            } else {
                return false;
            }
        }
        
        public void onLongPress(MotionEvent e) {
        }
        
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
        
        public void onShowPress(MotionEvent e) {
        }
        
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    });
    
    /**
     * Always returns false and never calls super, so the list's own key handling does not run and
     * the event is not reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) { 
        case KeyEvent.KEYCODE_DPAD_UP:
            // previousGroup is 0-based and selectItems takes a 1-based number, so previousGroup
            // itself names the group above: from position 3, up selects number 3, which is
            // position 2. At the top it stays at 0.
            if (previousGroup > 0) {
                selectItems(previousGroup + 1 - 1);
            } else { 
                previousGroup = 0;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN: 
            // Adds 2 to reach the 1-based number of the next group: from position 0, down selects
            // number 2, which is position 1. getGroupList rebuilds the group list on each of these
            // checks.
            if (previousGroup < getGroupList().size() - 1) {
                selectItems(previousGroup + 1 + 1);
            } else { 
                previousGroup = getGroupList().size() - 1;
            } 
            break;
        // Each digit key picks the group with that 1-based number, but only when the number is no
        // larger than the page size.
        case KeyEvent.KEYCODE_1:
            if (1 <= me.getPageSize()) {
                selectItems(1);
            }
            break; 
        case KeyEvent.KEYCODE_2: 
            if (2 <= me.getPageSize()) { 
                selectItems(2);
            }
            break; 
        case KeyEvent.KEYCODE_3:
            if (3 <= me.getPageSize()) { 
                selectItems(3);
            }
            break; 
        case KeyEvent.KEYCODE_4:
            if (4 <= me.getPageSize()) { 
                selectItems(4);
            }
            break; 
        case KeyEvent.KEYCODE_5:
            if (5 <= me.getPageSize()) { 
                selectItems(5);
            }
            break; 
        case KeyEvent.KEYCODE_6: 
            if (6 <= me.getPageSize()) { 
                selectItems(6);
            }
            break; 
        case KeyEvent.KEYCODE_7: 
            if (7 <= me.getPageSize()) { 
                selectItems(7);
            }
            break; 
        case KeyEvent.KEYCODE_8: 
            if (8 <= me.getPageSize()) { 
                selectItems(8);
            }
            break; 
        case KeyEvent.KEYCODE_9: 
            if (9 <= me.getPageSize()) { 
                selectItems(9);
            }
            break; 
        default:
            break; 
        }
        return false; 
    }
    /**
     * Takes a 1-based group number and ignores any number beyond the page size. Types 1 and 3
     * expand the group when member is non-zero; otherwise they move the colour highlight from
     * previousGroup to the new group. Type 2 only moves the list selection, and other types do
     * nothing.
     */
    private void selectItems(int selection) {
        if (selection <= this.me.getPageSize()) {
            if (this.me.getType() == 1 || this.me.getType() == 3) {
                if (this.me.getMember() != 0) {
                    int groupPosition = selection - 1;
                    // An already expanded group is left alone, and previousGroup is not updated.
                    if (!this.isGroupExpanded(groupPosition)) {
                        this.expandGroup(groupPosition); 
                        this.previousGroup = groupPosition;
                    }
                } else {
                    int groupPosition = selection - 1;
                    // Reselecting the highlighted group is skipped, since a second swap would
                    // clear its highlight.
                    if (groupPosition != this.previousGroup) {                    
                        this.changeColor(this.getM_adapter(), groupPosition);
                        // previousGroup is -1 when nothing has been highlighted yet, so there is
                        // nothing to swap back.
                        if (this.previousGroup >= 0) {
                            this.changeColor(this.getM_adapter(), this.previousGroup);
                        }
                        this.previousGroup = groupPosition;  
                    }
                }
            } else if (this.me.getType() == 2) {
                this.setSelectedGroup(selection - 1);
            }  
        }
    } 
    
    /**
     * Asks for confirmation before quitting; the context must be an Activity whose application is
     * a GlobeApplication, or the cast in the OK handler throws.
     */
    public void exit() {
        new AlertDialog.Builder(this.context)
            .setMessage(getResources().getString(R.string.sure_exit))
            .setTitle(getResources().getString(R.string.exit_title))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The home screen is launched and the application marked inactive before the
                    // process exits below.
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    GlobeApplication application = (GlobeApplication) ((Activity) context).getApplication();
                    application.setActive(false);
                    System.exit(0);
                }
            }).setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                // Does nothing; the dialog closes itself.
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
    }
    
}
