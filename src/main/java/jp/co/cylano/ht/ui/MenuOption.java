/*
 * Renders one menu option as a text view. Both entity constructors prepare the entity and set the
 * label, adding an "n." prefix in the indexed form. They then decode and parse the background and
 * foreground colours, apply them according to the option's mode, and scale the text through
 * setFontSize. The context must be a BaseActivity whose application is a GlobeApplication, since
 * setFontSize reads the base font size from it.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.entity.MenuOptionEntity;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.application.GlobeApplication;

public class MenuOption extends TextView {

    private Context context;
    private MenuOptionEntity moe;
    
    public MenuOption(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuOption(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuOption(Context context) {
        super(context);
    }

    /**
     * 菜单选项View.
     * @param context 上下文
     * @param moe 菜单选项内容实体
     * @param index 菜单选项顺序
     */
    public MenuOption(Context context, MenuOptionEntity moe, int index) {
        super(context);
        this.context = context;
        this.moe = moe;
        
        this.moe.initOptionEntity();
        // The index is shown as given: index 3 with value Tea gives "3.Tea".
        this.setText(index + "." + this.moe.getValue());
        
        byte mode = this.moe.getMode();
        // Both colours start at 0, which is transparent, and stay 0 if the charset is unsupported.
        // A string that Color.parseColor rejects throws IllegalArgumentException from the
        // constructor, as only UnsupportedEncodingException is caught.
        int bgColor = 0;
        int fgColor = 0;
        try {
            String bgByte = new String(this.moe.getBgcolor(), this.moe.getCode());
            // A missing leading '#' is added, so "FF0000" and "#FF0000" parse to the same colour.
            if (bgByte.startsWith("#")) {
                bgColor = Color.parseColor(bgByte);
            } else { 
                bgColor = Color.parseColor("#" + bgByte);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w("w", "option parse bgcolor error");
        }
        try {
            String fgByte = new String(this.moe.getFgcolor(), this.moe.getCode());
            if (fgByte.startsWith("#")) {
                fgColor = Color.parseColor(fgByte);
            } else { 
                fgColor = Color.parseColor("#" + fgByte);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w("w", "option parse bgcolor error");
        }
        // Modes 1 and 3 draw foreground text on the background colour, and modes 2 and 4 swap the
        // two; modes 3 and 4 also use fake bold. Any other mode applies neither colour.
        if (mode == 2) {
            this.setTextColor(bgColor);
            this.setBackgroundColor(fgColor);
        } else if (mode == 1) {
            this.setTextColor(fgColor);
            this.setBackgroundColor(bgColor);
        } else if (mode == 3) {
            this.getPaint().setFakeBoldText(true);
            this.setTextColor(fgColor);
            this.setBackgroundColor(bgColor);
        } else if (mode == 4) {
            this.getPaint().setFakeBoldText(true);
            this.setTextColor(bgColor);
            this.setBackgroundColor(fgColor);
        }
        setFontSize();
    }
    
    /**
     * Follows the same steps as the indexed constructor, but the label is the option value alone.
     */
    public MenuOption(Context context, MenuOptionEntity moe) {
        super(context);
        this.context = context;
        this.moe = moe;
        
        this.moe.initOptionEntity();
        this.setText(this.moe.getValue());
        
        byte mode = this.moe.getMode();
        int bgColor = 0;
        int fgColor = 0;
        try {
            String bgByte = new String(this.moe.getBgcolor(), this.moe.getCode());
            if (bgByte.startsWith("#")) {
                bgColor = Color.parseColor(bgByte);
            } else { 
                bgColor = Color.parseColor("#" + bgByte);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w("w", "option parse bgcolor error");
        }
        try {
            String fgByte = new String(this.moe.getFgcolor(), this.moe.getCode());
            if (fgByte.startsWith("#")) {
                fgColor = Color.parseColor(fgByte);
            } else { 
                fgColor = Color.parseColor("#" + fgByte);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w("w", "option parse bgcolor error");
        }
        if (mode == 2) {
            this.setTextColor(bgColor);
            this.setBackgroundColor(fgColor);
        } else if (mode == 1) {
            this.setTextColor(fgColor);
            this.setBackgroundColor(bgColor);
        } else if (mode == 3) {
            this.getPaint().setFakeBoldText(true);
            this.setTextColor(fgColor);
            this.setBackgroundColor(bgColor);
        } else if (mode == 4) {
            this.getPaint().setFakeBoldText(true);
            this.setTextColor(bgColor);
            this.setBackgroundColor(fgColor);
        }
        setFontSize();
    } 

    /**
     * Size 1 uses the application's base font size; size 2 keeps it but stretches glyphs to double
     * width. Size 3 doubles the size and halves the width, giving double height, and size 4
     * doubles both. With a base of 12, size 3 gives 24 at half width. Any other size leaves the
     * TextView's own size unchanged.
     */
    private void setFontSize() {
        GlobeApplication application = (GlobeApplication) ((BaseActivity) context).getApplication();
        byte size = this.moe.getSize();
        if (size == 1) {
            this.setTextSize(application.getFontSize());
        } else if (size == 2) {
            this.setTextSize(application.getFontSize());
            this.setTextScaleX((float) 2);
        } else if (size == 3) {
            this.setTextSize(application.getFontSize() * 2);
            this.setTextScaleX((float) 0.5);
        } else if (size == 4) {
            this.setTextSize(application.getFontSize() * 2);
        }
    }

    public MenuOptionEntity getMenuOptionEntity() {
        return this.moe;
    }
    
    public void setOptionEntity(MenuOptionEntity moe) {
        this.moe = moe;
    }
    
    /**
     * Coordinates come straight from the entity, with none of the zero-to-1 adjustment that Menu
     * applies.
     */
    public int getXcorrd() {
        return this.moe.getX();
    }

    public int getYcorrd() {
        return this.moe.getY();
    }

    public View getView() {
        return this;
    }
    
}
