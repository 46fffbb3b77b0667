/*
 * Groups unrelated Android helpers: loading a bundled font, opening the image viewer activity,
 * building a view Intent from a file's extension, resolving a configured folder from the
 * "setAddress" preferences, copying an object's fields into JSON by reflection, and reading
 * battery state. The methods do not call each other; the only shared state is the lazily created
 * instance in the static field, needed because some methods are not static.
 */
package jp.co.cylano.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

import jp.co.cylano.ht.activity.logicactivity.ImageShowActivity;

import org.json.JSONObject;

public class Tools {
	
	static Tools tools=null;
	
	public static Tools getToolsInstall(){
		if (Tools.tools==null)
			Tools.tools=new Tools();
		return Tools.tools;
	}
	
	/** 
	 * @Title: getTypeFace 
	 * @Description: 获取Typeface 
	 * @return Typeface 
	 */
	public static Typeface getTypeFace(Context ctx){
		// Reads the font file from the app assets on every call; nothing is cached.
		return Typeface.createFromAsset(ctx.getAssets(), "fonts/DroidSans.ttf");
	}
	
	/** 
	 * @Title: startImageShowActivity 
	 * @Description: 开启图片显示 
	 * @return void 
	 */
	public void startImageShowActivity(Context context, String[] imagePath){
		Intent intent = new Intent(context, ImageShowActivity.class);
		
		intent.putExtra(
				"IMAGE_PATH_EXTRA", 
				imagePath);
		
		context.startActivity(intent);
	}
	
	/** 
	 * Description: 打开文件 
	 * @Title: getIntent 
	 * @param filePath 文件路径
	 */
	public Intent getIntent(String filePath) {

		Intent intent;// 以下是打开图片代码
		intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Uri uri = Uri.fromFile(new File(filePath));
		
		if (filePath.matches("^.*?\\.([j,J][p,P][g,G]|[j,J][p,P][e,E][g,G]|[b,B][m,M][p,P]|[g,G][i,I][f,F]|[p,P][n,N][g,G])$")) {// 图片
			intent.setDataAndType(uri, "image/*");
		} else if (filePath.matches("^.*?\\.([t,T][x,X][t,T])$")) {// 文本
			// 以下是打开文本代码
			intent.setDataAndType(uri, "text/plain");
		} else if (filePath.matches("^.*?\\.([p,P][d,D][f,F])$")) {// pdf
			// 以下是打开PDF代码
			intent.setDataAndType(uri, "application/pdf");
		} else if (filePath.matches("^.*?\\.([x,X][l,L][s,S]|[x,X][l,L][s,S][x,X])$")) {// excel
			// 以下是打开Excel代码
			intent.setDataAndType(uri, "application/vnd.ms-excel");
		} else if (filePath.matches("^.*?\\.([d,D][o,O][c,C]|[d,D][o,O][c,C][x,X])$")) {// word
			// 以下是打开Word代码
			intent.setDataAndType(uri, "application/msword");
		} else if (filePath.matches("^.*?\\.([h,H][t,T][m,M]|[h,H][t,T][m,M][l,L])$")) {// web
			// 以下是打开网页代码
			Uri htmluri = Uri.parse(filePath).buildUpon()
					.encodedAuthority("com.android.htmlfileprovider")
					.scheme("content").encodedPath(filePath)
					.build();
			intent.setDataAndType(htmluri, "text/html");
		} else if (filePath.matches("^.*?\\.([m,M][p,P]3|[w,W][a,A][v,V]|[o,O][g,G][g,G]|[m,M]4[a,A]|[a,A][a,A][c,C]|[a,A][m,M][r,R])$")) {// audio
			Uri audiouri = uri;
			intent.setDataAndType(audiouri, "audio/*");
		} else if (filePath.matches("^.*?\\.([m,M][p,P]4|3[g,G][p,P]|[a,A][v,V][i,I]|[m,M][k,K][v,V]|[w,W][m,M][v,V])$")) {// video
			Uri videouri = uri;
			intent.setDataAndType(videouri, "video/*");
		} else if (filePath.matches("^.*?\\.([c,C][h,H][m,M])$")) {// chm
			// 以下是打开*.chm文件
			Uri chmuri = uri;
			intent.setDataAndType(chmuri, "application/x-chm");
		} else if (filePath.matches("^.*?\\.([p,P][p,P][t,T])$")) {// ppt
			// 以下是打开*.ppt文件
			Uri chmuri = uri;
			intent.setDataAndType(chmuri, "application/vnd.ms-powerpoint");
		}else{
			return null;
		}

		return intent;
	}
	
	/**
	 * 获取用户输入路径或默认路径
	 * */
	public String getFilePath(int from,Context self){
		String path="";
		String defaultPath="";
		String valuePath="";
		// Each recognised code reads its own preference key with the same default folder under
		// external storage; any other code leaves path empty, so the method returns "/".
		if(from==1){
			defaultPath=Environment.getExternalStorageDirectory().getPath()+"/htClient/";
			valuePath=self.getSharedPreferences("setAddress", Context.MODE_PRIVATE).getString("file_download", defaultPath);
			path=valuePath;
		}else if(from==7){
			defaultPath=Environment.getExternalStorageDirectory().getPath()+"/htClient/";
			valuePath=self.getSharedPreferences("setAddress", Context.MODE_PRIVATE).getString("capture_save", defaultPath);
			path=valuePath;
		}else if(from==8){
			defaultPath=Environment.getExternalStorageDirectory().getPath()+"/htClient/";
			valuePath=self.getSharedPreferences("setAddress", Context.MODE_PRIVATE).getString("file_upload", defaultPath);
			path=valuePath;
		}
		File pathFile=new File(path);
		// The folder is created before returning so callers can write into it; the mkdirs result
		// is not checked.
		if(!pathFile.exists()){
			pathFile.mkdirs();
		}
		// Guarantees a trailing slash so a file name can be appended, e.g. "/sdcard/dl" becomes
		// "/sdcard/dl/".
		if(!path.endsWith("/")){
			path=path+"/";
		}
		return path;
	}

	/**
	 * Copies every field declared on the object's class, static ones included, then fields
	 * declared on its direct superclass; higher ancestors are not visited.
	 */
	public static JSONObject parseObjectToJSONObject(Object vo) throws Exception {
        JSONObject jb = new JSONObject();
        Field[] fields = vo.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            jb.put(field.getName(), field.get(vo));
        }
 
        fields = vo.getClass().getSuperclass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            // A subclass field keeps its value when the superclass declares a field of the same
            // name.
            if (!jb.has(field.getName()))
                jb.put(field.getName(), field.get(vo));
        }
 
        return jb;
    }

	public static String getBattery(Context context) {
		// Registering a null receiver for the sticky battery broadcast just returns the last such
		// Intent without subscribing.
		Intent batteryStatus = context.getApplicationContext()
				.registerReceiver(null,
						new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_UNKNOWN);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

		// Level over scale gives the charge fraction, e.g. 85/100 = 0.85.
		float power = level / (float) scale;

		DecimalFormat decimalFormat = new DecimalFormat("0.00");

		// Result is "charging:fraction", e.g. "1:0.85" while charging at 85 of 100, otherwise
		// "0:0.85".
		return (isCharging ? "1" : "0") + ":"
				+ decimalFormat.format((power));
	}
}
