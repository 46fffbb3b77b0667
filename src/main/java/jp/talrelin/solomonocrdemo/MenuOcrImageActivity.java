/*
 * Edits the ROI width, the ROI height and the aimer-hit switch of an image menu that arrives
 * serialized in the intent. onCreate deserializes the menu and copies the three values into rows,
 * updateView binds the rows to the list, and on the back key onKeyDown copies them back and
 * returns the menu serialized.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import jp.talrelin.solomon.sdk.Ocr;
import jp.talrelin.solomon.sdk.SolomonMenuImage;

public class MenuOcrImageActivity extends Activity {

    private MenuFactory.Menu<Ocr.RoiSizeType> mMenuRoiWidth = MenuFactory.makeMenuRoiSize("ROI(幅)");
    private MenuFactory.Menu<Ocr.RoiSizeType> mMenuRoiHeight = MenuFactory.makeMenuRoiSize("ROI(高さ)");
    private MenuFactory.Menu<Boolean> mMenuAimerHit = MenuFactory.makeMenuBoolean("フォーカスモード", new String[]{"オン", "オフ"});

    /**
     * This default instance is replaced by the deserialized menu in onCreate.
     */
    private SolomonMenuImage mSolomonMenuImage = new SolomonMenuImage();

    private void updateView() {
        // The array order is the on-screen row order.
        MenuFactory.IMenu[] menus = { mMenuRoiWidth, mMenuRoiHeight, mMenuAimerHit };
        MenuHelper.CustomAdapterForMenu menuAdapter = new MenuHelper.CustomAdapterForMenu(this, menus);
        ListView listView;
        listView = (ListView) findViewById(R.id.list_view_ocr_image);
        listView.setAdapter(menuAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_ocr_image);

        Intent intent = getIntent();
        // Unlike the other menu screens, this step is not inside a try, so an exception here ends
        // onCreate before the rows are set.
        mSolomonMenuImage = SolomonMenuImage.deserialize(intent.getStringExtra("solomon_menu_image"));

        // setting init value
        mMenuRoiWidth.setValue(mSolomonMenuImage.roiWidth());
        mMenuRoiHeight.setValue(mSolomonMenuImage.roiHeight());
        mMenuAimerHit.setValue(mSolomonMenuImage.isEnabledAimerHit());

        updateView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The values are copied back and the result is set before the default back handling closes
        // the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode){
            Intent data = new Intent();
            // update menu
            mSolomonMenuImage.setRoiWidth(mMenuRoiWidth.value());
            mSolomonMenuImage.setRoiHeight(mMenuRoiHeight.value());
            mSolomonMenuImage.enableAimerHit(mMenuAimerHit.value());

            // The menu is returned under the same key it was read from.
            data.putExtra("solomon_menu_image", mSolomonMenuImage.serialize());
            setResult(Activity.RESULT_OK, data);
        }
        else {
            // do nothing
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
