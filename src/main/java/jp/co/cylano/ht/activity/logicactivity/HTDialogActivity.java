/*
 * Renders a server page inside a dialog-style window sized and placed in grid units. When extras
 * are present and the application is active, it takes a page that was already parsed or parses XML
 * bytes from getMessage. It then applies the pre-load settings and writes the font size, column
 * width and row height into GlobeApplication. Those values size and place the window before
 * scripts load or components are parsed. Otherwise it reads the "setAddress" preferences, requests
 * data and starts a Bluetooth scan thread, and offers settings, retry or exit if that fails.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.entity.PopupData;
import jp.co.cylano.entity.SettingEntity;
import jp.co.cylano.entity.SubxmlEntity;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.logicactivity.setting.SetMainActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.JSExecution;
import jp.co.cylano.ht.ui.Setting;
import jp.co.cylano.utils.ParseXml;
import jp.co.cylano.utils.StartBluetoothScan;

public class HTDialogActivity extends HTActivity implements View.OnClickListener {

    public static final int VALIDATE_SHOW = 1;
    /**
     * Replaced by the "param" list from the extras. It becomes null if that key is absent.
     */
    public ArrayList<PopupData> dataList= new ArrayList<PopupData>();
    /**
     * Page size in columns and rows, not pixels. It is later multiplied by the column width and
     * the row height taken from the application.
     */
    private int width,heigth;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, or the title feature cannot be
        // removed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContext(this);
		setContentView(R.layout.main);
        // Touches outside the dialog do not close it. The back key is also blocked in onKeyDown.
        setFinishOnTouchOutside(false);

        mainScroll=(ScrollView)findViewById(R.id.main_scroll);
        headScroll=(ScrollView)findViewById(R.id.layout_head);
        footScroll=(ScrollView)findViewById(R.id.layout_foot);
        layout=(RelativeLayout)findViewById(R.id.mainlayout);
          
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // An outline overlay is added invisible to the window manager. It is not focusable or
        // touchable, so it never takes input. Touching mainScroll hides it again.
        floatLayout = (RelativeLayout) inflater.inflate(R.layout.text_outline_show, null);
        floatLayout.setVisibility(View.INVISIBLE);
        lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(floatLayout, lp);
        final Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        final GlobeApplication application=(GlobeApplication)getApplication();
        // Registers this activity as the application's current one before any page work starts.
        application.setActivity(this);

        // isActive is set to true only in the else branch below. The first launch of this activity
        // therefore connects, and later launches that carry extras render pages.
        if (bundle!=null&&application.isActive()){
            SubxmlEntity subxmlEntity=(SubxmlEntity) bundle.getSerializable("page");
            dataList=bundle.getParcelableArrayList("param");

            PageEntity mPage=null;//通过socket传过来的page
            //判断解析之前需要用到的各种属性
            if(subxmlEntity==null){//如果subxml为空，即不在上下文调用关系中时需要解析xml
            	// The key contains a space. "file" reads message 2, "close" reads message 3, and a
            	// missing or empty value reads message 1.
            	String request_type=bundle.getString("request type");
            	byte[] xml=null;
                if(request_type!=null&&!"".equals(request_type)){
                    if(request_type.equals("file")){
                        xml=(byte[]) getMessage(2);
                    }else if(request_type.equals("close")){
                        xml=(byte[]) getMessage(3);
                        // Closing also switches the socket client's increment mode off.
                        SocketClient.getInstall().setIncrement(false);
                    }
                }else{
                    xml=(byte[]) getMessage(1);
                }
                forward = bundle.getString("forward");
                ParseXml parseXml = new ParseXml(xml,"tcp",application.getCode(),this);
                mPage=parseXml.getPageData();
                // Missing keys give 0, which selects the fallback sizes below: 11 columns wide and
                // 3 rows high.
                width = bundle.getInt("width");
                heigth = bundle.getInt("height");
            }else{//如果subxml不为空则说明已经解析完成直接调用即可
            	// Only bitmap, dialog, size, components and colors are copied from the already
            	// parsed sub-page into a fresh entity.
            	mPage = new PageEntity();
            	mPage.setBitmap(subxmlEntity.getBitmap());
            	mPage.setDialog(subxmlEntity.getDialog());
            	mPage.setWidth(subxmlEntity.getWidth());
            	mPage.setHeight(subxmlEntity.getHeight());
            	mPage.setComponentsList(subxmlEntity.getComponentsList());
            	mPage.setBgcolor(subxmlEntity.getBgcolor());
            	mPage.setFgcolor(subxmlEntity.getFgcolor());
                width = mPage.getWidth();
                heigth = mPage.getHeight();
            }
            
            // Returning here also skips the transition and the touch listener set at the end of
            // onCreate.
            if(mPage==null){
                return;
            }
            
            //判断预设置列表是否为空，不为空则执行预先设置
            List<SettingEntity> list = mPage.getBeforePageLoadSetting();
            if(list!=null&&list.size()>0){
                for(SettingEntity entity:list){
                    // Each setting is applied by constructing a Setting. The instance is not kept.
                    new Setting(HTDialogActivity.this,entity);
                }
            }
            
          //初始化屏幕页面大小信息
            initScreenSize();
            int bitmap=mPage.getBitmap();
            final Resources rs = getResources();
            // Each of these three arrays is read at index bitmap-1 for bitmap 2 to 4, and at index
            // 0 for any other value.
            String[] hwarray = rs.getStringArray(R.array.font_size);
            String[] whArray=rs.getStringArray(R.array.bitmap);
            String[] wharray=rs.getStringArray(R.array.bitmap_colspan_height);
            float scalingRatio=application.getScalingRatio();


            //根据接收到的数据设置字体的大小、块、长度
            int orgSystem=application.getOrgSystem();
            int defaultBitmap=application.getDefaultBitmap();
            int colSize=application.getColSize();
            int rowSize=application.getRowSize();
            // Character mode, for example a 1080 by 1920 screen with 20 columns and 16 rows. Then
            // w is 54 and h is 120. Since 108 is less than 120, the font size is 54, the row
            // height is 120, and the stored font size at density 3 is 54/3*2 = 36.
            if (orgSystem==0&&colSize>0&&rowSize>0){//字符准拠时

                float w=1.0f*application.getWidth()/colSize;
                float h=1.0f*application.getHeight()/rowSize;
                //不同系统比例的字体大小
                float fontSize=w*2.0f<h?w:h/2.0f;

                application.setBitmap(w);
                application.setClospan_height(Math.round(h));

                application.setFontSize(fontSize/application.getDensity()*2.0f);
            } else if (orgSystem==1&&colSize>0&&rowSize>0){//ピクセル准拠时
                // Pixel mode fills column and row counts for four bitmap sizes. Bitmap 2 to 4
                // picks its own entry and anything else uses the first. The font size here is
                // min(w, h)/density, with no doubling.
                int[] cols=new int[4];
                int[] rows=new int[4];
                getBitmapColsRowsArr(defaultBitmap, colSize, rowSize, cols, rows);
                if(bitmap==2||bitmap==3||bitmap==4){
                    float w=1.0f*application.getWidth()/cols[bitmap-1];
                    float h=1.0f*application.getHeight()/rows[bitmap-1];
                    float fontSize=Math.min(w, h);
                    application.setBitmap(w);
                    application.setClospan_height(Math.round(h));

                    application.setFontSize(fontSize/application.getDensity());
                }else{
                    float w=1.0f*application.getWidth()/cols[0];
                    float h=1.0f*application.getHeight()/rows[0];
                    float fontSize=Math.min(w, h);
                    application.setBitmap(w);
                    application.setClospan_height(Math.round(h));

                    application.setFontSize(fontSize/application.getDensity());
                }
            }else{
                // Used when no grid is configured. The divisors come from resources, and the font
                // size is scaled by scalingRatio as well as doubled.
                if(bitmap==2){
                	application.setFontSize((application.getWidth()/Float.parseFloat(hwarray[1]))/application.getDensity()*2.0f*scalingRatio);
                	application.setBitmap(application.getWidth()/Float.parseFloat(whArray[1]));
                	application.setClospan_height(Math.round(application.getHeight()/Float.parseFloat(wharray[1])));
                }else if(bitmap==3){
                	application.setFontSize((application.getWidth()/Float.parseFloat(hwarray[2]))/application.getDensity()*2.0f*scalingRatio);
                	application.setBitmap(application.getWidth()/Float.parseFloat(whArray[2]));
                	application.setClospan_height(Math.round(application.getHeight()/Float.parseFloat(wharray[2])));
                }else if(bitmap==4){
                	application.setFontSize((application.getWidth()/Float.parseFloat(hwarray[3]))/application.getDensity()*2.0f*scalingRatio);
                	application.setBitmap(application.getWidth()/Float.parseFloat(whArray[3]));
                	application.setClospan_height(Math.round(application.getHeight()/Float.parseFloat(wharray[3])));
                }else{
                	application.setFontSize((application.getWidth()/Float.parseFloat(hwarray[0]))/application.getDensity()*2.0f*scalingRatio);
                    application.setBitmap(application.getWidth()/Float.parseFloat(whArray[0]));
                    application.setClospan_height(Math.round(application.getHeight()/Float.parseFloat(wharray[0])));
                }
            }
        	
            //根据接收到的数据设置宽和高
            DisplayMetrics dm = new DisplayMetrics();
	  	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	  	    // For example, 30 columns at a column width of 20 gives 30*20+20 = 620 pixels. Any
	  	    // width over the screen is capped at the screen width minus 50. A width of 10 or fewer
	  	    // columns uses 11 columns with no margin.
	  	    if(width>10){
	  	    	if(width*application.getBitmap() > dm.widthPixels){
	  	    		this.getWindow().getAttributes().width = dm.widthPixels-50;
	  	    	}else{
	  	    		this.getWindow().getAttributes().width = (int) (width*application.getBitmap() + 20);
	  	    	}
	  	    }else{
	  	    	this.getWindow().getAttributes().width = (int) (application.getBitmap() * 11);
	  	    }
	  	    // Rows work the same way: rows times the row height plus 24, capped at the screen
	  	    // height minus 50. A height of 3 or fewer rows uses 3 rows plus 24.
	  	    if(heigth>3){
	  	    	if(heigth*application.getClospan_height() > dm.heightPixels){
	  	    		this.getWindow().getAttributes().height = dm.heightPixels-50;
	  	    	}else{
	  	    		this.getWindow().getAttributes().height = heigth*application.getClospan_height() + 24;
	  	    	}
	  	    }else{
	  	    	this.getWindow().getAttributes().height = application.getClospan_height() * 3 + 24;
	  	    }
	  	    
	        //根据接收到的数据设置弹出位置
	  	    if(!TextUtils.isEmpty(application.getDialogLocation())){
	  	    	String[] point = application.getDialogLocation().split(":");
	  	    	if(point.length>=2){
		  	    	try {
		  	    		// Both parts are parsed before any attribute is set. A non-numeric part
		  	    		// throws, the exception is swallowed, and the window placement stays
		  	    		// unchanged.
		  	    		int xPoint = point[0].equals("")?0:Integer.parseInt(point[0]);
	  	    			int yPoint = point[1].equals("")?0:Integer.parseInt(point[1]);
	  	        		if(xPoint != 0 && yPoint != 0){
	  	        			this.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.START;
	  	        			this.getWindow().getAttributes().x = (int) (this.application.getBitmap() * (xPoint-1));
	  	        			this.getWindow().getAttributes().y = this.application.getClospan_height() * (yPoint-1);
	  	        			this.getWindow().getAttributes().y = this.isHalfRowMode() ? this.getWindow().getAttributes().y/2 : this.getWindow().getAttributes().y;
	  	        		}else if(xPoint != 0 && yPoint == 0){
	  	        			this.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL | Gravity.START;
	  	        			this.getWindow().getAttributes().x = (int) (this.application.getBitmap() * (xPoint-1));
	  	        		}else if(xPoint == 0 && yPoint != 0){
	  	        			this.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	  	        			this.getWindow().getAttributes().y = this.application.getClospan_height() * (yPoint-1);
	  	        			this.getWindow().getAttributes().y = this.isHalfRowMode() ? this.getWindow().getAttributes().y/2 : this.getWindow().getAttributes().y;
	  	        		}else{
	  	        			this.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
	  	        		}
	  	        	} catch (Exception e) {
	  	        	}
	  	    	}else if(point.length>0 && application.getDialogLocation().contains(":")){
	  	    		try {
	  	    		int xPoint = point[0].equals("")?0:Integer.parseInt(point[0]);
	  	    		if(xPoint != 0){
	  	    			this.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL | Gravity.START;
	  	    			this.getWindow().getAttributes().x = (int) (this.application.getBitmap() * (xPoint-1));
	  	    		}else{
	  	    			this.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
	  	    		}
	  	    		} catch (Exception e) {
	  	    		}
	  	    	}
	  	    }
	  	    
	  	    //设置前景色和背景色
        	fgcolor=mPage.getFgcolor();
        	bgcolor=mPage.getBgcolor();
            setViewBgColor(mainScroll, mPage.getBgcolor());
            
            //加载页面脚本
            script_files=mPage.getJSFiles();
            // A JSExecution is created only when the page lists script files.
            if(script_files!=null&&script_files.size()>0){
                jsExecution =new JSExecution();
                jsExecution.init(this);
                jsExecution.setEntity(mPage);
                jsExecution.loadFile(script_files);
            }

            //解析各个组件和子表数据
            if(jsExecution==null){
                parser(mPage, layout);
                executeFileComponent();
            }
            // Dialog mode "2" keeps the decor view's default padding. Any other mode removes it.
            if(!"2".equals(application.getDialogMode())){/*对话框模式不为2时设置主页面的Padding为0*/
            	getWindow().getDecorView().setPadding(0, 0, 0, 0);
            }
        } else{
            try {
            	SharedPreferences sp=getSharedPreferences("setAddress", MODE_PRIVATE);
            	// Each setting falls back to a resource default when it has never been saved.
            	String type=sp.getString("request_type", getResources().getString(R.string.socket_type));
            	String code=sp.getString("content_code", getResources().getString(R.string.content_code));
            	String bluemac=sp.getString("bluetooth_mac", getResources().getString(R.string.bluetooth_default));
                application.setCode(code);
                if(code.equals("auto")){
                    String lc=Locale.getDefault().getLanguage();
                    if(lc.equals("zh")){
                    }else if(lc.equals("ja")){
                    }
                }

                SocketClient.getInstall().loadSocketType(this);

                if (type.equalsIgnoreCase("htcp")) {
                    getData("", this);
                } else {
                    getData("", this);
                }

                // Set only after the data request has been issued without throwing.
                application.setActive(true);
                //start data scanner
                remoteMac=bluemac.toUpperCase();
                application.setBluetooth_mac(remoteMac);

                adapter=BluetoothAdapter.getDefaultAdapter();
                // The scan runs on its own thread, so onCreate does not block on Bluetooth.
                new Thread(StartBluetoothScan.getInstance(application, remoteMac)).start();

            } catch (Exception e) {
                AlertDialog.Builder ab=new AlertDialog.Builder(this);
                ab.setTitle(getResources().getString(R.string.cant_connected));
                ab.setMessage(getResources().getString(R.string.cant_message));
                ab.setPositiveButton(getResources().getString(R.string.cant_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent();
                        intent.setClass(HTDialogActivity.this, SetMainActivity.class);
                        startActivity(intent);
                    }
                });
                ab.setNeutralButton(getResources().getString(R.string.cant_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SocketClient.getInstall().setRequestParam(SocketClient.getInstall().getURL(),false);
                        assignGetData(false, null, "normal");
                    }
                });
                ab.setNegativeButton(getResources().getString(R.string.cant_exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                ab.show();
            }
        }
        // Runs after both branches, unless the null-page return above was taken.
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false still lets the scroll view handle the touch after the overlay is
				// hidden.
				if(floatShow){
					floatLayout.setVisibility(View.INVISIBLE);
    				floatShow=false;
				}
				return false;
			}
		});
	}
    
    @Override
    public void upLoadProgress(final int current) {
    	handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.setProgress(current);
			}
		});
    }

    @Override
    public void onClick(View v) {
    	// Any click wired to this activity re-requests data from the server.
    	getData("", HTDialogActivity.this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is consumed so this dialog cannot be dismissed that way. Other keys go to
    	// the default handling.
    	if(KeyEvent.KEYCODE_BACK == keyCode){
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
}
