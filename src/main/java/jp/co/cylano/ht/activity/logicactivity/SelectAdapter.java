/*
 * Turns a two-level list of option and option-value entities into rows of an expandable list,
 * styled from the given Select and from app-wide settings held by GlobeApplication. Each groupList
 * entry is a map: "GROUPTEXT" holds an OptionEntity or OptionValueEntity, and a non-null
 * "ENTBUTTON" adds an ENT image. childList holds each group's children. Binding a group sets the
 * row height, the index digit count and the index flag; binding a child reads those values, so a
 * group must be bound before its children lay out correctly. Row height and text size both come
 * from the same size code. Colours are decoded from byte arrays using the charset named by code,
 * with select.getSe() supplying defaults; taps are handed back to the hosting activity.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;

import jp.co.cylano.entity.OptionEntity;
import jp.co.cylano.entity.OptionValueEntity;
import jp.co.cylano.ht.R;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Option;
import jp.co.cylano.ht.ui.OptionValue;
import jp.co.cylano.ht.ui.Select;

public class SelectAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Must be an ActivityDataMethodImpl, because the constructor casts it to that type to get the
	 * activity callbacks; any other Context fails with a ClassCastException.
	 */
	Context context = null;
	/** 第一阶层 */
	LinkedList<HashMap<String, Object>> groupList = null;
	/** 第二阶层  */
	LinkedList<LinkedList<Object>> childList = null;
	/**
	 * Width in pixels for the rows built in code by getGroupItemView and getChildItemView; the
	 * inflated rows fill their parent instead.
	 */
	int screenWidth = 0;
	/**
	 * The display number of the row bound most recently. Both getChildView and getGroupView
	 * overwrite it, so it only has meaning right after one of them computes it.
	 */
	public int index;
	/**
	 * Static, so every SelectAdapter instance shares it; it holds the X value of the group row
	 * bound last.
	 */
	private static int groupX;
	/** 给子阶层是否存在index标志位 */
	private static boolean hasIndex;
	/** 给子阶层是否存在index标志位的长度 */
	private static int len = -1;
	/** 菜单style（3、6：不显示index  4、5、6：树型） */
	int style = 0;
	/**
	 * Base text size read from GlobeApplication, before scaling; the constructor's own fontSize
	 * argument goes into size.
	 */
	float fontSize = 0;
	/**
	 * Pixel multiplier from GlobeApplication; each padding formula multiplies an entity's X value
	 * by it.
	 */
	float bitmap = 0;
	/** ENT按钮的url地址 */
	String url = null;
	/**
	 * Charset name used to turn colour byte arrays into strings. An unsupported name makes the
	 * colour setters fall back to their default colour.
	 */
	String code;
	/** 第一、二阶层的大小 */
	int size = 0;
	/** 字体缩放（0：正常  1-9：放大 129－137：缩小） */
	private final int fontSizeScaling;
	/**
	 * Stored from the constructor; no method in this class reads it.
	 */
	int mHeight = 0;
	/** 行高 */
	int mRowHeight = 0;
	/** 实际阶层高度 */
	int autoRowHeight = 0;
	/** ENT按钮 */
	Object entButton;
	/**
	 * The same object as context, typed so that click handlers can call back into it and write its
	 * url field.
	 */
	ActivityDataMethodImpl activity = null;
	LayoutInflater mInflater = null;
	/**
	 * When 0, a group with several values still gets the select1 status icon instead of select2;
	 * setting 0 also switches the page index to getIndexMember0 through select.getSe().
	 */
	int member = 0;
	/**
	 * Source of the default colours, the page size, the member setting and the pageIndex table
	 * used when numbering rows.
	 */
	public Select select=null;
	/** 字体类型（0：系统 1：sans-serif 2:serif 3:monospace） */
	Typeface fontType = Typeface.DEFAULT;
	
	/**
	 * Keeps the lists by reference, so changes the caller makes to them show on the next bind once
	 * the list is refreshed. The font face is read once here, not on each bind.
	 */
	public SelectAdapter(Context context,
							LinkedList<HashMap<String, Object>> groupList,
							LinkedList<LinkedList<Object>> childList,
							int phoneWidth,
							int style,
							String code,
							GlobeApplication globe,
							int fontSize,
							int fontSizeScaling,
							int mHeight,
							int mRowHeight,
							int member,
							Select select) {
		//　初始化数据
		this.context = context;
		this.groupList = groupList;
		this.childList=childList;
		this.screenWidth = phoneWidth;
		this.style = style;
		this.code = code;
		this.fontSize = globe.getFontSize();
		this.bitmap = globe.getBitmap();
		// The fontSize argument is a size code (0–30, see getHeight), not a point size; it drives
		// both row height and text scaling.
		this.size = fontSize;
		this.fontSizeScaling = fontSizeScaling;
		this.mHeight = mHeight;
		this.mRowHeight = mRowHeight;
		this.mInflater = LayoutInflater.from(this.context);
		// This cast throws at construction if the context is not an ActivityDataMethodImpl.
		this.activity = (ActivityDataMethodImpl)this.context;
		this.member = member;
		this.select=select;
		
		/** 根据字体设定选择字体类型（0：系统 1：sans-serif 2：serif 3：monospace） */
		SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Reads the "font_name" setting from the "setting" preferences, defaulting to "normal".
		String fontName = prefs.getString("font_name", "normal");
		// There is no default branch, so an unknown name leaves fontType at Typeface.DEFAULT.
		switch(fontName) {
			case "normal":
				fontType = Typeface.DEFAULT;
				break;
			case "sans":
				fontType = Typeface.SANS_SERIF;
				break;
			case "serif":
				fontType = Typeface.SERIF;
				break;
			case "monospace":
				fontType = Typeface.MONOSPACE;
				break;
			}
	}
	
    public Object getChild(int groupPosition, int childPosition) {
        return this.childList.get(groupPosition).get(childPosition);
    }

    /**
     * Child ids are just the child's position; hasStableIds returns false, so the list does not
     * rely on them across data changes.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

		/**
	     * 设置子阶层在listView上的样式
		 * @param group_position
		 * @param isLastChild
		 * @param convertView
		 * @param parent
		 * @return View
		 * 
		 */
		public View getChildView(final int group_position, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		    // Binds one child row (an option value under a group), reusing convertView and its
		    // holder when the list passes one in.
		    View myView = null;
			HolderOptionValueView viewHolder = null;
				
			// Only a new view gets a holder; a recycled view keeps the holder stored in its tag,
			// so every styling step below must run on every bind to overwrite the old row's
			// values.
			if (convertView == null) {
					
				convertView = mInflater.inflate(
						R.layout.select_optionvalue_items, null);
				viewHolder = new HolderOptionValueView();
				viewHolder.selectItemOptionValue = (TextView) convertView
						.findViewById(R.id.selectOptionValueItemValue);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HolderOptionValueView) convertView.getTag();
			}
			//单选，多选的index处理
		      if (GlobeApplication.getGlobe().isReSort() && GlobeApplication.getGlobe().isUdIsDefault()) {
		    	  // With re-sorting and the default ud setting both on, numbering restarts per
		    	  // page; otherwise rows are numbered from 1 in list order.
		    	  if (this.select.getSe().getMember() == 0) {
		    		  index = getIndexMember0(group_position);
		    	  } else {
		    		  // Example: pageSize 10 and group_position 12 give 12 % 10 + 1 = 3.
		    		  index = group_position % this.select.getSe().getPageSize() + 1;
		    	  }
		      } else {
		    	  index = group_position + 1;
		      }
		      
		      // Number of digits in the index, e.g. index 12 gives 2; it widens the indent below.
		      len = (index + "").trim().length();
		      
			  int x = 0;
		      //判断是否有序号
			  if (hasIndex) {
				  // Indent that clears the "n." index text. Example: len 2, bitmap 12, size 1
				  // gives (int)(3 * 12) = 36, then 36 * 2 / 2 = 36 pixels. hasIndex is static and
				  // comes from the last group bound.
				  x = (int) ((len + 1) * bitmap) * (size + 1) / 2;
			  }
			  AbsListView.LayoutParams params = null;
			  params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					autoRowHeight);
			  // autoRowHeight is only set when a group is bound, so a child row takes the height
			  // of the last group laid out.
			  convertView.setLayoutParams(params);
		      Object object = this.childList.get(group_position).get(
		      						childPosition);
		      
		      int sBgcolor = 0;
		      // Only OptionValueEntity children are styled; for any other object the text and
		      // padding stay as the recycled view had them, and the background becomes 0.
		      if (object instanceof OptionValueEntity) {
		    	  
		    	  OptionValueEntity optionValue = (OptionValueEntity) object;
			      
			      /** 属性值背景颜色 */
		    	  byte[] bgcolor = optionValue.getBgcolor() == null ? this.select.getSe().getBgcolor() : optionValue.getBgcolor();
			      /** 属性值字体颜色 */
		    	  byte[] fgcolor = optionValue.getFgcolor() == null ? this.select.getSe().getFgcolor() : optionValue.getFgcolor();
			      // A value without its own colours falls back to the Select defaults; the same
			      // rule applies to the foreground colour.
			      sBgcolor = setBgColor(bgcolor);
			      viewHolder.selectItemOptionValue.setText(optionValue.getValue());
			      viewHolder.selectItemOptionValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			      viewHolder.selectItemOptionValue.setTypeface(fontType);
			      viewHolder.selectItemOptionValue.setTextSize(setOptionValueFontSize(viewHolder));
			      viewHolder.selectItemOptionValue.setTextColor(setFgColor(fgcolor));
			      // Styles 4, 5 and 6 (tree menus) indent past an eighth of the screen width; an X
			      // of 0 gets a fixed 50 px indent, or 20 px in the flat styles.
			      if (this.style == 4 || this.style == 5 || this.style == 6) {
				      if (optionValue.getX() == 0) {
				    	  viewHolder.selectItemOptionValue.setPadding(50, 0, 0, 0);
				      } else {
				    	  // Example: a width of 1080 px gives 135; X 4, bitmap 12 and x 36 give
				    	  // 135 + 24 + 36 = 195 px.
				    	  viewHolder.selectItemOptionValue.setPadding((int)(context.getResources().getDisplayMetrics().widthPixels / 8 + (optionValue.getX() - 2) * this.bitmap + x), 0, 0, 0);
				      }
			      } else {
				      if (optionValue.getX() == 0) {
				    	  viewHolder.selectItemOptionValue.setPadding(20, 0, 0, 0);
				      } else {
				    	  viewHolder.selectItemOptionValue.setPadding((int)((optionValue.getX() - 2) * this.bitmap + x), 0, 0, 0);
				      }
			      }
		      }
		      
		      // A colour int of 0 is fully transparent, which is what rows that are not
		      // OptionValueEntity get.
		      convertView.setBackgroundColor(sBgcolor);

		      /** 属性值监听事件 */
		      viewHolder.selectItemOptionValue.setOnTouchListener(new View.OnTouchListener() {
				
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_UP fires the activity callback, and it passes the group
						// position rather than childPosition, together with both lists and the
						// Select.
						if (event.getAction() == MotionEvent.ACTION_UP) {
                            activity.optionValueClickLEvent(group_position, style, groupList, childList, select);
						}
						// Returning true consumes every touch event, so list item clicks never
						// fire for these rows; isChildSelectable also returns false.
						return true;
					}
				});
	      
	      myView = convertView;

	      return myView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
	    @Override
		public int getChildrenCount(int groupPosition) {    
	        return childList.get(groupPosition).size();
	    }

	    public Object getGroup(int position) {
	        return this.groupList.get(position);
	    }

	    @Override
		public int getGroupCount() {
	        return this.groupList.size();
	    }

	    public long getGroupId(int position) {
	       
		    	// Group ids are positions, matching getChildId.
		    	return position;
	    }

	    /**
	     * 设置第一阶层在listView上的样式
		 * @param position
		 * @param isExpanded
		 * @param convertView
		 * @param parent
		 * @return View
		 * 
		 */
		public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
			  // Binds one group row: a number label, the option or value text, a status icon and
			  // an optional ENT image. It also sets the shared row height and index state that
			  // getChildView reads afterwards.
			  View myView = null;
			  HolderOptionView viewHolder = null;
			      
				//单选，多选的index处理
			    if (GlobeApplication.getGlobe().isReSort() && GlobeApplication.getGlobe().isUdIsDefault()) {
			    	  // The same numbering rule as getChildView, with one difference: when
			    	  // isLimitPageSize is on, a page index of 10 is shown as 0.
			    	  if (this.select.getSe().getMember() == 0) {
			    		  index = getIndexMember0(position);
			    	  } else {
			    		  index = position % this.select.getSe().getPageSize() + 1;
			    	  }
			    	  if (GlobeApplication.getGlobe().isLimitPageSize()) {
				    	  // Example: pageSize 10 and position 9 give index 10, which is shown as
				    	  // 0.
				    	  index = index == 10 ? 0 : index;//规定选项从0~9循环
			    	  }
			      } else {
			    	  index = position + 1;
			      }
		      
				// The ENT listener and the font padding settings are applied only when the view is
				// inflated; later binds reuse them through the holder.
				if (convertView==null) {
					  
					  convertView = mInflater.inflate(
								R.layout.select_optionitems, null);
					  viewHolder = new HolderOptionView();
					  viewHolder.selectItemOption = (TextView) convertView
								.findViewById(R.id.selectItemValue);
					  // Turning off font padding keeps the index and text aligned inside a row
					  // whose height is fixed.
					  viewHolder.selectItemOption.setIncludeFontPadding(false);
					  viewHolder.selectIndex = (TextView) convertView
					  		.findViewById(R.id.selectIndex);
					  viewHolder.selectIndex.setIncludeFontPadding(false);
					  ImageView iv_ent = (ImageView) convertView.findViewById(R.id.selectEntImage);
					  // This listener is attached only when the view is first inflated, and
					  // recycled views keep it. On tap it reads the url that getGroupView stores
					  // in the button's tag for the bound row. getGroupView also rewrites
					  // activity.url each time a row with an ENT button is bound.
					  iv_ent.setOnTouchListener(new View.OnTouchListener() {
                          @Override
                          public boolean onTouch(View v, MotionEvent event) {
                              switch (event.getAction()) {
                                  case MotionEvent.ACTION_UP:

                                      // clickTime lives on GlobeApplication, so the one-second
                                      // window is shared by every ENT button in the app, not just
                                      // this row.
                                      long time = ((GlobeApplication) activity.getApplication()).clickTime;
                                      long space = System.currentTimeMillis() - time;
                                      // 1秒内的重复点击不处理
                                      if (time == 0 || space >= 1000) {

                                          ((GlobeApplication) activity.getApplication()).clickTime
                                                  = System.currentTimeMillis();

                                          // Reads the url that getGroupView put in the tag for the
                                          // row this view now shows; a missing url is sent as an
                                          // empty string.
                                          String rowUrl = (String) v.getTag();
                                          if (rowUrl == null) {
                                              rowUrl = "";
                                          }
                                          // When the activity returns null, no request is set and
                                          // no data fetch starts.
                                          rowUrl = activity.getParamsRequest(rowUrl, 2, false);
                                          if (rowUrl != null) {
                                              SocketClient.getInstall().setRequestParam(rowUrl, false);
                                              activity.assignGetData(false, null, "normal");
                                          }
                                      }
                              }
                              // Returning false leaves the event unconsumed, so other handlers for
                              // this view still receive it.
                              return false;
                          }
                      });
					  viewHolder.selectItemEnt = iv_ent;
					  viewHolder.selectStatusImage = (ImageView) convertView.findViewById(R.id.selectStatusImage);
					  convertView.setTag(viewHolder);
				} else {
					  viewHolder = (HolderOptionView) convertView.getTag();
				}
			      // The height is recomputed from size on every bind and stored in the field that
			      // child rows use.
			      autoRowHeight = getHeight();
			      AbsListView.LayoutParams params = null;
			      params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
			      		autoRowHeight);
			      convertView.setLayoutParams(params);
			      HashMap<String, Object> map = this.groupList.get(position);
			      /** option对象，optionValue对象 */
			      Object text = map.get("GROUPTEXT");
			      // Stored in a field so that the ENT step further down can see it; it is
			      // overwritten on each bind.
			      entButton = map.get("ENTBUTTON");
			      
			      int sBgcolor = 0;
			      if (text instanceof OptionEntity) {
				      OptionEntity option = (OptionEntity) text;
				      if (this.style == 4 || this.style ==5 || this.style == 6) {
				    	  // In the tree styles an option with more than one value shows select2,
				    	  // except when member is 0, which forces select1. A single value always
				    	  // shows select1.
				    	  if (option.getOptionValueList().size() > 1) {
				    		  viewHolder.selectStatusImage.setImageResource(R.drawable.select2);
				    		  if (this.member == 0) {
				    			  viewHolder.selectStatusImage.setImageResource(R.drawable.select1);
				    		  }
				    	  } else {
				    		  viewHolder.selectStatusImage.setImageResource(R.drawable.select1);					            
				    	  }
				      } else {
				    	  // The flat styles hide the status icon. Tree styles make it visible
				    	  // again further down unless the row is a placeholder.
				    	  viewHolder.selectStatusImage.setVisibility(ImageView.INVISIBLE);
				      }
				      /** 选项字符串 */
				      String code = option.getValue();
				      // groupX is static and is overwritten here on every bind.
				      groupX = option.getX();
				      byte[] bgcolor = option.getBgcolor() == null ? this.select.getSe().getBgcolor() : option.getBgcolor();
				      byte[] fgcolor = option.getFgcolor() == null ? this.select.getSe().getFgcolor() : option.getFgcolor();
				      sBgcolor = setBgColor(bgcolor);
				      
				      // Styles 3 and 6 show no index. In all other styles the index is shown as
				      // "n." and sets the static hasIndex and len values that children read.
				      if (this.style != 3 && this.style != 6) {
				    	  viewHolder.selectIndex.setText(index + ".");
				    	  viewHolder.selectIndex.setVisibility(TextView.VISIBLE);
				    	  viewHolder.selectItemOption.setText(code);
					      hasIndex = true;
					      len = (index + "").trim().length();
				      } else {
				    	  viewHolder.selectItemOption.setText(code);
				    	  hasIndex = false;
				      }
				      
				      int x = 0;
				      if (hasIndex) {
					      // The same indent formula as in getChildView, e.g. index 5 with bitmap
					      // 12 and size 0 gives (int)(2 * 12) * 1 / 2 = 12.
					      x = (int) ((len + 1) * bitmap) * (size + 1) / 2;
				      }

				      viewHolder.selectIndex.setTextSize(setOptionFontSize(viewHolder));
				      viewHolder.selectIndex.setTypeface(fontType);
				      viewHolder.selectIndex.setTextColor(setFgColor(fgcolor));//属性字体默认颜色黑色
				      viewHolder.selectIndex.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				      viewHolder.selectItemOption.setTextSize(setOptionFontSize(viewHolder));
				      viewHolder.selectItemOption.setTypeface(fontType);
				      viewHolder.selectItemOption.setTextColor(setFgColor(fgcolor));//属性字体默认颜色黑色
				      viewHolder.selectItemOption.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				      if (this.style == 4 || this.style == 5 || this.style == 6) {
					      // Options use X - 1 here, while option values use X - 2. Example: width
					      // 1080, X 3, bitmap 12, x 12 gives 135 + 24 + 12 = 171 px.
					      viewHolder.selectItemOption.setPadding((int) (context.getResources().getDisplayMetrics().widthPixels / 8 + (option.getX() - 1) * this.bitmap + x), 0, 0, 0);
					      viewHolder.selectIndex.setPadding(context.getResources().getDisplayMetrics().widthPixels / 8, 0, 0, 0);
				      } else {
					      viewHolder.selectItemOption.setPadding((int) ((option.getX() - 1) * this.bitmap + x), 0, 0, 0);
				      }
					  // A placeholder row keeps its text but hides its status icon, ENT image and
					  // index.
					  if (option.isPlaceHolder()) {
						  viewHolder.selectStatusImage.setVisibility(ImageView.INVISIBLE);
						  viewHolder.selectItemEnt.setVisibility(ImageView.INVISIBLE);
						  viewHolder.selectIndex.setVisibility(TextView.INVISIBLE);
					  } else {
						  if (this.style == 4 || this.style == 5 || this.style == 6) {
							  viewHolder.selectStatusImage.setVisibility(ImageView.VISIBLE);
						  }
					  }
			      }
			      
			      // Rows whose main entry is a value rather than an option follow the same steps,
			      // with isHasMoreBrother deciding the status icon.
			      if (text instanceof OptionValueEntity) {
				      OptionValueEntity optionValue = (OptionValueEntity) text;
				      if (this.style == 4 || this.style == 5 || this.style == 6) {
				    	  if (optionValue.isHasMoreBrother()) {
				    		  viewHolder.selectStatusImage.setImageResource(R.drawable.select2);
				    		  if (this.member == 0) {
				    			  viewHolder.selectStatusImage.setImageResource(R.drawable.select1);
				    		  }
				    	  } else {
				    		  viewHolder.selectStatusImage.setImageResource(R.drawable.select1);					            
				    	  }
				      } else {
				    	  viewHolder.selectStatusImage.setVisibility(ImageView.INVISIBLE);
				      }
				      groupX = optionValue.getX();
				      byte[] bgcolor = optionValue.getBgcolor() == null ? this.select.getSe().getBgcolor() : optionValue.getBgcolor();
				      byte[] fgcolor = optionValue.getFgcolor() == null ? this.select.getSe().getFgcolor() : optionValue.getFgcolor();
				      sBgcolor = setBgColor(bgcolor);
				      /** 属性值 */
				      String value = optionValue.getValue();
				      if (this.style != 3 && this.style != 6) {
				    	  viewHolder.selectIndex.setText(index + ".");
				    	  viewHolder.selectIndex.setVisibility(TextView.VISIBLE);
				    	  viewHolder.selectItemOption.setText(value);
					      hasIndex = true;
					      len = (index + "").trim().length();
				      } else {
				    	  viewHolder.selectItemOption.setText(value);
				      	  hasIndex = false;
				      }
				      
				      int x = 0;
				      if (hasIndex) {
					      x = (int) ((len + 1) * bitmap) * (size + 1) / 2;
				      }
				      
				      viewHolder.selectIndex.setTypeface(fontType);
				      viewHolder.selectIndex.setTextSize(setOptionFontSize(viewHolder));
				      viewHolder.selectIndex.setTextColor(setFgColor(fgcolor));//属性字体默认颜色黑色
				      viewHolder.selectIndex.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				      viewHolder.selectItemOption.setTypeface(fontType);
				      viewHolder.selectItemOption.setTextSize(setOptionFontSize(viewHolder));
				      viewHolder.selectItemOption.setTextColor(setFgColor(fgcolor));//属性字体默认颜色黑色
				      viewHolder.selectItemOption.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				      if (this.style == 4 || this.style == 5 || this.style == 6) {
					      // Value rows indent from X - 2, one bitmap step less than option rows at
					      // the same X.
					      viewHolder.selectItemOption.setPadding((int) (context.getResources().getDisplayMetrics().widthPixels / 8 + (optionValue.getX() - 2) * this.bitmap + x), 0, 0, 0);
					      viewHolder.selectIndex.setPadding(context.getResources().getDisplayMetrics().widthPixels / 8, 0, 0, 0);
				      } else {
					      viewHolder.selectItemOption.setPadding((int) ((optionValue.getX() - 2) * this.bitmap + x), 0, 0, 0);
				      }
					  // The ENT image of a placeholder value is hidden later, in the ENT step,
					  // rather than here.
					  if (optionValue.isPlaceHolder()) {
						  viewHolder.selectStatusImage.setVisibility(ImageView.INVISIBLE);
						  viewHolder.selectIndex.setVisibility(TextView.INVISIBLE);
					  } else {
						  if (this.style == 4 || this.style == 5 || this.style == 6) {
							  viewHolder.selectStatusImage.setVisibility(ImageView.VISIBLE);
						  }
					  }
			      }
			      
			      if (style != 2 || style != 5) {
			    	  // With no ENTBUTTON entry the image is hidden. The listener stays attached
			    	  // but the image is invisible.
			    	  if (entButton == null) {
			    		  viewHolder.selectItemEnt.setVisibility(ImageView.INVISIBLE);
			    	  } else {
			    		  viewHolder.selectItemEnt.setVisibility(ImageView.VISIBLE);
			    		  viewHolder.selectItemEnt.setImageResource(R.drawable.select_ent);
			    		  viewHolder.selectItemEnt.setClickable(true);
			    		  // Any row with an ENT button shows the select1 status icon, replacing
			    		  // the one chosen above.
			    		  viewHolder.selectStatusImage.setImageResource(R.drawable.select1);
			    		  if (text instanceof OptionEntity) {
				    		  /** 获取ENT按钮的url */
				    		  OptionEntity optionEntity = (OptionEntity) text;
				    		  // A placeholder keeps its url but hides the ENT image.
				    		  url = optionEntity.getUrl();
				    		  if (optionEntity.isPlaceHolder()) {
				    			  viewHolder.selectItemEnt.setVisibility(ImageView.INVISIBLE);
				    		  }
			    		  }
			    		  if (text instanceof OptionValueEntity) {
				    		  /** 获取ENT按钮的url */
				    		  OptionValueEntity optionEntity = (OptionValueEntity) text;
				    		  url = optionEntity.getUrl();
				    		  if (optionEntity.isPlaceHolder()) {
				    			  viewHolder.selectItemEnt.setVisibility(ImageView.INVISIBLE);
				    		  }
			    		  }
			    		  // Storing the url on the view lets the shared touch listener send the
			    		  // url of the row bound to this view, even after recycling.
			    		  viewHolder.selectItemEnt.setTag(url);
			    		  // activity.url is overwritten on every bind of an ENT row, so it holds
			    		  // the url of whichever such row was bound last, not the one tapped.
			    		  activity.url = url;
			    	  }
			      }
			      
			      convertView.setBackgroundColor(sBgcolor);
			      
			      myView = convertView;
			       
			      return myView; 
		} 

	    public boolean hasStableIds() {
	        return false;
	    }
	    
	    /** 
	     * This method is used to generate Layout for groups
	     *       
	     * @param index    index
	     * @return        LinearLayout
	     */
	    public LinearLayout getGroupItemView(int index)  {   
	       
		 	// Builds a group row in code: a weighted text view plus an optional ENT image, with
		 	// the background decoded here. It sets autoRowHeight and the static index fields in
		 	// the same way getGroupView does.
		 	autoRowHeight = getHeight();
			LinearLayout layout = new LinearLayout(this.context);

			layout.setOrientation(LinearLayout.HORIZONTAL); 
		    
			// The width is the full screen width and the height is the shared row height derived
			// from size.
			LinearLayout.LayoutParams lp= new android.widget.LinearLayout.LayoutParams(screenWidth, autoRowHeight); 
	
		    HashMap<String, Object> map = this.groupList.get(index);
		    Object text = map.get("GROUPTEXT");
		    entButton = map.get("ENTBUTTON");
		    
		    byte[] bgByte = null;
		    if (text instanceof OptionEntity) {
			    OptionEntity option = (OptionEntity) text;
			    
			    groupX = option.getX();
			    bgByte = option.getBgcolor() == null ? this.select.getSe().getBgcolor() : option.getBgcolor();
			    Option tv_group;
			    if (this.style != 3 && this.style != 6) {
				    // The displayed number is the position plus one, with no paging, unlike
				    // getGroupView.
				    tv_group = new Option(this.context, option, index + 1);
				    hasIndex = true;
				    // This changes the parameter only, so len counts the digits of the displayed
				    // number; e.g. position 9 gives 10 and a len of 2.
				    index = index + 1;
				    len = (index + "").trim().length();
			    } else {
			    	tv_group = new Option(this.context, option);
			    	hasIndex = false;
			    }
			    // Weight 4 lets the text take the space the fixed-width ENT image does not use.
			    lp.weight = 4;// 设置主视图weight比例
			    if (this.style == 4 || this.style == 5 || this.style == 6) {
			    	// No index indent is added here; Option is given the index and lays it out
			    	// itself.
			    	tv_group.setPadding((int) (context.getResources().getDisplayMetrics().widthPixels / 8 + (option.getX() - 1) * this.bitmap), 0, 0, 0);
			    } else {
				    tv_group.setPadding((int) ((option.getX() - 1) * this.bitmap), 0, 0, 0);
			    }
			    tv_group.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			    layout.addView(tv_group, lp);
		    }
		    
		    if (text instanceof OptionValueEntity) {
			    OptionValueEntity optionValue = (OptionValueEntity) text;
			    
			    groupX = optionValue.getX();
			    bgByte = optionValue.getBgcolor() == null ? this.select.getSe().getBgcolor() : optionValue.getBgcolor();
			    OptionValue tv_group ;
			    if (this.style != 3 && this.style != 6) {
				    tv_group = new OptionValue(this.context, optionValue, index + 1);
				    hasIndex = true;
				    index = index + 1;
				    len = (index + "").trim().length();
			    } else {
			    	tv_group = new OptionValue(this.context, optionValue);
			    	hasIndex = false;
			    }
			    lp.weight = 4;// 设置主视图weight比例
			    tv_group.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			    if (this.style == 4 || this.style == 5 || this.style == 6) {
			    	// The same X - 2 rule for values as getGroupView, without the index indent.
			    	tv_group.setPadding((int) (context.getResources().getDisplayMetrics().widthPixels / 8 + (optionValue.getX() - 2) * this.bitmap), 0, 0, 0);
			    } else {
			    	tv_group.setPadding((int) ((optionValue.getX() - 2) * this.bitmap), 0, 0, 0);
			    }
			    layout.addView(tv_group, lp);
		    }
	
		if (style != 2 || style != 5) {
			if (entButton != null) {
		    	  
                   if (text instanceof OptionEntity) {
                       /** 获取ENT按钮的url */
                       OptionEntity optionEntity = (OptionEntity) text;
                       url = optionEntity.getUrl();
                   }
                   if (text instanceof OptionValueEntity) {
                       /** 获取ENT按钮的url */
                       OptionValueEntity optionValueEntity = (OptionValueEntity) text;
                       url = optionValueEntity.getUrl();
                   }
		    	  
		    	  // The ENT image is 80 px wide with a 5 px right margin, centred vertically in
		    	  // the row.
		    	  LinearLayout.LayoutParams params1 = new android.widget.LinearLayout.LayoutParams(80, autoRowHeight); 
		    	  params1.gravity = Gravity.CENTER_VERTICAL;
		    	  params1.rightMargin = 5;
		    	  
		    	  ImageView iv_ent = new ImageView(this.context);
		    	  iv_ent.setImageResource(R.drawable.select_ent);
		    	  // The url goes only to activity.url, and the click is handled by the activity's
		    	  // shared entClickListener, so it acts on whichever url was written last.
		    	  activity.url = url;
		    	  iv_ent.setOnClickListener(activity.entClickListener);
		    	  layout.addView(iv_ent, params1);
			}
		}
	
	    int sBgcolor =0;
	    
        // A null bgByte, an unsupported charset or an unparseable colour all end in the outer
        // catch, and the layout keeps no background colour.
        try {
            String bgstr = new String(bgByte, code);
            try {
                if (bgstr.startsWith("#")) {
                    sBgcolor = Color.parseColor(bgstr);
                } else {
                    // A value without "#" gets one added, e.g. "FF0000" becomes "#FF0000".
                    sBgcolor = Color.parseColor("#" + bgstr);
                }
            } catch (Exception e) {
                // On a parse failure the text after the first "#" is parsed again on its own.
                bgstr = bgstr.substring(bgstr.indexOf("#") + 1);
                sBgcolor = Color.parseColor(bgstr);
            }
            layout.setBackgroundColor(sBgcolor);
        } catch (Exception e) {
            // 颜色无法解析时不设定背景色
        }

	    return layout;  
	}
	    
	    /** 
	     * This method is used to generate Layout for childs
	     *       
	     * @param groupPosition    groupPosition
	     * @param childPosition    childPosition
	     * @return        TextView
	     */
	    public TextView getChildItemView(int groupPosition, int childPosition)  {   
	    	  // This indent uses a fixed 12 in place of bitmap. Example: len 1 and size 0 give 12
	    	  // * 2 * 1 / 2 = 12 px; hasIndex and len come from the last group built.
	    	  int x = 0;
	  	      if (hasIndex) {
	  	    	  x = 12 * (len + 1) * (size + 1) / 2;
	  	      }

	  	      AbsListView.LayoutParams params = null;
	  	      params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, autoRowHeight);
	  	      Object object = this.childList.get(groupPosition).get(childPosition);
	  	      TextView optionView = null;
		    	  // Both entity types get the full screen width and the shared row height; any
		    	  // other object leaves optionView null, and null is returned.
		    	  if (object instanceof OptionEntity) {
		    		  OptionEntity optionEntity = (OptionEntity) object;
		    		  optionView = new Option(context, optionEntity);
		    		  params.width = this.screenWidth;
		    		  optionView.setLayoutParams(params);
		    		  optionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					  if (this.style == 4 || this.style == 5 || this.style == 6) {
				  		  if (optionEntity.getX() == 0) {
				  			  optionView.setPadding(50, 0, 0, 0);
				  		  } else {
				  			  // Here the indent uses X itself, not X - 1 or X - 2, plus the index
				  			  // indent.
				  			  optionView.setPadding((int) (optionEntity.getX() * this.bitmap + x), 0, 0, 0);
				  		  }
				  	  } else {
				  		  if (optionEntity.getX() == 0) {
				  			  optionView.setPadding(20, 0, 0, 0);
				  		  } else {
				  			  optionView.setPadding((int) (optionEntity.getX() * this.bitmap + x), 0, 0, 0);				  		  				  			
				  		  }
				  	  }
		    	  }
		    	  
		    	  if (object instanceof OptionValueEntity) {
		    		  OptionValueEntity optionValueEntity = (OptionValueEntity) object;
		    		  optionView = new OptionValue(context, optionValueEntity);
		    		  optionView.setLayoutParams(params);
		    		  params.width = this.screenWidth;
		    		  optionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					  if (this.style == 4 || this.style == 5 || this.style == 6) {
				  		  if (optionValueEntity.getX() == 0) {
				  			  optionView.setPadding(50, 0, 0, 0);
				  		  } else {
				  			  optionView.setPadding((int) (optionValueEntity.getX() * this.bitmap + x), 0, 0, 0);
				  		  }
				  	  } else {
				  		  if (optionValueEntity.getX() == 0) {
				  			  optionView.setPadding(20, 0, 0, 0);
				  		  } else {
				  			  // Only this flat-style value branch subtracts 2 from X; the other
				  			  // branches use X as it is.
				  			  optionView.setPadding((int) ((optionValueEntity.getX() - 2) * bitmap + x), 0, 0, 0);				  		  				  			
				  		  }
			  		  }
		    	  }
			return optionView;  
		}
	    
		/**
		 * 根据size来设定行的高度。
		 * 
		 * @return int
		 * 
		 */
		private int getHeight() {
			// Maps the size code to a row height. Codes 1–10 and 11–20 give 1 to 5.5 row heights
			// in steps of half a row, and codes 21–30 give double that. Casting to int truncates.
			int h = 0 ;
			int rowHeight = 0;
			rowHeight = 1 * this.mRowHeight;
			// Example with mRowHeight 40: size 2 gives 60, size 12 gives 60, size 22 gives 120,
			// and an unknown code such as 31 gives 40.
			switch (this.size) {
				case 0:
				case 1:
					h = 1 * rowHeight;
					break;
				case 2:
					h = (int) (1.5 * rowHeight);
					break;
				case 3:
					h = 2 * rowHeight;
					break;
				case 4:
					h = (int) (2.5 * rowHeight);
					break;
				case 5:
					h = 3 * rowHeight;
					break;
				case 6:
					h = (int) (3.5 * rowHeight);
					break;
				case 7:
					h = 4 * rowHeight;
					break;
				case 8:
					h = (int) (4.5 * rowHeight);
					break;
				case 9:
					h = 5 * rowHeight;
					break;
				case 10:
					h = (int) (5.5 * rowHeight);
					break;
				// Codes 11–20 repeat the heights of 1–10; the matching font methods draw their
				// text twice as wide instead.
				case 11:
					h = rowHeight;
					break;
				case 12:
					h = (int) (1.5 * rowHeight);
					break;
				case 13:
					h = 2 * rowHeight;
					break;
				case 14:
					h = (int) (2.5 * rowHeight);
					break;
				case 15:
					h = 3 * rowHeight;
					break;
				case 16:
					h = (int) (3.5 * rowHeight);
					break;
				case 17:
					h = 4 * rowHeight;
					break;
				case 18:
					h = (int) (4.5 * rowHeight);
					break;
				case 19:
					h = 5 * rowHeight;
					break;
				case 20:
					h = (int) (5.5 * rowHeight);
					break;
				case 21:
					// Codes 21–30 give twice the height of 1–10; the font methods double the size
					// and halve the width.
					h = 1 * 2 * rowHeight;
					break;
				case 22:
					h = (int) ((1.5 * 2) * rowHeight);
					break;
				case 23:
					h = (1 * 2) * 2 * rowHeight;
					break;
				case 24:
					h = (int) ((2.5 * 2) * rowHeight);
					break;
				case 25:
					h = (1 * 3) * 2 * rowHeight;
					break;
				case 26:
					h = (int) ((3.5 * 2) * rowHeight);
					break;
				case 27:
					h = (1 * 4) * 2 * rowHeight;
					break;
				case 28:
					h = (int) ((4.5 * 2) * rowHeight);
					break;
				case 29:
					h = (1 * 5) * 2 * rowHeight;
					break;
				case 30:
					h = (int) ((5.5 * 2) * rowHeight);
					break;
				default:
					h = rowHeight;
					break;
			}

			return h;
		}
 
	    /**
		 * 根据当前位置所在的页，计算页内的序号。
		 * 
		 * @param groupPositon
		 * @return
		 * 
		 */
		private int getIndexMember0 (int groupPositon) {
			
			// pageIndex holds the first position of each page in ascending order. The loop finds
			// the first start that lies past the position and takes the one before it; a position
			// past every start uses the last page.
			int index = this.select.pageIndex.get(this.select.pageIndex.size()-1);
			for (int i = 0; i < this.select.pageIndex.size(); i++) {
				if (groupPositon < this.select.pageIndex.get(i)) {
					index = this.select.pageIndex.get(i-1);
					break;
				}
			}
			// Example: pageIndex [0, 8, 15] and position 10 stop at 15, take 8 and return 10 - 8 +
			// 1 = 3; position 20 uses 15 and returns 6.
			return groupPositon - index + 1;
		}
		
		/**
		 * 设定背景颜色
		 * 
		 * @param bgcolor
		 * @return
		 * 
		 */
		public int setBgColor (byte[] bgcolor) {
			// Decodes a colour string such as "#RRGGBB" or "RRGGBB" from bytes using the code
			// charset. A null array, an unsupported charset or an unparseable string gives opaque
			// white and logs a warning.
			int sBgcolor =0;
            try {
            	String bgstr = new String(bgcolor, code);
                    if (bgstr.startsWith("#")) {
                  	    sBgcolor = Color.parseColor(bgstr);
                    } else {
                        sBgcolor = Color.parseColor("#" + bgstr);
                    }
            } catch (Exception e) {
                String bgstr = "#FFFFFF";
                sBgcolor = Color.parseColor(bgstr);
                Log.w("w","option parse bgcolor error");
            }
            return sBgcolor;
		}
		
		/**
		 * 设定字体颜色
		 * 
		 * @param fgcolor
		 * @return
		 * 
		 */
		public int setFgColor(byte[] fgcolor) {
			
			// Works like setBgColor, but the fallback is opaque black; the warning text is the
			// same as the background one.
			int sFgcolor = 0;
			String fgstr = "#000000";
			try {
				fgstr = new String(fgcolor, code);
                if (fgstr.startsWith("#")) {
              	    sFgcolor = Color.parseColor(fgstr);
                } else {
                	sFgcolor = Color.parseColor("#" + fgstr);
                }
            } catch (Exception e) {
            	fgstr = "#000000";
            	sFgcolor = Color.parseColor(fgstr);
    	        Log.w("w","option parse bgcolor error");
            }
            return sFgcolor;
		}
		
		/**
		 * 根据size来设定子阶层的字体大小。
		 * 
		 * @param holder
		 * @return
		 * 
		 */
		private float setOptionValueFontSize (HolderOptionValueView holder) {

			/** 字体缩放比例 */
			float scale = 1;
			// Scaling codes 1–9 enlarge by 10% each, e.g. 3 gives 1.3; codes 129–137 shrink by 10%
			// each, e.g. 131 gives 0.7. Any other value, 0 included, keeps 1.
			if (this.fontSizeScaling > 0 && this.fontSizeScaling < 10) {
			    scale = 1 + 0.1f * this.fontSizeScaling;
			} else if (this.fontSizeScaling > 128 && this.fontSizeScaling < 138) {
			    scale = 1 - 0.1f * (this.fontSizeScaling - 128);
			}

			// Example with fontSize 16 and scale 1: size 2 returns 24; size 12 returns 24 and
			// stretches the text to twice its width; size 22 returns 48 at half width.
			switch (this.size) {
				case 0:
				case 1:
					return this.fontSize * scale;
				case 2:
					return this.fontSize * scale * 1.5f;
				case 3:
					return this.fontSize * scale * 2;
				case 4:
					return this.fontSize * scale * 2.5f;
				case 5:
					return this.fontSize * scale * 3;
				case 6:
					return this.fontSize * scale * 3.5f;
				case 7:
					return this.fontSize * scale * 4;
				case 8:
					return this.fontSize * scale * 4.5f;
				case 9:
					return this.fontSize * scale * 5;
				case 10:
					return this.fontSize * scale * 5.5f;
				case 11:
					// Codes 11–20 widen the glyphs twofold on the holder's value text; the
					// returned size follows the same steps as 1–10.
					holder.selectItemOptionValue.setTextScaleX(2);
					return this.fontSize * scale;
				case 12:
					holder.selectItemOptionValue.setTextScaleX(2);
					return this.fontSize * scale * 1.5f;
				case 13:
					holder.selectItemOptionValue.setTextScaleX(2);
					return this.fontSize * scale * 2;
				case 14:
					holder.selectItemOptionValue.setTextScaleX(2);
					return this.fontSize * scale * 2.5f;
				case 15:
					holder.selectItemOptionValue.setTextScaleX(2);
					return this.fontSize * scale * 3;
				case 16:
					holder.selectItemOptionValue.setTextScaleX(2);
					return this.fontSize * scale * 3.5f;
				case 17:
					holder.selectItemOptionValue.setTextScaleX(2);
					return this.fontSize * scale * 4;
				case 18:
					holder.selectItemOptionValue.setTextScaleX(2);
					return this.fontSize * scale * 4.5f;
				case 19:
					holder.selectItemOptionValue.setTextScaleX(2);
					return this.fontSize * scale * 5;
				case 20:
					holder.selectItemOptionValue.setTextScaleX(2);
					return this.fontSize * scale * 5.5f;
				case 21:
					// Codes 21–30 halve the glyph width and double the size, so the text grows
					// taller but not wider.
					holder.selectItemOptionValue.setTextScaleX(0.5f);
					return this.fontSize * scale * 2;
				case 22:
					holder.selectItemOptionValue.setTextScaleX(0.5f);
					return this.fontSize * scale * (1.5f * 2);
				case 23:
					holder.selectItemOptionValue.setTextScaleX(0.5f);
					return this.fontSize * scale * (2 * 2);
				case 24:
					holder.selectItemOptionValue.setTextScaleX(0.5f);
					return this.fontSize * scale * (2.5f * 2);
				case 25:
					holder.selectItemOptionValue.setTextScaleX(0.5f);
					return this.fontSize * scale * (3f * 2);
				case 26:
					holder.selectItemOptionValue.setTextScaleX(0.5f);
					return this.fontSize * scale * (3.5f * 2);
				case 27:
					holder.selectItemOptionValue.setTextScaleX(0.5f);
					return this.fontSize * scale * (4f * 2);
				case 28:
					holder.selectItemOptionValue.setTextScaleX(0.5f);
					return this.fontSize * scale * (4.5f * 2);
				case 29:
					holder.selectItemOptionValue.setTextScaleX(0.5f);
					return this.fontSize * scale * (5f * 2);
				case 30:
					holder.selectItemOptionValue.setTextScaleX(0.5f);
					return this.fontSize * scale * (5.5f * 2);
				// Unknown codes use the base size times the scale, just as 0 and 1 do.
				default:
					return this.fontSize * scale;
			}
		}
		
		/**
		 * 根据size来设定第一阶层的字体大小。
		 * 
		 * @param holder
		 * @return
		 * 
		 */
		private float setOptionFontSize (HolderOptionView holder) {

			/** 字体缩放比例 */
			float scale = 1;
			// The same scaling rule as setOptionValueFontSize; for example fontSizeScaling 137
			// gives 1 - 0.9 = 0.1.
			if (this.fontSizeScaling > 0 && this.fontSizeScaling < 10) {
			    scale = 1 + 0.1f * this.fontSizeScaling;
			} else if (this.fontSizeScaling > 128 && this.fontSizeScaling < 138) {
			    scale = 1 - 0.1f * (this.fontSizeScaling - 128);
			}

			// The same table as the child version, but any width scaling lands on
			// selectItemOption. The index label gets the returned size but keeps its normal width.
			switch (this.size) {
				case 0:
				case 1:
					return this.fontSize * scale;
				case 2:
					return this.fontSize * scale * 1.5f;
				case 3:
					return this.fontSize * scale * 2;
				case 4:
					return this.fontSize * scale * 2.5f;
				case 5:
					return this.fontSize * scale * 3;
				case 6:
					return this.fontSize * scale * 3.5f;
				case 7:
					return this.fontSize * scale * 4;
				case 8:
					return this.fontSize * scale * 4.5f;
				case 9:
					return this.fontSize * scale * 5;
				case 10:
					return this.fontSize * scale * 5.5f;
				case 11:
					// Only the option text is stretched, even though getGroupView also passes this
					// size to the index label.
					holder.selectItemOption.setTextScaleX(2);
					return this.fontSize * scale;
				case 12:
					holder.selectItemOption.setTextScaleX(2);
					return this.fontSize * scale * 1.5f;
				case 13:
					holder.selectItemOption.setTextScaleX(2);
					return this.fontSize * scale * 2;
				case 14:
					holder.selectItemOption.setTextScaleX(2);
					return this.fontSize * scale * 2.5f;
				case 15:
					holder.selectItemOption.setTextScaleX(2);
					return this.fontSize * scale * 3;
				case 16:
					holder.selectItemOption.setTextScaleX(2);
					return this.fontSize * scale * 3.5f;
				case 17:
					holder.selectItemOption.setTextScaleX(2);
					return this.fontSize * scale * 4;
				case 18:
					holder.selectItemOption.setTextScaleX(2);
					return this.fontSize * scale * 4.5f;
				case 19:
					holder.selectItemOption.setTextScaleX(2);
					return this.fontSize * scale * 5;
				case 20:
					holder.selectItemOption.setTextScaleX(2);
					return this.fontSize * scale * 5.5f;
				case 21:
					holder.selectItemOption.setTextScaleX(0.5f);
					return this.fontSize * scale * 2;
				case 22:
					holder.selectItemOption.setTextScaleX(0.5f);
					return this.fontSize * scale * (1.5f * 2);
				case 23:
					holder.selectItemOption.setTextScaleX(0.5f);
					return this.fontSize * scale * (2 * 2);
				case 24:
					holder.selectItemOption.setTextScaleX(0.5f);
					return this.fontSize * scale * (2.5f * 2);
				case 25:
					holder.selectItemOption.setTextScaleX(0.5f);
					return this.fontSize * scale * (3f * 2);
				case 26:
					holder.selectItemOption.setTextScaleX(0.5f);
					return this.fontSize * scale * (3.5f * 2);
				case 27:
					holder.selectItemOption.setTextScaleX(0.5f);
					return this.fontSize * scale * (4f * 2);
				case 28:
					holder.selectItemOption.setTextScaleX(0.5f);
					return this.fontSize * scale * (4.5f * 2);
				case 29:
					holder.selectItemOption.setTextScaleX(0.5f);
					return this.fontSize * scale * (5f * 2);
				case 30:
					holder.selectItemOption.setTextScaleX(0.5f);
					return this.fontSize * scale * (5.5f * 2);
				default:
					return this.fontSize * scale;
			}
		}
}
