/*
 * Contract for an activity that parses a page entity into a layout, builds views from components,
 * and supplies messages and data.
 */
package jp.co.cylano.ht.activity.interf;

import android.widget.RelativeLayout;

import jp.co.cylano.entity.Components;
import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.ht.ui.HtView;

public interface ActivityDataMethod {
    public void parser(PageEntity pageEntity, RelativeLayout messageView);
    public HtView buildView(Components components) ;
    public Object getMessage(int version);
    public boolean getData();
}
