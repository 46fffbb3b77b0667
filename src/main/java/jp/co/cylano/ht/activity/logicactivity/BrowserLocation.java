/*
 * Directory browser that starts at the "path" extra and lists its entries with directories first.
 * It also keeps a breadcrumb bar of buttons. Tapping a directory appends its name to currentPath,
 * adds a breadcrumb through updateHeader, and reloads the list through updateConetxt, which calls
 * listFile and builds a new FileAdapter. browserButtons mirrors the breadcrumb buttons, with the
 * root button at index 0. When the bar runs out of width, reView rebuilds it from a root button
 * plus the newest buttons that still fit. The filePath field is shared, so a clicked position
 * always indexes the array that listFile built last.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cylano.ht.R;
import jp.co.cylano.ht.activity.adapter.FileAdapter;
import jp.co.cylano.ht.application.GlobeApplication;

/**
 * class name：BrowserLocation<BR>
 * class description：文件选择列表<BR>
 * PS：<BR>
 *
 */
public class BrowserLocation extends Activity{
	String path;//初始文件夹路径
	ListView listView;//文件列表
	LinearLayout titleLayout;//文件路径标题栏
	List<BrowserButton> browserButtons = new ArrayList<BrowserButton>();//文件路径链接
	/**
	 * Pixels kept free in the bar beyond the new title's measured width before buttons must be
	 * dropped.
	 */
	int between = 100;//最小保留长度
	String currentPath = "";//当前选择的文件路径
	int screenWidth;//屏幕宽度
	/**
	 * Rewritten by each listFile call and read by ItemClick by position.
	 */
	String[] filePath;//当前选择路径下的文件列表
	FileAdapter adapter;
	
	/**
	 * 初始化选择器
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		path = bundle.getString("path");
		
		LinearLayout layout = (LinearLayout) LayoutInflater
				.from(BrowserLocation.this).inflate(
						R.layout.file_browser_location, null);
		GlobeApplication glob = (GlobeApplication)this.getApplication();
		screenWidth = glob.getWidth();
		
		//初始化文件路径
		if(!path.endsWith("/")){
			// The trailing slash makes "/sdcard" and "/sdcard/" give the same base for currentPath
			// and the adapter.
			path += "/";
		}
		currentPath = path;
		//加载文件路径下文件
		this.listFile(path);
		
		//加载页面组件
		listView = (ListView)layout.findViewById(R.id.browser_location_conetxt);
		titleLayout = (LinearLayout)layout.findViewById(R.id.browser_location_title);
		
		//初始化路径栏第一个链接
		BrowserButton button = new BrowserButton(BrowserLocation.this, 0);
		button.setBackgroundResource(R.drawable.file_browser_local);
		
		// Fixed 60-pixel bar with buttons aligned to the bottom.
		LinearLayout.LayoutParams parmar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60);
		titleLayout.setLayoutParams(parmar);
		titleLayout.setGravity(Gravity.BOTTOM);
		titleLayout.addView(button, 0);
		
		// The root goes at index 0, so each later button's titleIndex (the list size when it is
		// created) equals its index in browserButtons.
		browserButtons.add(0, button);
		
		adapter = new FileAdapter(this.filePath, BrowserLocation.this, R.layout.filelistview);
		adapter.setPath(path);
		listView.setAdapter(adapter);
		listView.setSelector(R.drawable.file_selector);
		listView.setOnItemClickListener(new ItemClick());
		
		setContentView(layout);
	}
	
	/**
	 * 选择文件路径链接
	 * @param title  要选择的标题
	 */
	public void updateHeader(String title){
		
		// Its titleIndex is the slot it will take in browserButtons once appended.
		BrowserButton button = new BrowserButton(BrowserLocation.this, browserButtons.size());
		button.setOnClickListener(new DirSelectOnClickListener(button));
		button.setText(title);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// Width is measured with a fresh default Paint and compared with pixel widths of the
		// existing buttons.
		float width = paint.measureText(title);
		
		int count = titleLayout.getChildCount();
		int index = browserButtons.size();
		int start = 0;
		int width2 = titleLayout.getChildAt(0).getWidth();
		int left = 0;
		
		// left is the total width the bar's current children occupy.
		for(int i=0;i<count;i++){
			left += titleLayout.getChildAt(i).getWidth();
		}
		
		//路径栏剩余宽度不足时，从后往前计算可显示的链接
		if(screenWidth - left < between + width){
			int total = 0;
			for(int i=index;i>0;i--){
				total += browserButtons.get(i-1).getWidth();
				if(total + width2 + width + between > screenWidth){
					start = i+1;
					break;
				}
			}
			reView(start ,title);
		}
		
		// Appended after any rebuild, so the new button is always last in the bar.
		titleLayout.addView(button, titleLayout.getChildCount());
		// index was taken before the add, so this appends at the end of the list.
		browserButtons.add(index, button);
	}
	
	/**
	 * 文件路径链接显示
	 * @param index 显示的链接开始位置
	 * @param title 添加标题
	 */
	public void reView(int index ,String title){
		//删除所有路径链接
		titleLayout.removeAllViews();
		
		BrowserButton button = new BrowserButton(BrowserLocation.this, 0);
		button.setBackgroundResource(R.drawable.file_browser_local_back);
		
		titleLayout.addView(button);
		
		for(int i=index;i<=browserButtons.size();i++){
			int buttonIndex = titleLayout.getChildCount();
			BrowserButton button2 = browserButtons.get(i-1);
			button2.setTitleIndex(buttonIndex);
			titleLayout.addView(button2);
		}
	}
	
	/**
	 * 更新文件列表内容
	 * @param fileName 要显示的文件夹路径
	 */
	public void updateConetxt(String fileName){
		// Rebuilds filePath first, because the new adapter is created from it.
		listFile(fileName);
		
		adapter = new FileAdapter(this.filePath, BrowserLocation.this, R.layout.filelistview);
		adapter.setPath(fileName);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 获取文件夹下所有文件夹和文件，文件夹排在前面
	 * @param path 文件夹路径
	 */
	public void listFile(String path){
		// Separate lists put directories ahead of files; within each group the order is whatever
		// File.listFiles returns, which it does not guarantee.
		List<String> dir = new ArrayList<String>();
		List<String> file = new ArrayList<String>();
		
		File[] all = new File(path).listFiles();
		
		for(File a:all){
			if(a.isDirectory()){
				dir.add(a.getName());
			}else{
				file.add(a.getName());
			}
		}
		
		String[] filePath = new String[dir.size() + file.size()];
		
		for(int i=0;i<dir.size();i++){
			filePath[i] = dir.get(i);
		}
		
		for(int i=0;i<file.size();i++){
			String str = file.get(i);
			filePath[i+dir.size()] = str;
		}
		
		// Replaced only after the array is fully built.
		this.filePath = filePath;
	}
	
	/**
	 * class name：BrowserLocation<BR>
	 * class description：文件路径链接<BR>
	 * PS：<BR>
	 */
	public class BrowserButton extends Button{
		/**
		 * Set at creation and rewritten by reView to the button's slot in the bar.
		 */
		private int titleIndex;//链接排序
		
		public BrowserButton(Context context){
			super(context);
		}

		public BrowserButton(Context context, int titleIndex) {
			super(context);
			this.titleIndex = titleIndex;
		}

		public int getTitleIndex() {
			return titleIndex;
		}

		public void setTitleIndex(int titleIndex) {
			this.titleIndex = titleIndex;
		}
	}
	
	/**
	 * class name：BrowserLocation<BR>
	 * class description：选择文件路径链接点击监听程序<BR>
	 * PS：<BR>
	 */
	public class DirSelectOnClickListener implements View.OnClickListener{
		private BrowserButton button;//文件路径链接

		public DirSelectOnClickListener(BrowserButton button) {
			super();
			this.button = button;
		}

		public void onClick(View v) {
			// Keeps leading buttons while their titleIndex is at most the clicked one, inserting
			// each at its titleIndex. It stops at the first larger one and replaces browserButtons
			// with the result.
			int index = this.button.getTitleIndex();
			List<BrowserButton> buttons = new ArrayList<BrowserButton>();
			
			for(BrowserButton b:browserButtons){
				if(b.getTitleIndex() <= index){
					buttons.add(b.getTitleIndex(), b);
				}else{
					break;
				}
			}
			
			browserButtons = buttons;
		}
	}
	
	/**
	 * class name：BrowserLocation<BR>
	 * class description：选择文件列表文件点击监听程序<BR>
	 * PS：<BR>
	 */
	public class ItemClick implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position matches filePath because the adapter was built from the same array.
			String fileName = filePath[position];
			
			// The name is appended before the directory test; only a directory updates the
			// breadcrumb and the list.
			currentPath += "/" + fileName;
			
			if(new File(currentPath).isDirectory()){
				updateHeader(fileName);
				updateConetxt(currentPath);
			}
			
		}
	}
}
