/*
 * Manages a preference list of "address:port" entries, kept in the "setAddress" preferences under
 * "pos_list" as one comma-joined string. The constructor loads that string into pos_list, and
 * onBindDialogView shows the list through PosListAdapter. The list dialog's add button and a tap
 * on a row both open showAddPrinterBind, which validates input, edits pos_list, calls saveBinds
 * and refreshes the adapter. setDialogCloseStatus decides whether a button press closes its
 * dialog, so a failed check leaves the dialog open for correction.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import jp.co.cylano.ht.activity.logicactivity.R;

public class PosPreference extends DialogPreference {

	public SharedPreferences preference;
	public List<String> pos_list = new LinkedList<String>();
	public ListView bindList;
	public PosListAdapter pla;
	public String address_matcher = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
	
	public PosPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPositiveButtonText(context.getString(R.string.print_dialog_add));
		setNegativeButtonText(context.getString(R.string.print_dialog_close));
		setDialogLayoutResource(R.layout.printer_preference_list);
		setDialogIcon(android.R.drawable.ic_dialog_info);

		preference = context.getSharedPreferences("setAddress",
				Context.MODE_PRIVATE);

		String strPosList = preference.getString("pos_list", "");
		// Skipping an empty string keeps pos_list empty; splitting "" would otherwise add one
		// blank entry.
		if (strPosList != null && !"".equals(strPosList)) {
			String[] poshost = strPosList.split(",");
			for(String pos:poshost){
				pos_list.add(pos);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Passing false keeps the list dialog on screen under the add dialog. Index 0 means a
			// new entry goes at the top of the list.
			setDialogCloseStatus(dialog, false);
			showAddPrinterBind(false, 0);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			setDialogCloseStatus(dialog, true);
			break;
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		ListView listView = (ListView) view.findViewById(R.id.printer_list);
		pla = new PosListAdapter(getContext(), pos_list);
		listView.setAdapter(pla);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				showAddPrinterBind(true, position);
			}

		});

	}

	/**
	 * In edit mode postion is the row being changed; in add mode it is the index where the new
	 * entry is inserted.
	 */
	public void showAddPrinterBind(boolean edit, int postion) {
		AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.pos_add_layout, null);
		final EditText posAddress = (EditText) layout
				.findViewById(R.id.pos_address);
		
		ad.setIcon(android.R.drawable.ic_menu_add);
		if (edit) {
			ad.setIcon(android.R.drawable.ic_menu_edit);
			ad.setNeutralButton(getContext().getString(R.string.print_dialog_delete), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removes the row, persists the shortened list and redraws the list before
					// closing the edit dialog.
					pos_list.remove(postion);
					saveBinds();
					pla.notifyDataSetChanged();
					setDialogCloseStatus(dialog, true);
				}
			});
		}

		final EditText  posPort = (EditText) layout.findViewById(R.id.pos_port);
		ad.setTitle(getContext().getString(R.string.print_address_edit));
		ad.setView(layout);
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String address = posAddress.getText().toString().trim();
				String port = posPort.getText().toString().trim(); 
				
				
				// A bad address keeps the dialog open and shows a toast, so nothing is stored.
				if (!address.matches(address_matcher)) {
					setDialogCloseStatus(dialog, false);
					Toast.makeText(
							getContext(),
							getContext().getString(
									R.string.pos_add_pos_ip_error),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The port needs four or five digits and must not exceed 65535: "9100" passes, "80" does not.
				if (!port.matches("[\\d]{4,5}") || Integer.parseInt(port) > 65535) {
					setDialogCloseStatus(dialog, false);
					Toast.makeText(
							getContext(),
							getContext().getString(
									R.string.pos_add_pos_port_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				setDialogCloseStatus(dialog, true);
				if(edit)
					pos_list.remove(postion);
				pos_list.add(postion, address+":"+port);
				saveBinds();
				pla.notifyDataSetChanged();
				Toast.makeText(
						getContext(),
						getContext().getString(
								R.string.pos_add_suc),
						Toast.LENGTH_SHORT).show();

			}
		});
		
		ad.setNegativeButton(getContext().getString(R.string.print_bind_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setDialogCloseStatus(dialog, true);
					}
				});

		if(edit){
			// Stored entries have the form "address:port", so splitting on ":" refills both
			// fields.
			String pos = pos_list.get(postion);
			String[] pos_temp = pos.split(":");
			posAddress.setText(pos_temp[0]);
			posPort.setText(pos_temp[1]);
		}
		
		ad.show();

	}

	/**
	 * Dialog.dismiss acts only while the superclass field mShowing is true. Setting it to false
	 * therefore leaves the dialog visible, and setting it to true lets it close. If the reflection
	 * throws, the exception is swallowed and dismiss is not called.
	 */
	public void setDialogCloseStatus(DialogInterface dialog, boolean close) {
		Field field;
		try {
			// 获得父类的私有字段
			field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 设定mShowing的值
			field.set(dialog, close);
			// 关闭对话框
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
	
	public void saveBinds(){
		String s = "";
		for(String pos:pos_list){
			if(s.equals("")){
				s = pos;
			}else{
				s = s+","+pos;
			}
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("pos_list", s);
		// commit writes synchronously, so the value is stored before the caller refreshes the
		// adapter.
		editor.commit();
	}
}
