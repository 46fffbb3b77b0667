/*
 * Shows a read-only list of license status, device details and library notes: onCreate builds the
 * text lines, then updateView binds them to the list view.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 情報表示に関するアクティビティ.
 * 
 */
public class InformationActivity extends Activity {
	private List<String> mInformationList = new ArrayList<String>();

	/**
     * リストの内容を表示する.
	 *
     */
    private void updateView() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, mInformationList);
		ListView listView = (ListView) findViewById(R.id.list_view_information);
		listView.setAdapter(adapter);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  		setContentView(R.layout.activity_information);
		
		// Defaults to not verified when the caller omits the extra.
		Boolean isVerifiedLicense = getIntent().getBooleanExtra("is_verified_license", false);

		// Entries appear on screen in the order they are added here.
		mInformationList.clear();
		mInformationList.add(String.format("ライセンス : %s", isVerifiedLicense ? "認証済み" : "認証されていません"));
		// Serial number and model are read from android.os.Build at runtime.
		mInformationList.add(String.format("SN : %s", Build.SERIAL));
		mInformationList.add(String.format("製品名 : %s", Build.MODEL));
		mInformationList.add(String.format("APIバージョン : %s", "2.2.45a"));
		mInformationList.add(String.format("アプリバージョン : %s", ""));
		mInformationList.add(String.format("特徴 : SolomonDecoderOcrクラスで実装されています"));
		
		updateView();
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
