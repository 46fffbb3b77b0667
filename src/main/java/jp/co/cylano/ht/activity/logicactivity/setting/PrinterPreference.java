/*
 * Keeps a MAC-to-IP printer binding map in a DialogPreference. The map is stored in the
 * "setAddress" preferences under "printer_bind" as "mac->ip" pairs joined by "#", and the
 * constructor parses it into mac_ip. onBindDialogView lists the map through PrinterBindAdapter.
 * The outer dialog's positive button opens a blank bind dialog and leaves the list open behind it,
 * and tapping a row opens the same dialog prefilled for editing. A successful bind or delete
 * updates mac_ip, saves it with saveBinds and refreshes the adapter. setDialogCloseStatus decides
 * whether each button press closes its dialog.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.cylano.ht.activity.logicactivity.R;

public class PrinterPreference extends DialogPreference {

	public SharedPreferences preference;
	public ListView bindList;
	/**
	 * Keyed by MAC, so a MAC holds one IP and a later put for it replaces the earlier one.
	 */
	private HashMap<String,String> mac_ip = new HashMap<String, String>();
	public PrinterBindAdapter pba;
	/**
	 * Needs exactly twelve hex digits with no separators: "001122AABBCC" matches, while
	 * "00-11-22-AA-BB-CC" does not.
	 */
	public String mac_matcher="[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}";
	public String address_matcher = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
	
	public PrinterPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setPositiveButtonText(context.getString(R.string.print_dialog_add));
		this.setNegativeButtonText(context.getString(R.string.print_dialog_close));
		this.setDialogLayoutResource(R.layout.printer_preference_list);
		this.setDialogIcon(android.R.drawable.ic_dialog_info);
		
		preference = context.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
		
		String strBinds = preference.getString("printer_bind", "");
		System.out.println("strBinds="+strBinds);
		
		// An empty stored value gives a single blank element without "->", which the check below
		// skips. Each kept element splits into MAC at index 0 and IP at index 1.
		String[] binds = strBinds.split("#");
		
		for(String bind : binds){
			if(bind.indexOf("->")!=-1){
				String[] macip = bind.split("->");
				mac_ip.put(macip[0], macip[1]);
			}
		}	

	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// False keeps the list dialog showing, so after the add dialog closes the refreshed
			// list is still visible.
			setDialogCloseStatus(dialog, false);
			showAddPrinterBind(false, "", "");
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			setDialogCloseStatus(dialog, true);
			break;
		}
	}
	

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		bindList = (ListView) view.findViewById(R.id.printer_list);
		pba = new PrinterBindAdapter(getContext(), mac_ip);
		bindList.setAdapter(pba);
		bindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Looks the entry up by the same entry-set array order the adapter used to draw
				// the row, so the tapped row and the edited entry match.
				Object[] infos = mac_ip.entrySet().toArray();
				Map.Entry<String,String> info = (Map.Entry<String, String>) infos[position];
				showAddPrinterBind(true, info.getKey(), info.getValue());
			}

		});
	}
	/**
	 * Edit mode fills both fields, locks the MAC because it is the map key, and adds a delete
	 * button; add mode starts from empty strings.
	 */
	public void showAddPrinterBind(boolean edit,final String macAddress,String ipAddress){
		AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.printer_add_layout, null);
		final EditText mac = (EditText) layout.findViewById(R.id.printer_mac);
		mac.setText(macAddress);
		ad.setIcon(android.R.drawable.ic_menu_add);
		if(edit){
			mac.setEnabled(false);
			mac.setFocusable(false);
			ad.setIcon(android.R.drawable.ic_menu_edit);
			ad.setNeutralButton(getContext().getString(R.string.print_dialog_delete), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String macText = mac.getText().toString().trim();
					// Deletes by the MAC in the locked field, which is the key of the edited
					// entry.
					mac_ip.remove(macText);
					saveBinds();
					pba.notifyDataSetChanged();
					setDialogCloseStatus(dialog, true);
					
				}
			});
		}
			
		final EditText ip = (EditText) layout.findViewById(R.id.printer_ip);
		ip.setText(ipAddress);
		ad.setView(layout);
		ad.setTitle(getContext().getString(R.string.print_dialog_bind_title));
		ad.setPositiveButton(getContext().getString(R.string.print_dialog_bind), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String macText = mac.getText().toString().trim();
				String ipText = ip.getText().toString().trim();
				
				// Each failed check keeps the bind dialog open and explains the problem with a
				// toast, so nothing is stored.
				if(!macText.matches(mac_matcher)){
					setDialogCloseStatus(dialog, false);
					Toast.makeText(getContext(), getContext().getString(R.string.print_bind_err_mac), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(!ipText.matches(address_matcher)){
					setDialogCloseStatus(dialog, false);
					Toast.makeText(getContext(), getContext().getString(R.string.print_bind_err_ip), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// A MAC that is already bound is refused only when adding; when editing, put
				// overwrites the IP of the same key.
				if(mac_ip.containsKey(macText)&&!edit){
					setDialogCloseStatus(dialog, false);
					Toast.makeText(getContext(), getContext().getString(R.string.print_bind_err_exsit), Toast.LENGTH_SHORT).show();
				}else{
					setDialogCloseStatus(dialog, true);
					mac_ip.put(macText, ipText);

					saveBinds();
					
					pba.notifyDataSetChanged();
					
					Toast.makeText(getContext(), getContext().getString(R.string.print_bind_suc), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ad.setNegativeButton(getContext().getString(R.string.print_bind_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialogCloseStatus(dialog, true);
			}
		});
		
		ad.show();
	}
	
	public void saveBinds(){
		String s = "";
		
		Iterator<Map.Entry<String,String>> it = mac_ip.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String,String> entry = it.next();
			if(s.equals("")){
				s = entry.getKey()+"->"+entry.getValue();
			}else{
				s = s+"#"+entry.getKey()+"->"+entry.getValue();
			}
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("printer_bind", s);
		editor.commit();
	}
	
	/**
	 * Dialog.dismiss acts only while the superclass field mShowing is true. Setting it to false
	 * leaves the dialog visible, and setting it to true lets it close. Reflection errors are
	 * swallowed and skip dismiss.
	 */
	public void setDialogCloseStatus(DialogInterface dialog,boolean close){
		Field field;
		try {
			//获得父类的私有字段
			field = dialog.getClass().getSuperclass().getDeclaredField(
			        "mShowing" );
			field.setAccessible( true );
			//设定mShowing的值
			field.set(dialog, close);
			//关闭对话框
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
}
