/*
 * Edits a list of named character groups that arrives serialized in the intent and returns the
 * list serialized when the back key is pressed. The working copy is kept in two parallel lists,
 * where the same index holds one group's name and its characters, and every add and remove changes
 * both lists. The add button starts BuildGroupActivity while the count is below the maximum, and
 * its answer is appended unless the name already exists. The delete button removes the checked
 * rows. On back, the group menu is cleared and rebuilt from the lists.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.talrelin.solomon.sdk.SolomonMenuGroup;

public class MenuOcrGroupActivity extends Activity {

    /**
     * The default instance is replaced in onCreate; it is rebuilt from the lists and serialized on
     * back.
     */
    private SolomonMenuGroup mSolomonMenuGroup = new SolomonMenuGroup();

    private int mGroupCountMax = SolomonMenuGroup.groupCountMax();
    private ListView mListViewDialog;
    /**
     * Parallel to mGroupNameList by index; the characters are kept in the visualized form from
     * MenuHelper.toVisualized.
     */
    private List<String[]> mGroupCharsList = new ArrayList<>();
    private List<String> mGroupNameList = new ArrayList<>();

    /**
     * The adapter lists only the names. The multiple-choice layout gives each row a checkbox, and
     * the delete button reads those checks.
     */
    private void updateView() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice,
                mGroupNameList);
        mListViewDialog.setAdapter(adapter);

        TextView groupCountTextView = (TextView) findViewById(R.id.text_view_ocr_group);
        // The label shows the current count and the maximum; for example, 2 groups with a maximum
        // of 8 read "登録グループ数 = 2(最大8)".
        groupCountTextView.setText(String.format("登録グループ数 = %d(最大%d)", mGroupNameList.size(), mGroupCountMax));
    }

    private static final int msBuildGroupRequestCode = 1001;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(RESULT_OK == resultCode && msBuildGroupRequestCode == requestCode){
            String[] chars = data.getStringArrayExtra("ocr_group_build_chars");
            String name = data.getStringExtra("ocr_group_build_name");
            // Group names must be unique. When a name is already present, a toast is shown and the
            // returned characters are discarded.
            if (mGroupNameList.indexOf(name) < 0) {
                // New
                mGroupNameList.add(name);
                mGroupCharsList.add(chars);
                updateView();
            } else {
                Toast.makeText(this, String.format("It is already in the list : %s.", name), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // nothing to do.
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_ocr_group);

        findViewById(R.id.button_ocr_group_delete).setOnClickListener(// グループ削除
                new View.OnClickListener() {
                    public void onClick(View v) {
                        int itemCount = mListViewDialog.getCount();
                        SparseBooleanArray checkedItems = mListViewDialog.getCheckedItemPositions();
                        // Removal runs from the last index down so that removing a row does not
                        // shift the rows still to be checked. For example, with rows 1 and 3 of 5
                        // checked, row 3 goes first and index 1 still points at the right row.
                        for (int i = itemCount - 1; i >= 0; i--) {
                            if (checkedItems.get(i)) {
                                mGroupNameList.remove(i);
                                mGroupCharsList.remove(i);
                            }
                        }
                        updateView();
                    }
                });

        findViewById(R.id.button_ocr_group_add).setOnClickListener(// グループ追加
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The limit is checked only when the builder is started, against the count
                        // at that moment.
                        if (mGroupNameList.size() < mGroupCountMax) {
                            Intent intent  = new Intent(MenuOcrGroupActivity.this, BuildGroupActivity.class);
                            startActivityForResult(intent, msBuildGroupRequestCode);
                        }
                        else {
                            Toast.makeText(MenuOcrGroupActivity.this, String.format("Oops! The number of formats is the maximum(%d).", mGroupCountMax), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        mListViewDialog = (ListView) findViewById(R.id.list_view_ocr_group);
        try {
            Intent intent = getIntent();
            mSolomonMenuGroup = SolomonMenuGroup.deserialize(intent.getStringExtra("solomon_menu_group"));
            // Both lists are cleared before they are filled, so they mirror the deserialized
            // groups exactly and stay the same length.
            mGroupNameList.clear();
            mGroupCharsList.clear();
            for (int i = 0; i < mSolomonMenuGroup.groupCount(); i++) {
                mGroupNameList.add(mSolomonMenuGroup.groupName(i));
                mGroupCharsList.add(MenuHelper.toVisualized(mSolomonMenuGroup.groupEnabledChars(i)));
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
        updateView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode){
            Intent data = new Intent();
            // update menu
            try {
                // The group is cleared and then re-added from the lists. If an add throws, a toast
                // is shown, and the result still carries the groups added before the failure.
                mSolomonMenuGroup.clearGroup();
                for (int i = 0; i < mGroupNameList.size(); i++) {
                    mSolomonMenuGroup.addGroup(mGroupNameList.get(i), MenuHelper.fromVisualized(mGroupCharsList.get(i)));
                }
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // The result is set even when rebuilding failed.
            data.putExtra("solomon_menu_group", mSolomonMenuGroup.serialize());
            setResult(Activity.RESULT_OK, data);
        }
        else {
            // do nothing for hardware key.
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
