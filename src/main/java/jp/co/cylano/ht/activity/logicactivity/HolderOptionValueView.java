/*
 * Holds the text view that shows an option value in a selection box.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.widget.TextView;

/**
 * SelectItem选择框视图容器
 */
final class HolderOptionValueView {

    public TextView selectItemOptionValue;//下拉框显示文本
}
