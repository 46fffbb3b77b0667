package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a file: it lists the files in external storage, the one named by the extra "file_name"
 * first, and returns the path picked as "file_path" with RESULT_OK.
 */
public class OpenFileActivity extends ListActivity
{
	private final List<String> mPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final String fileName = getIntent().getStringExtra("file_name");
		final File[] files = Environment.getExternalStorageDirectory().listFiles();
		if (null != files)
		{
			for (File file : files)
			{
				if (file.isFile())
				{
					mPaths.add(file.getName().equals(fileName) ? 0 : mPaths.size(), file.getPath());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPaths));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		setResult(Activity.RESULT_OK, new Intent().putExtra("file_path", mPaths.get(position)));
		finish();
	}
}
