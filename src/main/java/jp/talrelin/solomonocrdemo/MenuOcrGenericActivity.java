/*
 * Shows the settings of a generic OCR menu, which arrives serialized in the launching intent, as
 * editable list rows, and returns the edited menu serialized when the back key is pressed.
 * onCreate deserializes the generic menu and the group menu, copies each setting into a row
 * object, and updateView binds the rows to the list view. The options item opens
 * EditFormatActivity with the current formats and the group names, and onActivityResult rebuilds
 * the format rows from its answer. On back, onKeyDown writes the row values into the generic menu,
 * rebuilds its format list and sets the result. The group menu is only read, to supply group names
 * to the editor.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import jp.talrelin.solomon.sdk.Ocr;
import jp.talrelin.solomon.sdk.SolomonFormatBuilder;
import jp.talrelin.solomon.sdk.SolomonMenuGeneric;
import jp.talrelin.solomon.sdk.SolomonMenuGroup;

public class MenuOcrGenericActivity extends Activity {

    /**
     * Filled in onCreate, then updated and serialized again in onKeyDown; it stays null if
     * deserialization throws.
     */
    private SolomonMenuGeneric mSolomonMenuGeneric;
    /**
     * Only read, to pass group names to the format editor; it is never written back or returned.
     */
    private SolomonMenuGroup mSolomonMenuGroup;

    /**
     * Rows are built with fixed labels when the field is initialized; onCreate then sets their
     * values from the deserialized menu.
     */
    private MenuFactory.Menu<Ocr.AlgorithmType> mMenuAlgorithm = MenuFactory.makeMenuAlgorithm("アルゴリズム");
    private MenuFactory.Menu<Ocr.VideoModeType> mMenuVideoMode = MenuFactory.makeMenuVideoMode("ビデオモード");
    /**
     * The two format rows are replaced rather than updated whenever the format list changes, so
     * they are null until onCreate assigns them.
     */
    private MenuFactory.MenuString mMenuFormat;
    private MenuFactory.MenuInt mMenuFormatCount;
    private MenuFactory.Menu<Boolean> mMenuLaplacian = MenuFactory.makeMenuBoolean("エッジ強調", new String[]{"オン", "オフ"});
    private MenuFactory.Menu<Boolean> mMenuVariableLength = MenuFactory.makeMenuBoolean("フォーマット長", new String[]{"可変長", "固定長"});
    private MenuFactory.MenuInt mMenuVariableLengthMin = MenuFactory.makeMenuInt("可変長最小文字数", 1, 50, 1);
    private MenuFactory.MenuInt mMenuVariableLengthMax = MenuFactory.makeMenuInt("可変長最大文字数", 1, 50, 1);
    private MenuFactory.Menu<Boolean> mMenuQuietZone = MenuFactory.makeMenuBoolean("クワイエットゾーン", new String[]{"オン", "オフ"});
    private MenuFactory.MenuInt mMenuThreshold = MenuFactory.makeMenuInt("閾値", 0, 9, 1);

    private void updateView() {
        // The array order is the on-screen row order. A new adapter is built on each call, so
        // replacing a row object is only shown after updateView runs again.
        MenuFactory.IMenu[] menus = {mMenuAlgorithm, mMenuVideoMode, mMenuLaplacian, mMenuVariableLength, mMenuVariableLengthMin, mMenuVariableLengthMax, mMenuQuietZone, mMenuFormatCount, mMenuFormat, mMenuThreshold };
        MenuHelper.CustomAdapterForMenu menuAdapter = new MenuHelper.CustomAdapterForMenu(this, menus);
        ListView listView = (ListView) findViewById(R.id.list_view_ocr_generic);
        listView.setAdapter(menuAdapter);
    }

    /**
     * onActivityResult matches this code to recognise the format editor's answer.
     */
    private static final int msEditFormatRequestCode = 1001;

    // Activity呼び出し
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu_ocr_format, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit-format item starts the editor; every item is still passed on to the
        // superclass.
        if (item.getItemId() == R.id.item_edit_format){
            Intent intent  = new Intent(this, EditFormatActivity.class);
            intent.putExtra("ocr_format_edit", mMenuFormat.getStringArray());
            // Newline entry is switched off for generic formats; the rows screen passes true here.
            intent.putExtra("ocr_fomat_build_is_enabled_newline", false);
            // The editor receives the upper limit on the format count from
            // SolomonMenuGeneric.formatCountMax().
            intent.putExtra("ocr_format_count_max", SolomonMenuGeneric.formatCountMax());
            intent.putExtra("ocr_format_group_names", MenuHelper.getGroupNames(mSolomonMenuGroup));
            startActivityForResult(intent, msEditFormatRequestCode);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled edit or another request code leaves the format rows unchanged.
        if(RESULT_OK == resultCode && msEditFormatRequestCode == requestCode){
            String[] formats = data.getStringArrayExtra("ocr_format_edit");
            // The count row comes from the length of the returned array, so three returned formats
            // show a count of 3.
            mMenuFormatCount = MenuFactory.makeMenuInt("登録フォーマット数", formats.length);
            mMenuFormat = MenuFactory.makeMenuString("登録フォーマット", formats, false);
            updateView();
        }
        else {
            // nothing to do.
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_ocr_generic);

        // If deserializing or reading a value throws, the message is shown and finish() is called;
        // finish() only asks for the activity to close, so execution still reaches updateView
        // below.
        try {
            Intent intent = getIntent();
            mSolomonMenuGeneric = SolomonMenuGeneric.deserialize(intent.getStringExtra("solomon_menu_generic"));
            mSolomonMenuGroup = SolomonMenuGroup.deserialize(intent.getStringExtra("solomon_menu_group"));
            
            // setting init value
            mMenuAlgorithm.setValue(mSolomonMenuGeneric.algorithm());
            mMenuVideoMode.setValue(mSolomonMenuGeneric.videoMode());
            mMenuLaplacian.setValue(mSolomonMenuGeneric.isEnabledLaplacianFilter());
            mMenuVariableLength.setValue(mSolomonMenuGeneric.isEnabledVariableLength());
            mMenuVariableLengthMin.setValue(mSolomonMenuGeneric.variableLengthMin());
            mMenuVariableLengthMax.setValue(mSolomonMenuGeneric.variableLengthMax());
            mMenuQuietZone.setValue(mSolomonMenuGeneric.isEnabledQuietZone());
            // The count row takes its number from formatCount(), while the format row takes its
            // strings from MenuHelper.getFormats.
            mMenuFormatCount = MenuFactory.makeMenuInt("登録フォーマット数", mSolomonMenuGeneric.formatCount());
            mMenuFormat = MenuFactory.makeMenuString("登録フォーマット", MenuHelper.getFormats(mSolomonMenuGeneric), false);
            mMenuThreshold.setValue(mSolomonMenuGeneric.threshold());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
        updateView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key copies the rows into the menu. The result is set before
        // super.onKeyDown, which passes the key on to the default back handling that closes the
        // activity.
        if (KeyEvent.KEYCODE_BACK == keyCode){
            Intent data = new Intent();
            // update menu
            mSolomonMenuGeneric.setAlgorithm(mMenuAlgorithm.value());
            mSolomonMenuGeneric.setVideoMode(mMenuVideoMode.value());
            mSolomonMenuGeneric.enableLaplacianFilter(mMenuLaplacian.value());
            mSolomonMenuGeneric.enableVariableLength(mMenuVariableLength.value());
            mSolomonMenuGeneric.setVariableLengthMin(mMenuVariableLengthMin.value());
            mSolomonMenuGeneric.setVariableLengthMax(mMenuVariableLengthMax.value());
            mSolomonMenuGeneric.enableQuietZone(mMenuQuietZone.value());
            // clear -> add because formats were already added
            String[] formats = mMenuFormat.getStringArray();
            // The list is cleared first so that afterwards it holds exactly the edited strings;
            // without this, the formats loaded in onCreate would stay next to the new ones.
            mSolomonMenuGeneric.clearFormat();
            for (String f : formats){
                // Each edited string is turned into a format object by
                // SolomonFormatBuilder.makeSolomonFormat before it is added.
                mSolomonMenuGeneric.addFormat(SolomonFormatBuilder.makeSolomonFormat(f));
            }
            mSolomonMenuGeneric.setThreshold(mMenuThreshold.value());
            // The menu is returned under the same extra key it was read from.
            data.putExtra("solomon_menu_generic", mSolomonMenuGeneric.serialize());
            setResult(Activity.RESULT_OK, data);
        }
        else {
            // do nothing for hardware key.
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only call the superclass; no state is saved or restored here.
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
