/*
 * Builds a single-line label for an OptionValueEntity. Each entity constructor first initializes
 * the entity and sets the text. Next it decodes the background and foreground color bytes using
 * the entity's charset and picks their roles from the mode. Finally it sizes the text with the
 * same 30-code table used for Option labels. The entity is kept so callers can read its x and y
 * position. Views from the standard View constructors hold no entity or context until an entity is
 * set.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.entity.OptionValueEntity;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.application.GlobeApplication;

public class OptionValue extends TextView {
    /**
     * Read only by setFontSize, which requires a BaseActivity whose application is a
     * GlobeApplication; otherwise the casts throw ClassCastException.
     */
    private Context context;

    /**
     * Null unless set by an entity constructor or the setter.
     */
    private OptionValueEntity ove;

    public OptionValue(Context context) {
        super(context);
    }

    public OptionValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Unnumbered form: the text is the entity value exactly as returned.
     */
    public OptionValue(Context context, OptionValueEntity ove) {
        super(context);
        this.context = context;
        this.ove = ove;
        // Runs ahead of every getter call below.
        this.ove.initOptionValueEntity();
        // Holds the label to one line so long values do not wrap.
        this.setSingleLine(true);
        this.setText(this.ove.getValue());

        // Mode 2 swaps the two colors; mode 1 and every other value, unknown ones included, keep
        // them as given, and nothing here sets bold.
        byte mode = this.ove.getMode();

        // Both start as 0, a fully transparent ARGB color, and stay that way only when the charset
        // name is unsupported.
        int bgcolor = 0x000000;
        int fgcolor = 0;
        try {
            String string = new String(this.ove.getBgcolor(), this.ove.getCode());
            // A missing # is added, so FF0000 and #FF0000 both parse as opaque red.
            if (string.startsWith("#")) {
                bgcolor = Color.parseColor(string);
            } else {
                bgcolor = Color.parseColor("#" + string);
            }
        } catch (UnsupportedEncodingException e) {

            // Only an unsupported charset gets here, leaving the background transparent.
            Log.w("w", "optionvalue parse bgcolor error");
        }
        try {
            String string = new String(this.ove.getFgcolor(), this.ove.getCode());
            if (string.startsWith("#")) {
                fgcolor = Color.parseColor(string);
            } else {
                fgcolor = Color.parseColor("#" + string);
            }
        } catch (UnsupportedEncodingException e) {

            // The foreground likewise keeps its initial 0.
            Log.w("w", "optionvalue parse bgcolor error");
        }

        // Mode 2 swaps foreground and background.
        if (mode == 2) {
            this.setTextColor(bgcolor);
            this.setBackgroundColor(fgcolor);
        } else if (mode == 1) {
            this.setTextColor(fgcolor);
            this.setBackgroundColor(bgcolor);
        } else {
            this.setTextColor(fgcolor);
            this.setBackgroundColor(bgcolor);
        }
        // Sizing comes last because it reads the context field assigned above.
        setFontSize();
    }

    /**
     * Numbered form: num 4 and value Blue give 4.Blue, and unlike Option no trailing space
     * follows.
     */
    public OptionValue(Context context, OptionValueEntity ove, int num) {
        super(context);
        this.context = context;
        this.ove = ove;
        this.ove.initOptionValueEntity();
        this.setSingleLine(true);
        this.setText(num + "." + this.ove.getValue());

        byte mode = this.ove.getMode();

        int bgcolor = 0x000000;
        int fgcolor = 0;
        try {
            String string = new String(this.ove.getBgcolor(), this.ove.getCode());
            if (string.startsWith("#")) {
                bgcolor = Color.parseColor(string);
            } else {
                bgcolor = Color.parseColor("#" + string);
            }
        } catch (UnsupportedEncodingException e) {

            Log.w("w", "optionvalue parse bgcolor error");
        }
        try {
            String string = new String(this.ove.getFgcolor(), this.ove.getCode());
            if (string.startsWith("#")) {
                fgcolor = Color.parseColor(string);
            } else {
                fgcolor = Color.parseColor("#" + string);
            }
        } catch (UnsupportedEncodingException e) {

            Log.w("w", "optionvalue parse bgcolor error");
        }

        // Mode 2 swaps foreground and background.
        if (mode == 2) {
            this.setTextColor(bgcolor);
            this.setBackgroundColor(fgcolor);
        } else if (mode == 1) {
            this.setTextColor(fgcolor);
            this.setBackgroundColor(bgcolor);
        } else {
            this.setTextColor(fgcolor);
            this.setBackgroundColor(bgcolor);
        }
        setFontSize();
    }

    /**
     * Sets size in sp from the application's base size. Codes 1 to 10 multiply the base by 1 + 0.5
     * × (code − 1), so the range runs from 1× to 5.5×. Codes 11 to 20 use the factor for code − 10
     * at double width. Codes 21 to 30 use twice the factor for code − 20 at half width, which
     * makes glyphs only taller.
     */
    private void setFontSize() {
        GlobeApplication app = (GlobeApplication) ((BaseActivity) context)
                .getApplication();
        byte size = this.ove.getSize();
        switch (size) {
            case 1:
                this.setTextSize(app.getFontSize());
                break;
            // With a base of 16, code 2 gives 24sp at normal width, code 12 gives 24sp twice as
            // wide, and code 22 gives 48sp at half width.
            case 2:
                this.setTextSize(app.getFontSize() * 1.5f);
                break;
            case 3:
                this.setTextSize(app.getFontSize() * 2);
                break;
            case 4:
                this.setTextSize(app.getFontSize() * 2.5f);
                break;
            case 5:
                this.setTextSize(app.getFontSize() * 3);
                break;
            case 6:
                this.setTextSize(app.getFontSize() * 3.5f);
                break;
            case 7:
                this.setTextSize(app.getFontSize() * 4);
                break;
            case 8:
                this.setTextSize(app.getFontSize() * 4.5f);
                break;
            case 9:
                this.setTextSize(app.getFontSize() * 5);
                break;
            case 10:
                this.setTextSize(app.getFontSize() * 5.5f);
                break;
            case 11:
                this.setTextSize(app.getFontSize());
                this.setTextScaleX(2);
                break;
            case 12:
                this.setTextSize(app.getFontSize() * 1.5f);
                this.setTextScaleX(2);
                break;
            case 13:
                this.setTextSize(app.getFontSize() * 2);
                this.setTextScaleX(2);
                break;
            case 14:
                this.setTextSize(app.getFontSize() * 2.5f);
                this.setTextScaleX(2);
                break;
            case 15:
                this.setTextSize(app.getFontSize() * 3);
                this.setTextScaleX(2);
                break;
            case 16:
                this.setTextSize(app.getFontSize() * 3.5f);
                this.setTextScaleX(2);
                break;
            case 17:
                this.setTextSize(app.getFontSize() * 4);
                this.setTextScaleX(2);
                break;
            case 18:
                this.setTextSize(app.getFontSize() * 4.5f);
                this.setTextScaleX(2);
                break;
            case 19:
                this.setTextSize(app.getFontSize() * 5);
                this.setTextScaleX(2);
                break;
            case 20:
                this.setTextSize(app.getFontSize() * 5.5f);
                this.setTextScaleX(2);
                break;
            // Twice factor 1 gives the size of code 3, drawn at half width.
            case 21:
                this.setTextSize(app.getFontSize() * 2);
                this.setTextScaleX((float) 0.5);
                break;
            case 22:
                this.setTextSize((app.getFontSize() * 1.5f) * 2);
                this.setTextScaleX((float) 0.5);
                break;
            case 23:
                this.setTextSize((app.getFontSize() * 2) * 2);
                this.setTextScaleX((float) 0.5);
                break;
            case 24:
                this.setTextSize((app.getFontSize() * 2.5f) * 2);
                this.setTextScaleX((float) 0.5);
                break;
            case 25:
                this.setTextSize((app.getFontSize() * 3) * 2);
                this.setTextScaleX((float) 0.5);
                break;
            case 26:
                this.setTextSize((app.getFontSize() * 3.5f) * 2);
                this.setTextScaleX((float) 0.5);
                break;
            case 27:
                this.setTextSize((app.getFontSize() * 4) * 2);
                this.setTextScaleX((float) 0.5);
                break;
            case 28:
                this.setTextSize((app.getFontSize() * 4.5f) * 2);
                this.setTextScaleX((float) 0.5);
                break;
            case 29:
                this.setTextSize((app.getFontSize() * 5) * 2);
                this.setTextScaleX((float) 0.5);
                break;
            case 30:
                this.setTextSize((app.getFontSize() * 5.5f) * 2);
                this.setTextScaleX((float) 0.5);
                break;
            // Code 0, negative bytes and anything above 30 use the base size with no width
            // scaling.
            default:
                this.setTextSize(app.getFontSize());
                break;
        }
    }

    public OptionValueEntity getOptionValueEntity() {
        return ove;
    }

    /**
     * Replaces the stored entity only; the constructor's text, colors and size remain.
     */
    public void setOptionValueEntity(OptionValueEntity ove) {
        this.ove = ove;
    }

    /**
     * Requires a non-null entity, as set by either entity constructor.
     */
    public int getXcorrd() {
        return (this.ove.getX());
    }

    public int getYcorrd() {
        return (this.ove.getY());
    }

    public View getView() {
        return this;
    }
}
