/*
 * Edits the settings of a row-based OCR menu that arrives serialized together with a group menu,
 * and returns it serialized on the back key. The flow matches the generic menu screen: onCreate
 * seeds the rows, updateView binds them, the options item opens EditFormatActivity, and its result
 * replaces the format rows. This screen has fewer settings, with no variable-length bounds and no
 * quiet zone, and it asks the editor to allow newlines. On back, the format rebuild runs inside a
 * try, so a format string that fails to convert shows a message while the result is still
 * returned.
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
import jp.talrelin.solomon.sdk.SolomonMenuGroup;
import jp.talrelin.solomon.sdk.SolomonMenuRows;

public class MenuOcrRowsActivity extends Activity {

    /**
     * Deserialized in onCreate and returned on back; it stays null if deserialization throws.
     */
    private SolomonMenuRows mSolomonMenuRows;
    /**
     * Only read, to pass group names to the format editor.
     */
    private SolomonMenuGroup mSolomonMenuGroup;

    private MenuFactory.Menu<Ocr.AlgorithmType> mMenuAlgorithm = MenuFactory.makeMenuAlgorithm("アルゴリズム");
    private MenuFactory.Menu<Ocr.VideoModeType> mMenuVideoMode = MenuFactory.makeMenuVideoMode("ビデオモード");
    /**
     * Replaced, not updated, on each format change, together with mMenuFormatCount.
     */
    private MenuFactory.MenuString mMenuFormat;
    private MenuFactory.MenuInt mMenuFormatCount;
    private MenuFactory.Menu<Boolean> mMenuLaplacian = MenuFactory.makeMenuBoolean("エッジ強調", new String[]{"オン", "オフ"});
    private MenuFactory.Menu<Boolean> mMenuVariableLength = MenuFactory.makeMenuBoolean("読取フォーマット", new String[]{"可変長", "固定長"});
    private MenuFactory.MenuInt mMenuThreshold = MenuFactory.makeMenuInt("閾値", 0, 9, 1);

    private void updateView() {
        // The array order is the on-screen row order; a new adapter is built on each call.
        MenuFactory.IMenu[] menus = {mMenuAlgorithm, mMenuVideoMode,  mMenuLaplacian, mMenuVariableLength, mMenuFormatCount, mMenuFormat, mMenuThreshold };
        MenuHelper.CustomAdapterForMenu menuAdapter = new MenuHelper.CustomAdapterForMenu(this, menus);
        ListView listView;
        listView = (ListView) findViewById(R.id.list_view_ocr_rows);
        listView.setAdapter(menuAdapter);
    }

    private static final int msEditFormatRequestCode = 1001;

    // Activity呼び出し
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu_ocr_format, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_edit_format){
            Intent intent  = new Intent(this, EditFormatActivity.class);
            intent.putExtra("ocr_format_edit", mMenuFormat.getStringArray());
            // Newline entry is allowed for row formats; the generic screen passes false.
            intent.putExtra("ocr_fomat_build_is_enabled_newline", true);
            // The format limit comes from SolomonMenuRows.formatCountMax().
            intent.putExtra("ocr_format_count_max", SolomonMenuRows.formatCountMax());
            intent.putExtra("ocr_format_group_names", MenuHelper.getGroupNames(mSolomonMenuGroup));
            startActivityForResult(intent, msEditFormatRequestCode);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only an OK answer to this request code replaces the format rows; the count row is taken
        // from the array length.
        if(RESULT_OK == resultCode && msEditFormatRequestCode == requestCode){
            String[] formats = data.getStringArrayExtra("ocr_format_edit");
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
        setContentView(R.layout.activity_menu_ocr_rows);

        // If this throws, a toast is shown and finish() is called, and updateView below still
        // runs.
        try {
            Intent intent = getIntent();
            mSolomonMenuRows = SolomonMenuRows.deserialize(intent.getStringExtra("solomon_menu_rows"));
            mSolomonMenuGroup = SolomonMenuGroup.deserialize(intent.getStringExtra("solomon_menu_group"));

            // setting init value
            mMenuAlgorithm.setValue(mSolomonMenuRows.algorithm());
            mMenuVideoMode.setValue(mSolomonMenuRows.videoMode());
            mMenuLaplacian.setValue(mSolomonMenuRows.isEnabledLaplacianFilter());
            mMenuVariableLength.setValue(mSolomonMenuRows.isEnabledVariableLength());
            mMenuFormatCount = MenuFactory.makeMenuInt("登録フォーマット数", mSolomonMenuRows.formatCount());
            mMenuFormat = MenuFactory.makeMenuString("登録フォーマット", MenuHelper.getFormats(mSolomonMenuRows), false);
            mMenuThreshold.setValue(mSolomonMenuRows.threshold());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
        updateView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key writes the rows back; the result must be set before the default
        // handling closes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode){
            Intent data = new Intent();
            // update menu
            mSolomonMenuRows.setAlgorithm(mMenuAlgorithm.value());
            mSolomonMenuRows.setVideoMode(mMenuVideoMode.value());
            mSolomonMenuRows.enableLaplacianFilter(mMenuLaplacian.value());
            mSolomonMenuRows.enableVariableLength(mMenuVariableLength.value());
            // The list is cleared, then rebuilt from the edited strings. If a string fails to
            // convert, the formats added before it remain, and the threshold and result are still
            // set.
            try {
                // clear -> add because formats are already added
                String[] formats = mMenuFormat.getStringArray();
                mSolomonMenuRows.clearFormat();
                for (String f : formats){
                    mSolomonMenuRows.addFormat(SolomonFormatBuilder.makeSolomonFormat(f));
                }
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            mSolomonMenuRows.setThreshold(mMenuThreshold.value());
            // The menu is returned under the key it was read from.
            data.putExtra("solomon_menu_rows", mSolomonMenuRows.serialize());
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
