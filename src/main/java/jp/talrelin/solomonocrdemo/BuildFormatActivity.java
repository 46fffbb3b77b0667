/*
 * Lets the user build a format string on a SolomonFormatBuilder by pressing buttons, and hands the
 * result back to the calling activity when Back is pressed. onCreate reads the newline flag and
 * the group names from the starting Intent, creates the builder and wires every button and
 * spinner. Each button appends a control character, a delimiter, a chosen character or a group, or
 * deletes or clears, and then calls updateView. The two spinners only record the current choice in
 * fields that the "specific" and "group" buttons read later. On Back the format is validated: a
 * valid one is returned with RESULT_OK, and an invalid one gives a toast and RESULT_CANCELED.
 */
package jp.talrelin.solomonocrdemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import jp.talrelin.solomon.sdk.SolomonFormat.ControlCharType;
import jp.talrelin.solomon.sdk.SolomonFormat.DelimiterType;
import jp.talrelin.solomon.sdk.SolomonFormatBuilder;

/**
 * Managing Format Configuration Activity
 */
public class BuildFormatActivity extends Activity 
{
	/**
	 * Holds the format being edited; it is created once in onCreate and changed by every button
	 * listener.
	 */
	private SolomonFormatBuilder mFormatBuilder;
	/**
	 * Position chosen in the group spinner. The spinner is filled from mGroupNames, so this is
	 * also that name's index in the array, and it is the value appendGroup receives.
	 */
	private int mGroupIndexSelected;
	/**
	 * Text of the item chosen in the character spinner; only its first character is ever appended.
	 */
	private String mCharSelected;
	/**
	 * Group names passed in by the caller. They fill the group spinner, and an empty array makes
	 * the group button do nothing.
	 */
	private String[] mGroupNames;

	/**
	 * Refresh format string on NowFormat textView
	 */
	private void updateView()
	{
		TextView tv = (TextView)findViewById(R.id.text_view_build_format);

		try
		{
			// toStringWithValidation throws when the format is not valid, so black text means the
			// shown format passed validation.
			tv.setText(MenuHelper.toVisualized(mFormatBuilder.toStringWithValidation()));
			tv.setTextColor(Color.BLACK);
		}
		catch (Exception e)
		{
			// Falls back to the unvalidated string so the user still sees what was entered, shown
			// in red to mark it as not valid.
			tv.setText(MenuHelper.toVisualized(mFormatBuilder.toString()));
			tv.setTextColor(Color.RED);
		}
	}
	
	/**
	 * Registe any control character button Listener
	 *
	 * @param buttonId	Button Id
	 * @param controlChar	Control Character Id
	 * @param enabled	ture is enabled
	 * @return void
	 */
	private void makeButtonOnClickListener(int buttonId, final ControlCharType controlChar, boolean enabled)
	{
		final Button button = (Button)findViewById(buttonId);
		// A disabled button never fires this listener; onCreate uses this for the newline button
		// when the caller did not allow newlines.
		button.setEnabled(enabled);
		button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Any exception from the builder, such as a rejected append, is shown as a
					// toast, and the view is left unchanged.
					mFormatBuilder.append(controlChar);
					updateView();
				}
				catch (Exception e)
				{
					Toast.makeText(BuildFormatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * Registe group append button Listener
	 * 
	 * @param buttonId	Button ID
	 * @return void
	 */
	private void makeGroupButtonOnClickListener(int buttonId)
	{
		final View button = findViewById(buttonId);
		button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// With no group names there is nothing to pick, so the click is ignored rather
					// than calling appendGroup with index 0.
					if (mGroupNames.length > 0)
					{
						mFormatBuilder.appendGroup(mGroupIndexSelected);
						updateView();
					}
				}
				catch (Exception e)
				{
					Toast.makeText(BuildFormatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * Register any known delimiter button Listener
	 *
 	 * @param buttonId	Button Id
	 * @param delimiter	delimiter character Id
	 * @return void
	 */
	private void makeButtonOnClickListener(final int buttonId, final DelimiterType delimiter)
	{
		View button = findViewById(buttonId);
		button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Delimiters go through a different append overload than control characters,
					// but errors are reported the same way.
					mFormatBuilder.append(delimiter);
					updateView();
				}
				catch (Exception e)
				{
					Toast.makeText(BuildFormatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Register specific button Listener
	 *
	 * @param buttonId	Button Id
	 * @return void
	 */
	private void makeSpecificButtonOnClickListener(int buttonId)
	{
		View button = findViewById(buttonId);
		button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					String char_string = mCharSelected;
					// The full-width yen sign stands for a backslash
					if (char_string.equals("\uffe5"))
					{
						char_string = "\\";
					}
					// Only the first char of the selected item is used. An empty selection would
					// throw here and be reported by the toast below.
					mFormatBuilder.append(char_string.toCharArray()[0]);
					updateView();
				}
				catch (Exception e)
				{
					Toast.makeText(BuildFormatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Register specific spinner Listener
	 *
	 * @param spinnerId	Button ID
	 * @return void
	 */
	private void makeSpecificSpinnerOnClickListener(int spinnerId)
	{
		final Spinner spinner_list = (Spinner)findViewById(spinnerId);
		
		String[] spinnerItems = MenuHelper.getFormatChars();
		// Seeds the selection with the first item so that the specific button has a character
		// before the user touches the spinner.
		mCharSelected = spinnerItems[0];
		ArrayAdapter<String> spinnetAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, spinnerItems);
		spinner_list.setAdapter(spinnetAdapter);
		// Passing false selects the item without animation; the listener is attached only
		// afterwards.
		spinner_list.setSelection(0,false);
		
		spinner_list.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
	        public void onItemSelected(final AdapterView<?> parent, View view, int position, long id)
	        {
				// Stores the item's text rather than its position, because the specific button
				// needs the character itself.
				mCharSelected = parent.getItemAtPosition(position).toString();
				Toast.makeText(BuildFormatActivity.this, String.format("You have selected : %s", mCharSelected), Toast.LENGTH_SHORT).show();
	        }
			@Override
	        public void onNothingSelected(final AdapterView<?> parent)
	        {
				// Do Nothing
	        }
		});
	}

	/**
	 * Join Groups into Format
	 * 
	 * @param spinnerId	Spinner Id
	 */
	private void makeGroupSpinnerOnClickListener(int spinnerId)
	{
		final Spinner spinner_list = (Spinner)findViewById(spinnerId);

		String[] spinnerItems = mGroupNames;
		// Reset to the first group to match the selection that is made just below.
		mGroupIndexSelected = 0;
		ArrayAdapter<String> spinnetAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, spinnerItems);
		spinner_list.setAdapter(spinnetAdapter);
		spinner_list.setSelection(mGroupIndexSelected,false);
		
		spinner_list.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
	        public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) 
	        {
				// The position indexes both the spinner items and mGroupNames, because the adapter
				// was built from that array.
				mGroupIndexSelected = position;
				Toast.makeText(BuildFormatActivity.this, String.format("You have selected : %s", mGroupNames[mGroupIndexSelected]), Toast.LENGTH_SHORT).show();
	        }
			@Override
	        public void onNothingSelected(final AdapterView<?> parent)
	        {
				// Do Nothing
	        }
		});
	}
	
	/**
	 * Register delete button Listener
	 * 
	 * @param buttonId	Button Id
	 * @return void
	 */
	private void makeDeleteButtonOnClickListener(int buttonId)
	{
		View button = findViewById(buttonId);
		button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					// The guard makes delete do nothing on an empty format; the view is refreshed
					// either way.
					if (mFormatBuilder.length() > 0)
					{
						mFormatBuilder.removeLast();
					}
					updateView();
				}
				catch (Exception e)
				{
					Toast.makeText(BuildFormatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * Register clear button Listener
	 * 
	 * @param buttonId	Button Id
	 * @return void
	 */
	private void makeClearButtonOnClickListener(int buttonId)
	{
		View button = findViewById(buttonId);
		button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					// Empties the whole format at once, unlike delete, which calls removeLast.
					mFormatBuilder.clear();
					updateView();
				}
				catch (Exception e)
				{
					Toast.makeText(BuildFormatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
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
		setContentView(R.layout.activity_build_format);
	
		// Check newline flag and get mFormatBuilder
		Intent inIntent = getIntent();
		// Defaults to false when the caller sets no flag, which keeps the newline button disabled.
		boolean isEnabledNewline = inIntent.getBooleanExtra("ocr_fomat_build_is_enabled_newline", false);
		// The same flag goes to the builder and to the newline button below, so the two agree.
		mFormatBuilder = new SolomonFormatBuilder(isEnabledNewline);
		// Must be read before the group spinner and the group button are wired, because both use
		// this array.
		mGroupNames = inIntent.getStringArrayExtra("ocr_format_group_names");

		// Registe Listener for ControlCharType Button
		makeButtonOnClickListener(R.id.button_build_format_numeric, ControlCharType.DIGIT, true);
		makeButtonOnClickListener(R.id.button_build_format_upper, ControlCharType.ALPHABET, true);
		makeButtonOnClickListener(R.id.button_build_format_numeric_upper, ControlCharType.ALPHANUMERIC, true);
		makeButtonOnClickListener(R.id.button_build_format_any, ControlCharType.ANY, true);
		makeButtonOnClickListener(R.id.button_build_format_newline, ControlCharType.NEWLINE, isEnabledNewline);

		// Registe Listener for DelimiterType Button(s)
		makeButtonOnClickListener(R.id.button_build_format_hyphen, DelimiterType.HYPHEN);
		makeButtonOnClickListener(R.id.button_build_format_period, DelimiterType.PERIOD);
		makeButtonOnClickListener(R.id.button_build_format_space, DelimiterType.SPACE);
		makeButtonOnClickListener(R.id.button_build_format_under_score, DelimiterType.UNDERSCORE);

		// Registe other Listeners
		makeSpecificButtonOnClickListener(R.id.button_build_format_specific);
		makeDeleteButtonOnClickListener(R.id.button_build_format_delete);
		makeClearButtonOnClickListener(R.id.button_build_format_clear);
		makeSpecificSpinnerOnClickListener(R.id.spinner_build_format_characters);
		makeGroupButtonOnClickListener(R.id.button_build_format_group);
		makeGroupSpinnerOnClickListener(R.id.spinner_build_format_groups);
	}

	
	/**
	 * Activity Life Cycle
	 *
	 * onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			Intent returnIntent = new Intent();
			try
			{
				// The result is set before super.onKeyDown so that the default back handling
				// finishes the activity with it; a validation failure goes to the catch.
				returnIntent.putExtra("ocr_format_build_format", mFormatBuilder.toStringWithValidation());
				setResult(RESULT_OK,returnIntent);
			}
			catch (Exception e)
			{
				// Shows the error together with the unvalidated format. The caller then gets
				// RESULT_CANCELED with no format extra.
				Toast.makeText(BuildFormatActivity.this, String.format("%s : %s", e.getMessage(), mFormatBuilder.toString()), Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED,returnIntent);
			}
		}
		// Every key, including Back, still reaches the default handling.
		return super.onKeyDown(keyCode,event);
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

}
