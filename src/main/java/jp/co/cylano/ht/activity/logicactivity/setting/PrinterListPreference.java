/*
 * Lets the user bind printer MAC addresses to IP addresses from a list inside the preference's own
 * layout. The map is kept in the "setAddress" preferences under "printer_bind" as "mac->ip" pairs
 * joined by "#". The constructor parses that string into mac_ip, and onBindView connects the list
 * to PrinterBindAdapter and wires the add button. showAddPrinterBind opens the bind dialog, which
 * validates input, refuses a duplicate MAC when adding, stores the pair and calls saveBinds and
 * notifyDataSetChanged. setDialogCloseStatus keeps the bind dialog open when a check fails.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.cylano.ht.activity.logicactivity.R;

public class PrinterListPreference extends Preference {

	public SharedPreferences preference;
	public ListView bindList;
	/**
	 * Keyed by MAC, so each MAC has at most one IP; a second put for the same MAC replaces it.
	 */
	private HashMap<String,String> mac_ip = new HashMap<String, String>();
	public PrinterBindAdapter pba;
	/**
	 * Requires exactly twelve hex digits with no separators: "001122AABBCC" matches,
	 * "00:11:22:AA:BB:CC" does not.
	 */
	public String mac_matcher="[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}[0-9a-fA-F]{2}";
	public String address_matcher = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
	
	public PrinterListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLayoutResource(R.layout.printer_preference_list2);
		
		preference = context.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
		
		String strBinds = preference.getString("printer_bind", "");
		System.out.println("strBinds="+strBinds);
		
		String[] binds = strBinds.split("#");
		
		for(String bind : binds){
			if(bind.indexOf("->")!=-1){
				String[] macip = bind.split("->");
				mac_ip.put(macip[0], macip[1]);
			}
		}	

	}
	


	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		bindList = (ListView) view.findViewById(R.id.printer_list);
		pba = new PrinterBindAdapter(getContext(), mac_ip);
		bindList.setAdapter(pba);
		bindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Picks the entry through the same entry-set order the adapter used to draw the
				// row, so the tapped row and the edited entry match.
				Object[] infos = mac_ip.entrySet().toArray();
				Map.Entry<String,String> info = (Map.Entry<String, String>) infos[position];
				showAddPrinterBind(true, info.getKey(), info.getValue());
			}

		});
		
		Button addBind = (Button) view.findViewById(R.id.add_bind);
		addBind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showAddPrinterBind(false, "", "");
			}
		});

	}
	/**
	 * In edit mode the MAC field is locked because the MAC is the map key, so only the IP can
	 * change; the neutral button deletes the entry.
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
			ad.setNeutralButton("删除", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String macText = mac.getText().toString().trim();
					// Removes by the MAC shown in the locked field, which is the key of the entry
					// being edited.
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
		ad.setTitle("绑定打印机");
		ad.setPositiveButton("绑定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String macText = mac.getText().toString().trim();
				String ipText = ip.getText().toString().trim();
				
				if(!macText.matches(mac_matcher)){
					setDialogCloseStatus(dialog, false);
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.mac_address_error), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(!ipText.matches(address_matcher)){
					setDialogCloseStatus(dialog, false);
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.ip_address_error), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Adding an existing MAC keeps the dialog open with a toast. In edit mode the same
				// MAC is allowed, so put replaces its IP.
				if(mac_ip.containsKey(macText)&&!edit){
					setDialogCloseStatus(dialog, false);
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.mac_bound), Toast.LENGTH_SHORT).show();
				}else{
					setDialogCloseStatus(dialog, true);
					mac_ip.put(macText, ipText);

					saveBinds();
					
					pba.notifyDataSetChanged();
					
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.add_mac_ip_success), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {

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
	 * leaves the dialog visible, and setting it to true lets it close. Any reflection failure is
	 * swallowed and skips dismiss.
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
