/*
 * Builds a menu-entry label from a MenuOptionValueEntity. Each entity constructor first
 * initializes the entity and sets the label text. It then decodes the background and foreground
 * color bytes using the entity's charset and applies them according to the mode. Finally it sizes
 * the text from the application's base font size. The entity stays attached so callers can read
 * its x and y position. Views made through the three standard View constructors have a null entity
 * and a null context until an entity is set.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.entity.MenuOptionValueEntity;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.application.GlobeApplication;

public class MenuOptionValue extends TextView {
    /**
     * Kept only so setFontSize can reach the application; it must be a BaseActivity whose
     * application is a GlobeApplication, or the casts there throw ClassCastException.
     */
    private Context context;

    private MenuOptionValueEntity entity;

    public MenuOptionValue(Context context) {
        super(context);
    }

    public MenuOptionValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuOptionValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Numbered form: with num 3 and value Tea the label reads 3.Tea.
     */
    public MenuOptionValue(Context context, MenuOptionValueEntity entity, int num) {
        super(context);
        this.context = context;
        this.entity = entity;
        // Runs before any entity getter below is read.
        this.entity.initOptionValueEntity();
        this.setText(num + "." + this.entity.getValue());

        // Mode values 1 to 4 pick colors and weight below; any other value applies no colors, so
        // the TextView keeps its defaults.
        byte mode = this.entity.getMode();

        // Both colors start at 0, which as an ARGB int is fully transparent; a color keeps that
        // value only when its charset name is unsupported.
        int bgcolor = 0x000000;
        int fgcolor = 0;
        try {
            String string = new String(this.entity.getBgcolor(), this.entity
                    .getCode());
            // Takes the color with or without a leading #, so bytes decoding to FF0000 or #FF0000
            // both give opaque red.
            if (string.startsWith("#")) {
                bgcolor = Color.parseColor(string);
            } else {
                bgcolor = Color.parseColor("#" + string);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w("w", "optionvalue parse bgcolor error");
        }
        try {
            String string = new String(this.entity.getFgcolor(), this.entity
                    .getCode());
            if (string.startsWith("#")) {
                fgcolor = Color.parseColor(string);
            } else {
                fgcolor = Color.parseColor("#" + string);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w("w", "optionvalue parse bgcolor error");
        }

        // Modes 2 and 4 swap foreground and background; modes 3 and 4 are bold.
        if (mode == 2) {
            this.setTextColor(bgcolor);
            this.setBackgroundColor(fgcolor);
        } else if (mode == 1) {
            this.setTextColor(fgcolor);
            this.setBackgroundColor(bgcolor);
        } else if (mode == 3) {
            this.getPaint().setFakeBoldText(true);
            this.setTextColor(fgcolor);
            this.setBackgroundColor(bgcolor);
        } else if (mode == 4) {
            this.getPaint().setFakeBoldText(true);
            this.setTextColor(bgcolor);
            this.setBackgroundColor(fgcolor);
        }
        // Sizing runs last and reads the context field, so that field must be assigned first.
        setFontSize();
    }

    /**
     * Unnumbered form: the label is the entity value alone, and every later step matches the
     * numbered constructor.
     */
    public MenuOptionValue(Context context, MenuOptionValueEntity entity) {
        super(context);
        this.context = context;
        this.entity = entity;
        this.entity.initOptionValueEntity();
        this.setText(this.entity.getValue());

        byte mode = this.entity.getMode();

        int bgcolor = 0x000000;
        int fgcolor = 0;
        try {
            String string = new String(this.entity.getBgcolor(), this.entity
                    .getCode());
            if (string.startsWith("#")) {
                bgcolor = Color.parseColor(string);
            } else {
                bgcolor = Color.parseColor("#" + string);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w("w", "optionvalue parse bgcolor error");
        }
        try {
            String string = new String(this.entity.getFgcolor(), this.entity
                    .getCode());
            if (string.startsWith("#")) {
                fgcolor = Color.parseColor(string);
            } else {
                fgcolor = Color.parseColor("#" + string);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w("w", "optionvalue parse bgcolor error");
        }

        // Modes 2 and 4 swap foreground and background; modes 3 and 4 are bold.
        if (mode == 2) {
            this.setTextColor(bgcolor);
            this.setBackgroundColor(fgcolor);
        } else if (mode == 1) {
            this.setTextColor(fgcolor);
            this.setBackgroundColor(bgcolor);
        } else if (mode == 3) {
            this.getPaint().setFakeBoldText(true);
            this.setTextColor(fgcolor);
            this.setBackgroundColor(bgcolor);
        } else if (mode == 4) {
            this.getPaint().setFakeBoldText(true);
            this.setTextColor(bgcolor);
            this.setBackgroundColor(fgcolor);
        }
        setFontSize();
    }

    /**
     * Sets the size in sp from the application's base size by size code. Code 1 uses the base
     * size. Code 2 keeps the base size and stretches width twice. Code 3 doubles the size and
     * halves the width, so glyphs only grow taller. Code 4 doubles the size at normal width. With
     * a base of 16, code 3 gives 32sp at scale 0.5. Other codes leave the default size.
     */
    private void setFontSize() {
        GlobeApplication app = (GlobeApplication) ((BaseActivity) context)
                .getApplication();
        int size = this.entity.getSize();
        if (size == 1) {
            this.setTextSize(app.getFontSize());
        } else if (size == 2) {
            this.setTextSize(app.getFontSize());
            this.setTextScaleX(2);
        } else if (size == 3) {
            this.setTextSize(app.getFontSize() * 2);
            this.setTextScaleX((float) 0.5);
        } else if (size == 4) {
            this.setTextSize(app.getFontSize() * 2);
        }
    }

    public MenuOptionValueEntity getMenuOptionValueEntity() {
        return entity;
    }

    /**
     * Only replaces the stored entity; the text, colors and size set by the constructor stay
     * unchanged.
     */
    public void setMenuOptionValueEntity(MenuOptionValueEntity entity) {
        this.entity = entity;
    }

    /**
     * Reads from the entity, so it must be non-null, as it is after any entity constructor.
     */
    public int getXcorrd() {
        return (this.entity.getX());
    }

    public int getYcorrd() {
        return (this.entity.getY());
    }

    /**
     * Lets callers handle the label as a plain View.
     */
    public View getView() {
        return this;
    }
}
