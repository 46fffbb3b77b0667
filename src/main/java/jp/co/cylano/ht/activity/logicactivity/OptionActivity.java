/*
 * Lists the option values of a SelectEntity received in the "select" extra and returns the one the
 * user taps. onCreate builds one row map per option for the adapter. onListItemClick returns the
 * unchanged selectId, with the tapped row's text as selectValue, under RESULT_OK and then
 * finishes.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.cylano.entity.OptionEntity;
import jp.co.cylano.entity.SelectEntity;

public class OptionActivity extends ListActivity {

	private String selectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		SelectEntity se = (SelectEntity) intent
				.getSerializableExtra("select");
		selectId = intent.getStringExtra("selectId");
		SimpleAdapter listAdapter = new SimpleAdapter(this, this.getData(se
				.getOptionList()), R.layout.option,
				new String[] { "content" }, new int[] { R.id.optionid });
		this.setListAdapter(listAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The value returned is the text read from the tapped row's view, not a value looked up
		// from the entity.
		TextView textView = (TextView) v.findViewById(R.id.optionid);
		Intent intent = new Intent();
		intent.putExtra("selectId", selectId);
		intent.putExtra("selectValue", textView.getText());
		OptionActivity.this.setResult(RESULT_OK, intent);
		OptionActivity.this.finish();
	}

	/**
	 * Each option becomes one map under "content", the key the adapter binds to R.id.optionid.
	 * List order is kept, and an empty option list gives an empty list.
	 */
	public List<Map<String, String>> getData(List<OptionEntity> optionList) {
		List<Map<String, String>> list = new LinkedList<Map<String, String>>();
		Map<String, String> map;

		for (OptionEntity option : optionList) {
			map = new HashMap<String, String>();
			map.put("content", option.getValue());
			list.add(map);
		}

		return list;
	}
}
