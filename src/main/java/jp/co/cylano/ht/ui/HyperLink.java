/*
 * Shows an underlined, single-line text link whose text size, horizontal stretch and row height
 * come from a size code in its entity, and which reacts to taps. On a tap the nested listener
 * blocks further taps for one second. It then acts on the entity type: for a file link it either
 * downloads a server file on a background thread or opens a local file with a view intent; for
 * type 2 it asks the hosting activity to load data; for any other type it opens the URL. The
 * remaining methods report the entity's position and adjust values for layout.
 */
package jp.co.cylano.ht.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cylano.entity.HyperLinkEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.FileBrowserDown;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

/**
 * The context passed in must be an ActivityDataMethodImpl whose application is a GlobeApplication,
 * or the constructor's casts fail.
 */
public class HyperLink extends TextView implements HtView {

	private HyperLinkEntity hyperLinkEntity;
	private Context context;
	private ActivityDataMethodImpl activity;
	private GlobeApplication globe;
	private String savePath;
	/**
	 * Starts as the global row height and is multiplied by the size code's factor before it
	 * becomes the view height.
	 */
	private float height;

	public HyperLink(Context context,HyperLinkEntity hyperlinkEntity) {
		super(context);
		this.hyperLinkEntity=hyperlinkEntity;
		this.context = context;
		this.activity=(ActivityDataMethodImpl)context;

		this.globe = (GlobeApplication) (this.activity
				.getApplication());

		this.setGravity(Gravity.TOP);
		try {
			// The entity's bytes are decoded with the application charset; if that charset is
			// unsupported, the link keeps no text.
			this.setText(Html.fromHtml("<u>" +  new String(hyperlinkEntity.getValue() , globe.getCode()) +"</u>"));	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.setSingleLine(true);
		this.setTextColor(Color.WHITE);
		byte size = hyperlinkEntity.getSize();
		height=this.globe.getClospan_height();
		// Codes 0x01 to 0x0a scale text size and height alike by 1 to 5.5 in steps of 0.5. For
		// example, 0x03 with font size 12 and row height 20 gives text size 24 and height 40.
		switch (size) {
		case 0x01:// 1*1
			this.setTextSize(globe.getFontSize());
			break;
		case 0x02:
			this.setTextSize(1.5f * globe.getFontSize());
			height=(float)(1.5*height);
			break;
		case 0x03:
			this.setTextSize(2 * globe.getFontSize());
			height=(2*height);
			break;
		case 0x04:
			this.setTextSize(2.5f * globe.getFontSize());
			height=(float) (2.5*height);
			break;
		case 0x05:
			this.setTextSize(3 * globe.getFontSize());
			height=(3*height);
			break;
		case 0x06:
			this.setTextSize(3.5f * globe.getFontSize());
			height=(float) (3.5*height);
			break;
		case 0x07:
			this.setTextSize(4 * globe.getFontSize());
			height=(4*height);
			break;
		case 0x08:
			this.setTextSize(4.5f * globe.getFontSize());
			height=(float) (4.5*height);
			break;
		case 0x09:
			this.setTextSize(5 * globe.getFontSize());
			height=(5*height);
			break;
		case 0x0a:
			this.setTextSize(5.5f * globe.getFontSize());
			height=(float) (5.5*height);
			break;

		// Same factors as above with glyphs stretched to double width; 0x0b applies factor 1, so
		// the height stays at the base value.
		case 0x0b:// 2*1
			this.setTextSize(1 * globe.getFontSize());
			this.setTextScaleX(2);
			break;
		case 0x0c:
			this.setTextSize(1.5f * globe.getFontSize());
			height=(float)(1.5*height);
			this.setTextScaleX(2);
			break;
		case 0x0d:
			this.setTextSize(2 * globe.getFontSize());
			height=(2*height);
			this.setTextScaleX(2);
			break;
		case 0x0e:
			this.setTextSize(2.5f * globe.getFontSize());
			height=(float) (2.5*height);
			this.setTextScaleX(2);
			break;
		case 0x0f:
			this.setTextSize(3 * globe.getFontSize());
			height=(3*height);
			this.setTextScaleX(2);
			break;
		case 0x10:
			this.setTextSize(3.5f * globe.getFontSize());
			height=(float) (3.5*height);
			this.setTextScaleX(2);
			break;
		case 0x11:
			this.setTextSize(4 * globe.getFontSize());
			height=(4*height);
			this.setTextScaleX(2);
			break;
		case 0x12:
			this.setTextSize(4.5f * globe.getFontSize());
			height=(float) (4.5*height);
			this.setTextScaleX(2);
			break;
		case 0x13:
			this.setTextSize(5 * globe.getFontSize());
			height=(5*height);
			this.setTextScaleX(2);
			break;
		case 0x14:
			this.setTextSize(5.5f * globe.getFontSize());
			height=(float) (5.5*height);
			this.setTextScaleX(2);
			break;

		// Each factor is doubled and glyphs are drawn at half width. For example, 0x16 with font
		// size 12 and row height 20 gives text size 36 and height 60.
		case 0x15:// 1/2*2
			this.setTextSize(2 * globe.getFontSize());
			height=(2*height);
			this.setTextScaleX((float) 0.5);
			break;
		case 0x16:
			this.setTextSize((1.5f * 2) * globe.getFontSize());
			height=(float)(1.5*2*height);
			this.setTextScaleX((float) 0.5);
			break;
		case 0x17:
			this.setTextSize((2 * 2) * globe.getFontSize());
			height=2*2*height;
			this.setTextScaleX((float) 0.5);
			break;
		case 0x18:
			this.setTextSize((2.5f * 2 ) * globe.getFontSize());
			height=(float) (2.5*2*height);
			this.setTextScaleX((float) 0.5);
			break;
		case 0x19:
			this.setTextSize((3 *2) * globe.getFontSize());
			height=2*3*height;
			this.setTextScaleX((float) 0.5);
			break;
		case 0x1a:
			this.setTextSize((3.5f *2) * globe.getFontSize());
			height=(float) (2*3.5*height);
			this.setTextScaleX((float) 0.5);
			break;
		case 0x1b:
			this.setTextSize((4 *2) * globe.getFontSize());
			height=2*4*height;
			this.setTextScaleX((float) 0.5);
			break;
		case 0x1c:
			this.setTextSize((4.5f * 2) * globe.getFontSize());
			height=(float) (2*4.5*height);
			this.setTextScaleX((float) 0.5);
			break;
		case 0x1d:
			this.setTextSize((5 *2) * globe.getFontSize());
			height=2*5*height;
			this.setTextScaleX((float) 0.5);
			break;
		case 0x1e:
			this.setTextSize((5.5f * 2) * globe.getFontSize());
			height=(float) (2*5.5*height);
			this.setTextScaleX((float) 0.5);
			break;
		// Unknown codes use the base font size and leave the height at the base row height.
		default:
			this.setTextSize(globe.getFontSize());
		}
		this.setHeight((int) height);
		this.setOnClickListener(new HyperLinkClickListener());

		// The download folder is read once here from the "setAddress" preferences; later changes
		// to that setting are not seen by this link.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"setAddress", Context.MODE_PRIVATE);
		savePath = sharedPreferences.getString("file_download",
				"/mnt/sdcard/htClient");

	}
	
	class HyperLinkClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try{
				// Blocks repeat taps so one tap does not start several downloads or intents.
				HyperLink.this.setClickable(false);
				final Timer timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					public void run() {
						// Cancelling the timer ends its thread after this single run. Clickability
						// is restored through the activity's handler so the view is only changed
						// on the UI thread.
						timer.cancel();
						activity.handler.post(new Runnable() {
							public void run() {
								HyperLink.this.setClickable(true);
							}
						});
					}
				};
				timer.schedule(timerTask, 1000);
				// Any failure from here on, including an unsupported charset, is caught below and
				// shown as a toast.
				String url=new String(hyperLinkEntity.getUrl(), globe.getCode());
				if (hyperLinkEntity.getType() == 1) {

					// An empty URL does nothing, but the link is still disabled for one second.
					if ("".equals(url)){
						return;
					}
					
					String type = null;
					int index = url.lastIndexOf(".");
					int index_ = url.lastIndexOf("/");
					
					// The extension is the text after the last dot; with no dot it is the whole
					// URL, which matches no type and leads to the toast.
					String txtName = url.substring(index + 1, url.length());
					
					String fileName = url ;
					
					// With a slash, the name keeps the leading slash, for example "a/b.pdf" gives
					// "/b.pdf"; otherwise the whole URL is the name.
					if(index_ != -1){
						fileName = url.substring(index_, url.length());
					}

					if (txtName.equals("txt")) {
						type = "text/plain";
					} else if (txtName.equals("doc")||txtName.equals("docx")) {
						type = "application/msword";
					} else if (txtName.equals("xls")) {
						type = "application/vnd.ms-excel";
					} else if (txtName.equals("pdf")) {
						type = "application/pdf";
					} else if (txtName.equals("jpg")
							|| txtName.equals("png")
							|| txtName.equals("jpeg")
							|| txtName.equals("bmp")) {
						type = "image/*";
					} else {
						Toast.makeText(context,
								"No support file type:" + txtName,
								Toast.LENGTH_LONG).show();
						return;
					}
				
					// Location 1 selects the server-side download; any other location opens a file
					// under the local client folder.
					if (hyperLinkEntity.getLocation() == 1) {// 服务器端文件
						
						final FileBrowserDown fileBrowserDown = new FileBrowserDown(
								context, url, savePath + "/" + fileName, true);

						// The download runs on its own thread so the UI thread is never blocked by
						// network or disk I/O.
						new Thread() {
							public void run() {
								fileBrowserDown.run();
							}
						}.start();
					} else {// 本地文件
						Intent intent = new Intent("android.intent.action.VIEW");  
						 intent.addCategory("android.intent.category.DEFAULT"); 
				          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				          //下面我的path是目标文件所在的路径   
				          intent.setDataAndType(Uri.fromFile(new File("/mnt/sdcard/htClient/"+url)), type);  
				          // Without an app that can view this type, the user sees a toast instead
				          // of a crash.
				          try {  
				             context.startActivity(intent);  
				          } catch (ActivityNotFoundException re) {  
				              	Toast.makeText(context,
			        				context.getResources().getString(R.string.open_file_error), Toast.LENGTH_SHORT)
			        				.show();
				           }
					}
				}else if(hyperLinkEntity.getType()==2){
					((ActivityDataMethodImpl)context).getData(url, 1);
				}
				else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context,
								context.getResources().getString(R.string.open_file_error), Toast.LENGTH_SHORT)
								.show();
					}

				}
			}catch(Exception ex){
				// Every failure in handling the tap ends up in this one generic message.
				Toast.makeText(context, "HyperLink url parse ERROR!", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Adjust values are stored as bytes in the entity and converted by the shared parser.
	 */
	@Override
	public int getAdjustX() {
	    return ByteMothedFactory.parserAdjust( hyperLinkEntity.getAdjustx());
	}

	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust( hyperLinkEntity.getAdjusty());
	}

	@Override
	public int getXcorrd() {
		return hyperLinkEntity.getX();
	}

	@Override
	public int getYcorrd() {
		return hyperLinkEntity.getY();
	}

	@Override
	public View getView() {
		return this;
	}

}
