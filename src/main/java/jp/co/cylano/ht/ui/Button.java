/*
 * Turns a ButtonEntity into a styled Android button: the constructor reads text, width, size,
 * alignment, font style, colours and the disable, visible and focus flags from the entity,
 * together with app-wide values from GlobeApplication and the "setting" SharedPreferences. The
 * steps must run in order: globe and code are set first, then setSize computes heigth, which
 * setMinHeight and the image scaling in setBg both read. setBg picks an image, colour or
 * state-list background, and getBg and getFg build the pressed, focused and enabled looks.
 * setTouchable and setEnabled switch between a flat grey disabled background and the one setBg
 * rebuilds.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.entity.ButtonEntity;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.custom.CustomButton;
import jp.co.cylano.ht.script.JSButton;
import jp.co.cylano.utils.ButtonDrawable;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.Logout;
import jp.co.cylano.utils.PaintBorderTool;

public class Button extends CustomButton implements HtView {
    /**
     * Owning context; the constructor and setTouchable cast it to BaseActivity, so any other
     * context type throws ClassCastException.
     */
    public Context context;
    public GlobeApplication globe;
    /**
     * Charset name from globe.getCode(), used to decode the entity's colour byte arrays into
     * strings.
     */
    String code;
    private ButtonEntity be;
    /**
     * Height of one text row in pixels, computed by setSize; getHeigth multiplies it by the
     * entity's row count.
     */
    private int heigth;
    private String param;
    JSButton js_button;

    /**
     * When false, the touch listener consumes every event, so the view's own click handling never
     * runs.
     */
    boolean touchable = true;

    public boolean isTouchable() {
        return touchable;
    }

    /**
     * Changes only the look and the touch flag, not the enabled state; false paints a grey
     * gradient with light text, true rebuilds the background through setBg and reapplies the text
     * colour.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        if (!touchable) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {Color.GRAY,Color.parseColor("#777777")});
            gd.setCornerRadius(4f);
            setBackgroundDrawable(gd);
            setTextColor(Color.parseColor("#eeeeee"));
        } else {
            try {
                setBg(new String(be.getBgcolor(), code));
                BaseActivity context = (BaseActivity) this.context;
                byte[] fgcolor;
                // An entity with no foreground colour falls back to the activity-wide fgcolor; if
                // both are null the text colour is left unchanged.
                if (be.getFgcolor() == null || be.getFgcolor().length <= 0) {
                    fgcolor = context.fgcolor;
                } else {
                    fgcolor = be.getFgcolor();
                }
                if (fgcolor != null) {
                    try {
                        String fg = new String(fgcolor, code);
                        if (!"".equals(fg)) {
                            // Colour strings may be stored without the leading '#', e.g. "ff0000"
                            // becomes "#ff0000" before parsing.
                            if (!fg.startsWith("#")) {
                                fg = "#" + fg;
                            }
                            setTextColor(getFg(fg));
                        }
                    } catch (Exception e) {
                        // Color.parseColor throws IllegalArgumentException on a bad colour string,
                        // which lands here and falls back to black text.
                        setTextColor(getFg("#000000"));
                        Log.w("Button", "fgcolor parse error!use the default.");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public Button(Context context, ButtonEntity be) {
        super(context);
        this.be = be;
        this.context = context;
        setText(be.getValue());
        // Black is set first so the text has a colour even when neither the entity nor the
        // activity supplies one.
        setTextColor(getFg("#000000"));
        setSingleLine(false);
        String string = context.getString(R.string.button_padding);
        // The padding resource is parsed as an integer, so a non-integer resource value throws
        // NumberFormatException here.
        setPadding(Integer.parseInt(string), 0, Integer.parseInt(string), 0);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);

        final BaseActivity activity = (BaseActivity) context;
        globe = (GlobeApplication) activity.getApplication();
        // Width is a signed byte, so only 1 to 127 sets a fixed width; for example width 5 with a
        // getBitmap() of 12 gives 60 pixels, while 0 or a negative value leaves the width unset.
        byte width = be.getWidth();
        setMinWidth(0);
        if (width > 0) {
            setWidth((int) (globe.getBitmap() * width));
        }
        // Must be set before setBg and the colour decoding below, which all pass it to new String.
        code = globe.getCode();
        setMinimumWidth(0);
        // Fills heigth; setMinHeight below and the image sizes in setBg depend on it, so this call
        // has to come first.
        setSize(be.getSize());
        // Runs after setSize, so for size mode 11 its gravity replaces the one setSize sets.
        setPosition();
        setTextBold();
        // Buttons with empty text, or all buttons when the global focus switch is on, never become
        // focusable.
        if (!be.getValue().equals("") && !globe.isButtonFocusDisable()) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
        setMinHeight(heigth);
        setMinimumHeight(heigth);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the default elevation animation that Lollipop and later apply on press.
            setStateListAnimator(null);
        }
        byte[] fgcolor;
        try {
            setBg(new String(be.getBgcolor(), code));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (be.getFgcolor() == null || be.getFgcolor().length <= 0) {
            fgcolor = activity.fgcolor;
        } else {
            fgcolor = be.getFgcolor();
        }
        if (fgcolor != null) {
            try {
                String fg = new String(fgcolor, code);
                if (!"".equals(fg)) {
                    // Validates the colour before use; an invalid value throws into the catch
                    // below, which sets black text.
                    Color.parseColor(fg.startsWith("#") ? fg : "#" + fg);
                    if (!fg.startsWith("#")) {
                        fg = "#" + fg;
                    }
                    setTextColor(getFg(fg));
                }
            } catch (Exception e) {
                setTextColor(getFg("#000000"));
                Log.w("Button", "fgcolor parse error!use the default.");
            }
        }
        // The flag's meaning depends on globe.getChangeDisable(): in mode 2 a value of 1 disables
        // the button, in any other mode a value of 0 does.
        if (globe.getChangeDisable() == 2) {
            if (be.getDisable() == 1) {
                setTouchable(false);
            }
        } else if (be.getDisable() == 0) {
            setTouchable(false);
        }
        // Same inversion as the disable flag; INVISIBLE hides the button but keeps its space in
        // the layout.
        if (globe.getChangeVisible() == 2) {
            if (be.getVisible() == 1) {
                setVisibility(LinearLayout.INVISIBLE);
            }
        } else if (be.getVisible() == 0) {
            setVisibility(LinearLayout.INVISIBLE);
        }
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // A focus value of 2 makes this the button focused when the screen is built.
        if (be.getFocus() == 2) {
            requestFocus();
            requestFocusFromTouch();
        }
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release it logs the currently focused input's parameter and text, then the
                // button's text, whether or not the button is touchable.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (activity.onfoucsInput != null) {
                        Logout.writeInputLog(Logout.INPUT_STATE_BU_PARAM, activity.onfoucsInput.getIe().getParam(true),
                                activity.onfoucsInput.input.getText().toString());
                    }
                    Logout.writeButtonLog(Logout.BUTTON_STATE_BU_TOUCH, "", Button.this.getText().toString());
                }
                // Returning true when not touchable consumes the event, so no click reaches the
                // button.
                return !isTouchable();
            }
        });
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    private void setPosition() {
        // Only the first four entries of the returned buffer are read, each as a 0/1 flag: left,
        // right, top, bottom.
        byte[] buffer = DataUtils.get10To2(be.getPosition(), 8);
        int gravity;
        if (buffer[0] == 1) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.CENTER_HORIZONTAL;
        }
        if (buffer[1] == 1) {
            gravity = Gravity.RIGHT;
        }
        // Both flags set acts the same as neither; for example [1,0,0,1] gives LEFT|BOTTOM and
        // [1,1,0,0] gives CENTER_HORIZONTAL|CENTER_VERTICAL.
        if (buffer[0] == 1 && buffer[1] == 1) {
            gravity = Gravity.CENTER_HORIZONTAL;
        }
        int vertical;
        if (buffer[2] == 1) {
            vertical = Gravity.TOP;
        } else {
            vertical = Gravity.CENTER_VERTICAL;
        }
        if (buffer[3] == 1) {
            vertical = Gravity.BOTTOM;
        }
        if (buffer[2] == 1 && buffer[3] == 1) {
            vertical = Gravity.CENTER_VERTICAL;
        }
        setGravity(gravity | vertical);
    }

    private void setTextBold() {
        SharedPreferences setPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // An unknown font_name keeps Typeface.DEFAULT because the switch has no default branch.
        String fontfamily = setPreferences.getString("font_name", "normal");
        Typeface tf = Typeface.DEFAULT;
        switch (fontfamily) {
            case "serif":
                tf = Typeface.SERIF;
                break;
            case "sans":
                tf = Typeface.SANS_SERIF;
                break;
            case "normal":
                tf = Typeface.DEFAULT;
                break;
            case "monospace":
                tf = Typeface.MONOSPACE;
                break;
        }
        int mode = Typeface.NORMAL;
        // Flags in order: bold, italic, underline, strike-through; bold and italic go to the
        // typeface, the other two to the paint.
        byte[] buffer = DataUtils.get10To2(be.getBold(), 8);
        if (buffer[0] == 1) {
            mode |= Typeface.BOLD;
        }
        if (buffer[1] == 1) {
            mode |= Typeface.ITALIC;
        }
        int flag = 0;
        if (buffer[2] == 1) {
            flag |= Paint.UNDERLINE_TEXT_FLAG;
        }
        if (buffer[3] == 1) {
            flag |= Paint.STRIKE_THRU_TEXT_FLAG;
        }
        // setFlags replaces every paint flag, anti-alias included, so anti-aliasing has to be
        // turned back on afterwards.
        getPaint().setFlags(flag);
        getPaint().setAntiAlias(true);
        setTypeface(tf, mode);
    }

    public void setBg(String bgcolor) {
        SharedPreferences setAddress = context.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
        // Folder for background images; defaults to htClient under external storage when no
        // download path is saved.
        String path = setAddress.getString("file_download", Environment.getExternalStorageDirectory().getPath() + "/htClient/");
        int guimode = 1;
        SharedPreferences setPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        try {
            // A missing or non-numeric GUIMode keeps mode 1.
            guimode = Integer.parseInt(setPreferences.getString("GUIMode", "1"));
        } catch (Exception e) {
        }
        byte width = be.getWidth();
        // A zero width is replaced by the trimmed text length, e.g. "OK" gives 2; a button with
        // blank text returns here and gets no background at all.
        if (width == 0) {
            if (TextUtils.isEmpty(be.getValue().trim())) {
                return;
            }
            width = (byte) (be.getValue().trim().length());
        }
        // Mode 4 loads three fixed image files scaled to the button's size.
        if (guimode == 4) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            String normaldrawable = path + "hywayoem_button_normal.jpg";
            String pressdrawable = path + "hywayoem_button_press.jpg";
            String focusdrawable = path + "hywayoem_button_focus.jpg";

            Drawable drawableNormal = ButtonDrawable.getNormalDrawable(normaldrawable,
                    (int) (globe.getBitmap() * width), this.heigth);
            Drawable drawablePressed = ButtonDrawable.getPressDrawable(pressdrawable,
                    (int) (globe.getBitmap() * width), this.heigth);
            Drawable drawableFocus = ButtonDrawable.getFocusDrawable(focusdrawable,
                    (int) (globe.getBitmap() * width), this.heigth);

            // StateListDrawable uses the first matching state, so pressed is added before focused
            // and both before plain enabled.
            if (drawablePressed != null) {
                stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, drawablePressed);
            }

            if (drawableFocus != null) {
                stateListDrawable.addState(View.FOCUSED_STATE_SET, drawableFocus);
            }

            // The state list is used only when the normal image loads; otherwise control falls
            // through to the colour or file-name handling below.
            if (drawableNormal != null) {
                stateListDrawable.addState(View.ENABLED_STATE_SET, drawableNormal);
                setBackgroundDrawable(stateListDrawable);
                return;
            }

        }
        // Without a normal image the colour or image background is used
        if (bgcolor != null) {
            try {
                // Names ending in jpg, jpeg, bmp, gif or png, in any letter case, are loaded as an
                // image file from the download folder.
                if (bgcolor.matches(
                        "^.*?\\.([j,J][p,P][g,G]|[j,J][p,P][e,E][g,G]|[b,B][m,M][p,P]|[g,G][i,I][f,F]|[p,P][n,N][g,G])$")) {
                    if (!path.endsWith("/")) {
                        path += "/";
                    }
                    path += bgcolor;
                    BitmapDrawable drawable = getBgDrawable(path, (int) (globe.getBitmap() * width), this.heigth);
                    // getBgDrawable returns null when the file cannot be decoded, which leaves the
                    // button with no background.
                    setBackgroundDrawable(drawable);

                } else {
                    // Grey is applied first so the button keeps a background if the entity colour
                    // is empty.
                    StateListDrawable drawable = getBg(Color.parseColor("#999999"));
                    setBackgroundDrawable(drawable);
                    if (bgcolor != null && !"".equals(bgcolor)) {
                        if (!bgcolor.startsWith("#")) {
                            bgcolor = "#" + bgcolor;
                        }
                        drawable = getBg(Color.parseColor(bgcolor));
                        setBackgroundDrawable(drawable);
                    }
                }
            } catch (Exception e) {
                // Reached when the colour string does not parse; the button falls back to the grey
                // state background.
                StateListDrawable drawable = getBg(Color.parseColor("#999999"));
                setBackgroundDrawable(drawable);
            }
        }
    }

    public ButtonEntity getBe() {
        return be;
    }

    public void setBe(ButtonEntity be) {
        this.be = be;
    }

    @Override
    public int getXcorrd() {
        return be.getX();
    }

    @Override
    public int getYcorrd() {
        return be.getY();
    }

    @Override
    public int getAdjustX() {
        return ByteMothedFactory.parserAdjust(be.getAdjustX());
    }

    @Override
    public int getAdjustY() {
        return ByteMothedFactory.parserAdjust(be.getAdjustY());
    }

    private void setSize(int mode) {
        float fontSize = 1.0f;
        // Font index 1 to 9 enlarges text in 10% steps and 129 to 137 shrinks it; e.g. 3 gives 1.3
        // and 130 gives 0.8, and any other value keeps 1.0.
        int fontIndex = be.getFontSize();
        if (fontIndex > 0 && fontIndex < 10) {
            fontSize = fontSize + (fontIndex * 0.1f);
        } else if (fontIndex > 128 && fontIndex < 138) {
            fontSize = fontSize - ((fontIndex - 128) * 0.1f);
        }
        this.heigth = globe.getClospan_height();
        // Modes 1 to 10 scale both text and row height by 1.0 to 5.5 in steps of 0.5; with a base
        // height of 40, mode 2 gives 60 and mode 3 gives 80.
        switch (mode) {
            case 1:
                setTextSize(globe.getFontSize() * fontSize);
                break;
            case 2:
                setTextSize(((globe.getFontSize() * fontSize) * 1.5f));
                this.heigth = (int) (this.heigth * 1.5);
                break;
            case 3:
                setTextSize(globe.getFontSize() * fontSize * 2.0f);
                this.heigth = this.heigth * 2;
                break;
            case 4:
                setTextSize(((globe.getFontSize() * fontSize) * 2.5f));
                this.heigth = (int) (this.heigth * 2.5);
                break;
            case 5:
                setTextSize(globe.getFontSize() * fontSize * 3.0f);
                this.heigth = this.heigth * 3;
                break;
            case 6:
                setTextSize(((globe.getFontSize() * fontSize) * 3.5f));
                this.heigth = (int) (this.heigth * 3.5);
                break;
            case 7:
                setTextSize(globe.getFontSize() * fontSize * 4.0f);
                this.heigth = this.heigth * 4;
                break;
            case 8:
                setTextSize(((globe.getFontSize() * fontSize) * 4.5f));
                this.heigth = (int) (this.heigth * 4.5);
                break;
            case 9:
                setTextSize(globe.getFontSize() * fontSize * 5.0f);
                this.heigth = this.heigth * 5;
                break;
            case 10:
                setTextSize(((globe.getFontSize() * fontSize) * 5.5f));
                this.heigth = (int) (this.heigth * 5.5);
                break;
            // Modes 11 to 20 repeat those scales with text stretched twice as wide; mode 11 alone
            // leaves the row height unscaled.
            case 11:// 2倍横

                setTextSize(globe.getFontSize() * fontSize);
                setTextScaleX(2);
                setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                break;
            case 12:
                setTextSize(((globe.getFontSize() * fontSize) * 1.5f));
                setTextScaleX(2);
                this.heigth = (int) (this.heigth * 1.5);
                break;

            case 13:
                setTextSize(globe.getFontSize() * fontSize * 2.0f);
                setTextScaleX(2);
                this.heigth = this.heigth * 2;
                break;
            case 14:
                setTextSize(((globe.getFontSize() * fontSize) * 2.5f));
                setTextScaleX(2);
                this.heigth = (int) (this.heigth * 2.5);
                break;
            case 15:
                setTextSize(globe.getFontSize() * fontSize * 3.0f);
                setTextScaleX(2);
                this.heigth = this.heigth * 3;
                break;
            case 16:
                setTextSize(((globe.getFontSize() * fontSize) * 3.5f));
                setTextScaleX(2);
                this.heigth = (int) (this.heigth * 3.5);
                break;
            case 17:
                setTextSize(globe.getFontSize() * fontSize * 4.0f);
                setTextScaleX(2);
                this.heigth = this.heigth * 4;
                break;
            case 18:
                setTextSize(((globe.getFontSize() * fontSize) * 4.5f));
                setTextScaleX(2);
                this.heigth = (int) (this.heigth * 4.5);
                break;
            case 19:
                setTextSize(globe.getFontSize() * fontSize * 5.0f);
                setTextScaleX(2);
                this.heigth = this.heigth * 5;
                break;
            case 20:
                setTextSize(((globe.getFontSize() * fontSize) * 5.5f));
                setTextScaleX(2);
                this.heigth = (int) (this.heigth * 5.5);
                break;

            // Modes 21 to 30 double both text size and row height of the matching lower mode and
            // squeeze the text to half width; e.g. mode 22 with base 40 gives 120.
            case 21:
                setTextSize(globe.getFontSize() * fontSize * 2.0f);
                setTextScaleX(0.5f);
                this.heigth = this.heigth * 2;
                break;
            case 22:
                setTextSize(((globe.getFontSize() * fontSize) * 1.5f) * 2.0f);
                setTextScaleX(0.5f);
                this.heigth = (int) (this.heigth * 1.5 * 2);
                break;

            case 23:
                setTextSize(globe.getFontSize() * fontSize * 2.0f * 2.0f);
                setTextScaleX(0.5f);
                this.heigth = this.heigth * 2 * 2;
                break;
            case 24:
                setTextSize(((globe.getFontSize() * fontSize) * 2.5f) * 2.0f);
                setTextScaleX(0.5f);
                this.heigth = (int) (this.heigth * 2 * 2.5);
                break;
            case 25:
                setTextSize(globe.getFontSize() * fontSize * 3.0f * 2.0f);
                setTextScaleX(0.5f);
                this.heigth = this.heigth * 2 * 3;
                break;
            case 26:
                setTextSize(((globe.getFontSize() * fontSize) * 3.5f) * 2.0f);
                setTextScaleX(0.5f);
                this.heigth = (int) (this.heigth * 2 * 3.5);
                break;
            case 27:
                setTextSize(globe.getFontSize() * fontSize * 4.0f * 2.0f);
                this.heigth = this.heigth * 2 * 4;
                setTextScaleX(0.5f);
                break;
            case 28:
                setTextSize(((globe.getFontSize() * fontSize) * 4.5f) * 2.0f);
                setTextScaleX(0.5f);
                this.heigth = (int) (this.heigth * 2 * 4.5);
                break;
            case 29:
                setTextSize(globe.getFontSize() * fontSize * 5.0f * 2.0f);
                setTextScaleX(0.5f);
                this.heigth = this.heigth * 2 * 5;
                break;
            case 30:
                setTextSize(((globe.getFontSize() * fontSize) * 5.5f) * 2.0f);
                setTextScaleX(0.5f);
                this.heigth = (int) (this.heigth * 2 * 5.5);
                break;
            default:
                setTextSize(globe.getFontSize() * fontSize);
                break;
        }
        // With a multiplier of 0 each text line is spaced exactly heigth pixels apart.
        setLineSpacing(this.heigth, 0);
        // In height mode 1 the scaled value is used only for line spacing; heigth goes back to the
        // base row height, so the minimum height and getHeigth stay unscaled.
        if (globe.getHeightMode() == 1) {
            this.heigth = globe.getClospan_height();
        }
    }

    public int getHeigth() {
        // Entity row count times the row height, e.g. 2 rows at 40 pixels gives 80.
        return be.getHeight() * heigth;
    }

    public void setHeigth(int heigth) {
        this.heigth = heigth;
    }

    /**
     * 根据配置文件得到显示设置颜色
     */
    public ColorStateList getFg(String defColorRGB) {
        // Pressed and focused states use the ButtonFocusFgColor setting, falling back to the given
        // colour when it is missing or invalid, while plain enabled uses the given colour; an
        // invalid defColorRGB throws.
        SharedPreferences setPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        String colorRGB = setPreferences.getString("ButtonFocusFgColor", defColorRGB);
        try {
            Color.parseColor(colorRGB);
        } catch (Exception e) {
            colorRGB = defColorRGB;
        }
        int[] colors = new int[]{Color.parseColor(colorRGB), Color.parseColor(colorRGB),
                Color.parseColor(defColorRGB)};
        int[][] states = new int[3][2];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        return new ColorStateList(states, colors);
    }

    /**
     * 根据配置文件得到显示设置颜色
     */
    public StateListDrawable getBg(int defColor) {
        StateListDrawable stateListDrawable = null;

        byte border = be.getBorder();
        int border_color = Color.BLACK;
        try {
            // A blank or unparseable border colour leaves the border black.
            String str = new String(be.getBorderColor(), globe.getCode());
            if (!"".equals(str)) {
                if (!str.startsWith("#")) {
                    str = "#" + str;
                }

                border_color = Color.parseColor(str);
            }
        } catch (Exception e) {
            border_color = Color.BLACK;
        }

        SharedPreferences setPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        String gradient = setPreferences.getString("Btn_Gradient_Color", "1");
        // Highlight colour for pressed and focused states; an invalid saved value falls back to
        // "#ff8c00".
        String colorRGB = setPreferences.getString("ButtonFocusBgColor", "#ff8c00");

        try {
            Color.parseColor(colorRGB);
        } catch (Exception e) {
            colorRGB = "#ff8c00";
        }

        stateListDrawable = new StateListDrawable();
        // Both sizes scale with the row height; for 40 pixels the corner radius is 5.0 and the
        // stroke is 2 (40/30 = 1 in integer division, plus 1).
        float roundRadius = (globe.getClospan_height() / 10f) + 1;
        int strokeWidth = (globe.getClospan_height() / 30) + 1;

        // Style "0" stacks a gradient frame under a solid rounded fill, inset at the right and
        // bottom so the frame shows along those edges.
        if (gradient.equals("0")) {

            Drawable normalFrameDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{Color.TRANSPARENT, Color.parseColor("#777777")});
            ((GradientDrawable) normalFrameDrawable).setShape(GradientDrawable.RECTANGLE);
            ((GradientDrawable) normalFrameDrawable).setCornerRadius(roundRadius);

            Drawable normalBgDrawable = new GradientDrawable();
            ((GradientDrawable) normalBgDrawable).setColor(defColor);
            ((GradientDrawable) normalBgDrawable).setShape(GradientDrawable.RECTANGLE);
            ((GradientDrawable) normalBgDrawable).setCornerRadius(roundRadius);

            Drawable focusFramrDrawbale = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{Color.TRANSPARENT, Color.parseColor(colorRGB)});
            ((GradientDrawable) focusFramrDrawbale).setShape(GradientDrawable.RECTANGLE);
            ((GradientDrawable) focusFramrDrawbale).setCornerRadius(roundRadius);

            Drawable focusBgDrawbale = new GradientDrawable();
            ((GradientDrawable) focusBgDrawbale).setColor(Color.parseColor(colorRGB));
            ((GradientDrawable) focusBgDrawbale).setShape(GradientDrawable.RECTANGLE);
            ((GradientDrawable) focusBgDrawbale).setCornerRadius(roundRadius);

            Drawable[] layerPressedDrawables = new Drawable[]{focusFramrDrawbale, focusBgDrawbale};
            LayerDrawable layerPressedDrawable = new LayerDrawable(layerPressedDrawables);
            // Insets come from the screen size, e.g. 480 by 800 gives 2 and 3 pixels; they are 0
            // on screens narrower or shorter than 240.
            int z = globe.getWidth() / 240;
            int t = globe.getHeight() / 240;
            layerPressedDrawable.setLayerInset(1, 0, 0, z, t);

            Drawable[] layerNormalDrawables = new Drawable[]{normalFrameDrawable, normalBgDrawable};
            LayerDrawable layerNormalDrawable = new LayerDrawable(layerNormalDrawables);
            layerNormalDrawable.setLayerInset(1, 0, 0, z, t);

            stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, layerPressedDrawable);
            stateListDrawable.addState(View.FOCUSED_STATE_SET,layerPressedDrawable);
            stateListDrawable.addState(View.ENABLED_STATE_SET, layerNormalDrawable);
        } else if (gradient.equals("2")) {
            Drawable normalDrawable = PaintBorderTool.getBorderDrawable(border, Color.parseColor(colorRGB),
                    border_color, roundRadius, strokeWidth, GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{Color.parseColor(colorRGB), Color.parseColor(colorRGB)});
            stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, normalDrawable);
            Drawable Widget_PressDrawable = PaintBorderTool.getBorderDrawable(border, defColor, border_color, roundRadius, strokeWidth,
                    GradientDrawable.Orientation.BOTTOM_TOP, new int[]{defColor, defColor});

            stateListDrawable.addState(View.FOCUSED_STATE_SET,normalDrawable);
            stateListDrawable.addState(View.ENABLED_STATE_SET, Widget_PressDrawable);
        } else {
            Drawable normalDrawable = PaintBorderTool.getBorderDrawable(border, Color.parseColor(colorRGB),
                    border_color, roundRadius, strokeWidth, GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{Color.parseColor("#ffc2b7"), Color.parseColor(colorRGB)});
            stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, normalDrawable);
            Drawable Widget_PressDrawable = PaintBorderTool.getBorderDrawable(border, defColor, border_color, roundRadius, strokeWidth,
                    GradientDrawable.Orientation.BOTTOM_TOP, new int[]{defColor, Color.parseColor("#ffffff")});

            stateListDrawable.addState(View.FOCUSED_STATE_SET, normalDrawable);
            stateListDrawable.addState(View.ENABLED_STATE_SET, Widget_PressDrawable);
        }

        return stateListDrawable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {Color.GRAY,Color.parseColor("#777777")});
            gd.setCornerRadius(4f);
            setBackgroundDrawable(gd);
        } else {
            try {
                setBg(new String(be.getBgcolor(), code));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public BitmapDrawable getBgDrawable(String pathString, int width, int height) {
        // Returns null when the file cannot be decoded; a zero target size falls back to the
        // image's own size, e.g. a 100x40 image with width 0 and height 60 is scaled to 100x60.
        Bitmap bitmap = BitmapFactory.decodeFile(pathString);
        if (bitmap == null) {
            return null;
        }
        if (width == 0) {
            width = bitmap.getWidth();
        }
        if (height == 0) {
            height = bitmap.getHeight();
        }
        if (width == 0 && height == 0) {
            return new BitmapDrawable(bitmap);
        }
        // 缩放图片的尺寸
        Bitmap newbmp = zoomImg(bitmap, width, height);
        return new BitmapDrawable(newbmp);
    }

    /**
     * Draws the image through a rounded-rectangle mask: the shape is painted first and SRC_IN
     * keeps only the image pixels inside it; a 200x100 image gets an inner rectangle inset by 4
     * and 2 pixels.
     */
    public static BitmapDrawable toRoundCorner(Bitmap bitmap, int cornerDips) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        Rect taggerRect = new Rect(bitmap.getWidth() / 50,
                bitmap.getHeight() / 50,
                bitmap.getWidth() - (bitmap.getWidth() / 50),
                bitmap.getHeight() - (bitmap.getHeight() / 50));
        RectF taggerRectF = new RectF(taggerRect);
        float roundPx = cornerDips;
        paint.setAntiAlias(true);
        // transparent everything
        canvas.drawARGB(0, 0, 0, 0);
        // all edge
        paint.setColor(0xff424242);
        // all rectangle diagonal corners will be rounded
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // Inner area
        canvas.drawRoundRect(taggerRectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return new BitmapDrawable(output);
    }

    // 图片缩放
    public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        // Scale factors are target over source size, e.g. 200 to 100 pixels gives 0.5;
        // createBitmap with filtering true smooths the result.
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * The paired JSButton is only stored and returned here; nothing in this class reads it.
     */
    public JSButton getJs_button() {
        return js_button;
    }

    public void setJs_button(JSButton js_button) {
        this.js_button = js_button;
    }

    @Override
    public View getView() {
        return this;
    }
}
