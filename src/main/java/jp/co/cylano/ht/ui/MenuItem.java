/*
 * Shows a MenuItemEntity as a text view and reports the entity's coordinates; only the constructor
 * that takes the entity sets it, so the coordinate getters depend on that constructor.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.cylano.entity.MenuItemEntity;

public class MenuItem extends TextView {
    private MenuItemEntity mie;
    private Context context;
    
    public MenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuItem(Context context) {
        super(context);
    }

    /**
     * The only constructor that stores the entity; no text is set from it here.
     */
    public MenuItem(Context context, MenuItemEntity mie) {
        super(context);
        this.mie = mie;
    } 
    @Deprecated
    public int getXcorrd() {
        return this.mie.getX();
    }
    @Deprecated
    public int getYcorrd() {
        return this.mie.getY();
    }

    public View getView() {
        return this;
    }
}
