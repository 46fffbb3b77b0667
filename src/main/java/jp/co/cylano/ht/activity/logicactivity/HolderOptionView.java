/*
 * Plain holder for the views of one selection-list row. It has no behavior of its own.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * SelectItem选择框视图容器
 */
final class HolderOptionView {

    public ImageView selectStatusImage;//列表项左上角状态显示
    public TextView selectIndex;//列表项编号标记
    public ImageView selectItemEnt;//列表项回车标示
    public TextView selectItemOption;//列表项显示文本
}
