/*
 * Lets the user pick a set of characters for a group and returns them when Back is pressed. Every
 * character from MenuHelper.getFormatChars becomes a GroupChar in mGroupChars, a list that the
 * list adapter shares by reference. Tapping a row flips its flag, and four buttons select or clear
 * whole classes of characters. After every change, updateView redraws the rows and shows the
 * selected characters joined in list order. On Back the selected characters are returned as an
 * array, together with the same characters joined as the group name; when none are selected the
 * result is RESULT_CANCELED.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Managing Group Configuration Activity
 */
public class BuildGroupActivity extends Activity
{
	private TextView mTextView;
	private ListView mListView;
	private CustomAdapterForGroup mAdapter;
	private List<GroupChar> mGroupChars;

	/**
	 * Update view of Group list
	 */
	private void updateView()
	{
		// Passes the same list back in and calls notifyDataSetChanged, so the rows redraw with the
		// new flags.
		mAdapter.updateRecords(mGroupChars);
		
		StringBuilder group_string = new StringBuilder();
		// Joins the selected characters in list order; for example, with "1" and "B" selected the
		// text reads "1B".
		for (int index = 0; index < mGroupChars.size(); index ++)
		{
			GroupChar gc = mGroupChars.get(index);
			if (gc.isSelected())
			{
				group_string.append(gc.getChar());
			}
		}
		mTextView.setText(group_string.toString());
	}
	

	/**
	 * Register All/Digit/Upper/Symbol button Listeners to apply
	 *
	 * @param buttonId	Button Id
	 * @param checkedId	resource Id of Strings for checked
	 * @param uncheckedId	resource Id of Strings for unchecked
	 * @param isEnabledDigit	enabled for digit button
	 * @param isEnabledUpper	enabled for upper button
	 * @param isEnabledSymbol	enabled for symbol button
	 */
	private void makeButtonOnClickListener(final int buttonId, final int checkedId, final int uncheckedId, final boolean isEnabledDigit, final boolean isEnabledUpper, final boolean isEnabledSymbol)
	{
		final Button button = (Button)findViewById(buttonId);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean isTypeSelected = true;
				// The button's own label serves as its state. The "checked" label means this press
				// selects; any other label means it clears.
				String buttonCheckedText = button.getText().toString();
				String keepCheckedText = getResources().getString(checkedId);
				if (buttonCheckedText.equals(keepCheckedText))
				{
					isTypeSelected = true;
				}
				else
				{
					isTypeSelected = false;
				}
				for (int index = 0; index < mGroupChars.size(); index ++)
				{
					GroupChar gc = mGroupChars.get(index);
					String groupChar = gc.getChar();
					
					// A symbol is any character that MenuHelper counts as neither a digit nor
					// upper case, so together the three classes cover every character.
					if ((isEnabledDigit && MenuHelper.isDigit(groupChar)) || 
						(isEnabledUpper && MenuHelper.isUpper(groupChar)) || 
						(isEnabledSymbol && !MenuHelper.isDigit(groupChar) && !MenuHelper.isUpper(groupChar)))
					{
						gc.setSelected(isTypeSelected);
					}
					else
					{
						// Characters outside this button's classes are always cleared, so pressing
						// Digit drops any letters or symbols chosen before.
						gc.setSelected(false);
					}
				}
				
				if (isTypeSelected)
				{
					// Example: pressing Digit while it shows its checked label selects every
					// digit, clears the rest and switches to the unchecked label. The next press
					// clears everything and switches the label back.
					button.setText(uncheckedId);
				}
				else
				{
					button.setText(checkedId);
				}
				updateView();
			}
		});
	}


	/**
	 * Activity Life Cycle 
	 * 
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_build_group);
		mListView = (ListView) findViewById(R.id.list_view_build_group);
		mTextView = (TextView) findViewById(R.id.text_view_build_group);
		
		mGroupChars = new ArrayList<GroupChar>();
		// The adapter keeps a reference to this list, so the characters added below appear without
		// passing the list again.
		mAdapter = new CustomAdapterForGroup(this, mGroupChars);

		// initialize buttons	
		makeButtonOnClickListener(R.id.button_build_group_all, R.string.button_build_group_all_checked, R.string.button_build_group_all_unchecked, true, true, true);
		makeButtonOnClickListener(R.id.button_build_group_digit, R.string.button_build_group_digit_checked, R.string.button_build_group_digit_unchecked, true, false, false);
		makeButtonOnClickListener(R.id.button_build_group_upper, R.string.button_build_group_upper_checked, R.string.button_build_group_upper_unchecked, false, true, false);
		makeButtonOnClickListener(R.id.button_build_group_symbol, R.string.button_build_group_symbol_checked, R.string.button_build_group_symbol_unchecked, false, false, true);
		
		// Create all Characters
		String[] characters = MenuHelper.getFormatChars();
		for (int index = 0; index < characters.length; index ++)
		{
			// Every character starts unselected.
			GroupChar groupChar = new GroupChar(false, characters[index]);
			mGroupChars.add(groupChar);
		}

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
			{
				// view data change
				GroupChar gc = mGroupChars.get(position);
				if (gc.isSelected())
				{
					gc.setSelected(false);
				}
				else
				{
					gc.setSelected(true);
				}
				// Reset view
				mGroupChars.set(position, gc);
				updateView();
			}
			
		});
	}


	/**
	 * Activity Life Cycle
	 * 
	 * onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			Intent returnIntent = new Intent();
			try
			{
				// The first pass counts the selections so that the array below can be sized
				// exactly.
				int selectedCount = 0;
				for (int index = 0; index < mGroupChars.size(); index ++)
				{
					if (mGroupChars.get(index).isSelected())
					{
						selectedCount ++;
					}
				}
				
				if (selectedCount > 0)
				{
					// Example: if "A" and "3" are selected in that list order, the chars extra is
					// {"A","3"} and the name is "A3".
					StringBuilder group_name = new StringBuilder();
					String[] group_chars = new String[selectedCount];
					
					int selectedIndex = 0;
					for (int index = 0; index < mGroupChars.size(); index ++)
					{
						GroupChar gc = mGroupChars.get(index);
						if (gc.isSelected())
						{
							// Get selected string
							String select = gc.getChar();
							group_chars[selectedIndex] = select;
							group_name.append(select);
							selectedIndex ++;
						}
					}

					returnIntent.putExtra("ocr_group_build_chars", group_chars);
					returnIntent.putExtra("ocr_group_build_name", group_name.toString());
					setResult(RESULT_OK, returnIntent);
				}
				else
				{
					// With nothing selected, the caller gets RESULT_CANCELED and no extras.
					setResult(RESULT_CANCELED, returnIntent);
				}
			}
			catch (Exception e)
			{
				Toast.makeText(BuildGroupActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED, returnIntent);
			}
		}
		// The result is set above, before the default back handling finishes the activity.
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Activity Life Cycle
	 *
	 * onResume
	 */
	@Override
    public void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Activity Life Cycle
	 *
	 * onPause
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	/**
	 * Activity Life Cycle
	 *
	 * onDestroy
	 */
	@Override 
	public void onDestroy() 
	{
		super.onDestroy();
	}


	/**
	 * Pairs one character with its selected flag; the adapter and the activity read and change the
	 * same objects.
	 */
	public class GroupChar 
	{
		private boolean mIsSelected;
		private String mChar;
	
		public GroupChar(boolean isSelected, String groupChar) 
		{
			mIsSelected = isSelected;
			mChar = groupChar;
		}
	
		public boolean isSelected() 
		{
			return mIsSelected;
		}
	
		public void setSelected(boolean isSelected) 
		{
			mIsSelected = isSelected;
		}
	
		public String getChar() 
		{
			return mChar;
		}
	
		public void setChar(String groupChar) 
		{
			mChar = groupChar;
		}
	}
	
	public class CustomAdapterForGroup extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private List<GroupChar> mGroupChars;
		private Activity mActivity;
	
		public CustomAdapterForGroup(Activity a)
		{
			mActivity = a;
		}
	
		public CustomAdapterForGroup(Activity a, List<GroupChar> groupChars)
		{
			mActivity = a;
			mGroupChars = groupChars;
			mInflater = a.getLayoutInflater();
		}
	
		 @Override
		public int getCount() 
		{
			return mGroupChars.size();
		}
	
		 @Override
		public Object getItem(int position) 
		{
			// Returns the position itself, not the GroupChar; onItemClick looks items up in
			// mGroupChars by position instead.
			return position;
		}
	
		 @Override
		public long getItemId(int position) 
		{
			return position;
		}
	
		 @Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
	        ViewHolder vHolder;
	        // Each call inflates a new row from the layout and fills it from the item at this
	        // position.
	        view = mInflater.inflate(R.layout.group_char_item, parent, false);
			vHolder = new ViewHolder();
			vHolder.mGroupChar = (TextView) view.findViewById(R.id.text_view_group_char_item);
			vHolder.mChecked = (CheckBox) view.findViewById(R.id.check_box_group_char_item);
			view.setTag(vHolder);
			GroupChar item = mGroupChars.get(position);
			vHolder.mGroupChar.setText(item.getChar());
			// The check box only mirrors the flag; toggling is done by the list's item click
			// handler.
			if (item.isSelected())
			{
				vHolder.mChecked.setChecked(true);
			}
			else
			{
				vHolder.mChecked.setChecked(false);
			}
			
			return view;
		}
	
	    class ViewHolder 
	    {
	    	private TextView mGroupChar;
			private CheckBox mChecked;
	    }

		/**
		 * Replaces the list reference and redraws every row.
		 */
		public void updateRecords(List<GroupChar> groupChars)
		{
			mGroupChars = groupChars;
	        notifyDataSetChanged();
		}
	}


}
