/*
 * Shows the combined settings menu for decoder, aiming, buzzer, buzzer volume, illumination LED,
 * viewer and read mode, each held in a MenuFactory.Menu. onCreate seeds every menu from the
 * launching intent, and updateView lists them through MenuHelper.CustomAdapterForMenu. The back
 * key writes each current value back under the same extra key it was read from. Enum settings
 * travel as their constant names, converted with valueOf on the way in and name() on the way out,
 * so the caller can round-trip them.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import jp.talrelin.solomon.sdk.Ocr;
import jp.talrelin.solomon.sdk.Scan;

/**
 * 総合設定メニューに関するアクティビティ.
 * 
 */
public class MenuAllActivity extends Activity {
	// メニュー関連.
	private MenuFactory.Menu<Ocr.DecoderType> mMenuDecoder = MenuFactory.makeMenuDecoder("デコーダー");
	private MenuFactory.Menu<Boolean> mMenuAimer = MenuFactory.makeMenuBoolean("エーミング", new String[]{"オン", "オフ"});
	private MenuFactory.Menu<Scan.BuzzerType> mMenuBuzzer = MenuFactory.makeMenuBuzzer("グッドブザー音");
	private MenuFactory.Menu<Scan.BuzzerVolumeType> mMenuBuzzerVolume = MenuFactory.makeMenuBuzzerVolume("グッドブザー音量");
	private MenuFactory.Menu<Boolean> mMenuIllumination = MenuFactory.makeMenuBoolean("照明LED", new String[]{"オン", "オフ"});
	private MenuFactory.Menu<Scan.DecodeViewType> mMenuDecodeView = MenuFactory.makeMenuDecodeView("ビューワー");
	private MenuFactory.Menu<Scan.ReadType> mMenuScanRead = MenuFactory.makeMenuScanRead("読取");
	
	/**
     * メニューの内容を表示する.
     */
    private void updateView() {
		// メニューを選択するためのリストビューを更新する.
		List<MenuFactory.IMenu> menuList = Arrays.asList(
			mMenuDecoder,
			mMenuAimer,
			mMenuBuzzer,
			mMenuBuzzerVolume,
			mMenuIllumination,
			mMenuDecodeView,
			mMenuScanRead
		);
		// The order of menuList sets the order of the rows on screen.
		MenuHelper.CustomAdapterForMenu adapter = new MenuHelper.CustomAdapterForMenu(
				this, menuList.toArray(new MenuFactory.IMenu[menuList.size()]));
		ListView listView = (ListView) findViewById(R.id.list_view_menu_all);
		listView.setAdapter(adapter);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  		setContentView(R.layout.activity_menu_all);
		
		{
			// The caller must supply every string extra with a valid constant name, because
			// Enum.valueOf throws for a missing or unknown name and nothing here catches it.
			// Boolean extras default to false when absent.
			Intent intent = getIntent();

			// メニューの内容をactivityに共有する.
			mMenuDecoder.setValue(Ocr.DecoderType.valueOf(intent.getStringExtra("active_decoder")));
			mMenuAimer.setValue(intent.getBooleanExtra("enabled_aimer", false));
			mMenuBuzzer.setValue(Scan.BuzzerType.valueOf(intent.getStringExtra("buzzer")));
			mMenuBuzzerVolume.setValue(Scan.BuzzerVolumeType.valueOf(intent.getStringExtra("buzzer_volume")));
			mMenuIllumination.setValue(intent.getBooleanExtra("enabled_illumination", false));
			mMenuDecodeView.setValue(Scan.DecodeViewType.valueOf(intent.getStringExtra("decode_view_mode")));
			mMenuScanRead.setValue(Scan.ReadType.valueOf(intent.getStringExtra("scan_read_mode")));
		}
		
		updateView();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
        	// The result is set before the key goes to the superclass, so it is ready when the
        	// activity closes.
        	Intent intent = new Intent();
			
			// メニューの内容を親activityに共有する.
			intent.putExtra("active_decoder", mMenuDecoder.value().name());
			// booleanValue unboxes the stored Boolean so it is sent as a primitive boolean extra.
			intent.putExtra("enabled_aimer", mMenuAimer.value().booleanValue());
			intent.putExtra("buzzer", mMenuBuzzer.value().name());
			intent.putExtra("buzzer_volume", mMenuBuzzerVolume.value().name());
			intent.putExtra("enabled_illumination", mMenuIllumination.value().booleanValue());
			intent.putExtra("decode_view_mode", mMenuDecodeView.value().name());
			intent.putExtra("scan_read_mode", mMenuScanRead.value().name());
			setResult(RESULT_OK, intent);
        	break;
		default:
			// 処理なし.
			break;
		}
        
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
