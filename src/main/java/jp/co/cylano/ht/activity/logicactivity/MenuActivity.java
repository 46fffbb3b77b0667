/*
 * Builds one screen from a PageEntity passed in the "menukey" extra, turning each Components entry
 * into a view and placing it on a RelativeLayout by grid position. In parser, buildView makes an
 * HtView for each entry, and the view's type decides what happens next. A Hint is collected, an
 * HtMessage is shown as a message, and a Print runs on a worker thread. A Select that fails
 * validation aborts the page with a settings/retry/exit dialog, and other views are added to
 * menuLayout with computed margins. After the loop, parser may request data, start the file UI and
 * dispatch the collected hints, while a translucent overlay is attached to the window before
 * parsing begins.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.cylano.entity.Components;
import jp.co.cylano.entity.HintEntity;
import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.setting.SetPreferenceActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.FileUI;
import jp.co.cylano.ht.ui.Hint;
import jp.co.cylano.ht.ui.HtMessage;
import jp.co.cylano.ht.ui.HtView;
import jp.co.cylano.ht.ui.Image;
import jp.co.cylano.ht.ui.Input;
import jp.co.cylano.ht.ui.Print;
import jp.co.cylano.ht.ui.RadioButton;
import jp.co.cylano.ht.ui.Select;

/**
 *
 * Menu Activity
 * current page show
 */
public class MenuActivity extends ActivityDataMethodImpl {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The feature must be requested before BaseActivity.onCreate adds the window's content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		// context is set before parser runs because the dialog buttons and the print callback use
		// it later.
		context= this;
		setContext(context);
		mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The overlay is inflated without a parent and starts invisible.
		floatLayout = (RelativeLayout) inflater.inflate(R.layout.text_outline_show, null);
		floatLayout.setVisibility(View.INVISIBLE);
		menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
		entity = (PageEntity) getIntent().getSerializableExtra("menukey");
		// The overlay is full-screen and translucent, and being neither focusable nor touchable
		// lets keys and touches pass through to the menu below.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(floatLayout, lp);
		parser(entity);
	}

	/**
	 * parser server data
	 * cotroller everything
	 */
	public void parser(PageEntity entity) {
		List<Components> list = entity.getComponentsList();
		List<Hint> allHints = new ArrayList<Hint>();
		// extent is the pixel size of one X grid unit and scales every horizontal position and
		// width; getClospan_height plays the same role for rows.
		float extent = ((GlobeApplication)getApplication()).getBitmap();
		// Set to 1 once a FileUI has been added, so only the first FileUI entry is laid out and
		// any later one is skipped.
		int fileui=0;
		for(Components comList : list){
		   final HtView view = buildView(comList);
		   // Entries for which buildView returns null are skipped.
		   if(null == view){
			   continue;
		   }
		   if(view instanceof Hint){
			   allHints.add((Hint)view);
		   }else if(view instanceof HtMessage){
			   HtMessage hmLabel = (HtMessage)view;
			   showMessageByActivity("Info",0, hmLabel.getMe().getValue());
		   }else if(view instanceof Select &&!((Select)view).validator()){
			   menuLayout.removeAllViews();
			   new AlertDialog.Builder(this)
			   .setTitle(getResources().getString(R.string.attr_validator_error_title))
			   .setMessage(getResources().getString(R.string.attr_validator_error_context))
			   .setPositiveButton(getResources().getString(R.string.cant_set), new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					   Intent intent = new Intent();
					   intent.setClass(context, SetPreferenceActivity.class);
					   startActivity(intent);
				    }
			   })
			   .setNeutralButton(getResources().getString(R.string.cant_retry), new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					   Intent intent = new Intent();
					   intent.setClass(context, HTActivity.class);
					   startActivity(intent);
				    }
			   })
			   .setNegativeButton(getResources().getString(R.string.cant_exit), new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					   finish();
				    }
			   }).show();
			   break;
		   }else{
			   if(view instanceof RadioButton){
				   RadioButton rb = (RadioButton)view;
				   String flag =  new String(rb.getRbe().getParam());
				   // When a radio button's default value is "2", its group in radioButtonMap
				   // (keyed by param) has every button unchecked except the last, which is
				   // checked; that group list must already exist there.
				   if("2".equals(new String(rb.getRbe().getDefaultValue()))){
					   ArrayList<RadioButton> arrList = radioButtonMap.get(flag);
					   for(int i =0 ; i < arrList.size()-1;i++){
						   RadioButton rabt = arrList.get(i);
						   rabt.setChecked(false);
					   }
					   arrList.get(arrList.size()-1).setChecked(true);
				   }     
				   rb.setOnClickListener(rbClickListener);
			   }else if(view instanceof Print){
				   final Print print = (Print)view;
				   // The dialog cannot be cancelled and stays up until the print thread posts its
				   // result back through handler.
				   proDialog = new ProgressDialog(context);
				   proDialog.setTitle("Print");
				   proDialog.setMessage("Printing,please wait......");
				   proDialog.setCancelable(false);
				   proDialog.show();
		           Runnable runnable = new Runnable() {
					    @Override
					    public void run() {
					    	// print() blocks, so it runs on a new thread, and all UI work after it
					    	// is posted to the UI thread.
					    	final int result = print.print();	
							handler.post(new Runnable() {
								@Override
								public void run() {
									if(proDialog!=null&&proDialog.isShowing())
									{
										proDialog.dismiss();
									}
									int per = result;
									String url =print.getPrint().getUrl();
									System.out.println("print result url:"+url);
									// A positive result loads the print URL's data, a negative
									// result shows a connection error, and zero shows a
									// printer-address error.
									if(result > 0){
										((ActivityDataMethodImpl)context).getData(url, context);
									}else if(result < 0){
										per = -4;
										showAlterDialog("IO Exception", "can't connect to printer or connect timeout!", context);
									}else if(result == 0){
										showAlterDialog("Exception", "Printer address error!", context);
										per = -1;
									}
									if(url.contains("?")){
										url += "&";
									}else if(url.indexOf("?") == -1){
										url += "?";
									}
									int printper =print.getPrint().getMaintype()*256+print.getPrint().getSecondtype();
							    }
						    });
				        } 
				   };
				   new Thread(runnable).start();
				   // Print entries are never added to the layout.
				   continue;
			   }
			   RelativeLayout.LayoutParams layoutParams = null;
			   float paddingXcorrd = 0;
			   float paddingYcorrd = 0;
			   if(view instanceof Select){
				   // A Select spans the full width and its height plus 2 rows, e.g. height 3 with
				   // 40 px rows gives 200 px.
				   int heigth = (((Select)view).getSe().getHeight()+2)*((GlobeApplication) getApplication()).getClospan_height();
				   layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,heigth);
			   }else if(view instanceof FileUI&&0==fileui){
				   layoutParams = new RelativeLayout.LayoutParams(((GlobeApplication) getApplication()).getWidth(),RelativeLayout.LayoutParams.WRAP_CONTENT);
			   }else if(view instanceof FileUI&&1==fileui){
				   continue;
			   }else {
				   if(view instanceof Image){
					   Image image = (Image)view;
					   // An Image is sized from its end minus start coordinates, and both zero
					   // means wrap content; in half-row mode the row span is halved, e.g. 4 rows
					   // becomes 2.
					   float accord = (image.getEntity().getEndX()-view.getXcorrd());
					   float rb = (image.getEntity().getEndY()-view.getYcorrd());
					   if(isHalfRowMode()){
						   rb = rb/2;
					   }
					   if(accord==0&&rb==0){
						   layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					   }else{
						   layoutParams = new RelativeLayout.LayoutParams((int) (accord*extent),(int) (rb*((GlobeApplication) getApplication()).getClospan_height()));
					   }
				   }else{
					   layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				   }
			   }
			   if(!(view instanceof FileUI)){
				   // Adjust values are tenths of a grid unit: adjustX 5 with extent 12 shifts the
				   // view 6 px right; a FileUI gets no adjustment.
				   paddingXcorrd =view.getAdjustX()/10f;
				   paddingYcorrd =view.getAdjustY()/10f;
			   }
			   // Grid coordinates start at 1: x 3, extent 12, y 2 and 40 px rows give leftMargin
			   // 24 and topMargin 40.
			   layoutParams.leftMargin = (int) ((view.getXcorrd()-1)*extent+(int)(paddingXcorrd*extent));
			   layoutParams.topMargin = (view.getYcorrd()-1)*((GlobeApplication) getApplication()).getClospan_height()+(int)(paddingYcorrd*((GlobeApplication) getApplication()).getClospan_height());
			   lastY = view.getYcorrd();
			   GlobeApplication current = (GlobeApplication)MenuActivity.this.getApplication();
			   if(view instanceof Input){
				   Input input = (Input)view;
				   byte width = input.getIe().getWidth();
				   // An Input width of 0 is treated as 10 grid units.
				   if(width==0){
					   width =10;
				   }
				   layoutParams.width = (int) (width*extent);
				   int ww =width+input.getXcorrd();
				   // When the input's right edge reaches the screen width, a 5 px right margin is
				   // added; e.g. width 10 at x 20 with extent 12 gives 360, which triggers it on a
				   // 360 px wide screen.
				   if(current.getWidth()<=(ww*extent)){
					   layoutParams.rightMargin = 5;
				   }
				   // A non-positive height means wrap content; otherwise the value is used
				   // directly as the height in pixels.
				   if(input.getHeigth()<=0){
					   layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				   }else{
					   layoutParams.height = input.getHeigth();
				   }
			   }
			   menuLayout.addView(view.getView() , layoutParams);
			   if(view instanceof FileUI){
				   fileui = 1;
			   }
		   }   
		}
		if(isSplash){
			assignGetData(false, null,"normal");
		}
		// The file UI starts only after all views are placed, and only when it has file entries.
		if(null!=fUI&&fUI.getFileEntities().size()>0){
			fUI.initView();
			fUI.start();
		}
		if(allHints.size() > 0){
			for(Hint hint : allHints){
				HintEntity  hintEntity = hint.getHe();
				// Hints whose name already appears in goodHintNames or badHintNames are not
				// dispatched again.
				if(goodHintNames.contains(hintEntity.getName()) 
				   ||badHintNames.contains(hintEntity.getName())) 
					continue;
				int method = hintEntity.getMethod();
				int duration =hintEntity.getTime();
				int period = hintEntity.getCount();
				int delay = hintEntity.getDelay();
				disptachHint(false, method, duration, period, delay, hintEntity.getName());
			}
		}
	}
	
	/**
	 * Assigned in onCreate; the dialog buttons and the print callback start activities and show
	 * alerts through it.
	 */
	Context context;
	private RelativeLayout menuLayout;
	PageEntity entity;
}
