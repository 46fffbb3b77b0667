/*
 * Shows an anchor icon with a popup of its alt text. The constructor reads grid sizes from
 * GlobeApplication, clamps alpha, derives width and height and decodes the colour bytes.
 * addInnerView then builds the InnerAnchorUI popup and adds it, hidden, to the activity layout.
 * Clicking the icon places the popup beside it and shows it, and clicking the popup hides it
 * again. A long click on a type 1 anchor asks the activity to load its url.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.cylano.entity.AnchorEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

public class AnchorImageUI extends ImageView implements HtView{

	Context htContext;
	InnerAnchorUI anchorUI;
	AnchorEntity entity;
	boolean isDraw=false;
	int width=0;
	int height=0;
	float bitmap;
	float fontSize;
	int clospan_height;
	int screenWidth;
	int screenHeight;
	RelativeLayout.LayoutParams parentInnerParams;
	int bgcolor;
	int fgcolor;
	String bordercolor;
	int popusWidth=160;
	/**
	 * Divided by 50 for the border stroke, which gives a 1 px stroke.
	 */
	int borderWidth=50;
	int alpha=0;
	
	public AnchorImageUI(Context context) {
		super(context);
	}
	public AnchorImageUI(final Context context,AnchorEntity entity){
		super(context);
		this.htContext= context;
		this.entity=entity;
		GlobeApplication g = (GlobeApplication)(((ActivityDataMethodImpl) context)).getApplication();
		fontSize=g.getFontSize();
		bitmap=g.getBitmap();
		clospan_height=g.getClospan_height();
		screenWidth=g.getWidth();
		screenHeight=g.getHeight();

		setImageResource(R.drawable.anchor_style);
		// Clamped to 0..255 because it is later passed to the background's setAlpha.
		if(this.entity.getAlpha()>255){
			alpha = 255;
		}else if(this.entity.getAlpha()<0){
			alpha = 0;
		}else{
			alpha = this.entity.getAlpha();
		}
		int tempWidth=this.entity.getWidth();
		int tempHight=this.entity.getHight();
		// Width counts grid columns of bitmap px and defaults to 10 columns. With bitmap 12.5, a
		// width of 0 gives 125 and a width of 4 gives 50.
		if(tempWidth<=0){
			width=(int)(g.getBitmap()*10);
		}else{
			width=(int)(g.getBitmap()*tempWidth);
		}
		// Height counts rows of clospan_height, with a minimum of one row. With clospan_height 30,
		// hight 0 gives 30 and hight 3 gives 90.
		if(tempHight<=0){
			height=g.getClospan_height();
		}else{
			height=tempHight*g.getClospan_height();
		}

		String colorText="";
		if(this.entity.getBgcolor()!=null){//按应用的编码把字节转换成字符串
			try {
				// The bytes are decoded in the application's charset, and a missing # is
				// prepended, so "FF0000" and "#FF0000" both parse. An empty string or a parse
				// error leaves the colour at 0.
				colorText = new String(this.entity.getBgcolor(),g.getCode());
				if(!"".equals(colorText)){
					if(colorText.indexOf("#")!=-1){
						bgcolor=Color.parseColor(colorText);
					}else {
						bgcolor=Color.parseColor("#"+colorText);
					}
				}
			}catch (Exception e){
				Log.w("AnchorUI", "bgcolor parse error!use the default.");
			}
		}
		if(this.entity.getFgcolor()!=null){
			try {
				colorText = new String(this.entity.getFgcolor(),g.getCode());
				if(!"".equals(colorText)){
					if(colorText.indexOf("#")!=-1){
						fgcolor=Color.parseColor(colorText);
					}else {
						fgcolor=Color.parseColor("#"+colorText);
					}
				}
			}catch (Exception e){
				Log.w("AnchorUI", "fgcolor parse error!use the default.");
			}
		}
		if(this.entity.getBordercolor()!=null){
			bordercolor = this.entity.getBordercolor();
		}
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is only repositioned while hidden. Clicking the anchor while the popup
				// shows does nothing.
				if(!anchorUI.isShown()){
					int innerHeight=anchorUI.getHeight();
					int[] currComponentsCoordinates=new int[2];
					int right=v.getRight();
					int left=v.getLeft();
					int bottom=v.getBottom();
					int top=v.getTop();
					v.getLocationInWindow(currComponentsCoordinates);
					RelativeLayout.LayoutParams params = anchorUI.getInnerParams();
					// If the window y plus the icon height plus the popup height passes
					// screenHeight, the popup goes above the icon. For example, top 800 and
					// innerHeight 100 give topMargin 700 and bottomMargin 800. Otherwise the popup
					// starts at the icon's bottom.
					if(currComponentsCoordinates[1]+height+innerHeight>screenHeight){//上面显示
						params.bottomMargin=top;
						params.topMargin=top-innerHeight;
					}else{//下面显示
						params.topMargin=bottom;
						params.bottomMargin=params.topMargin+innerHeight;
					}
					// With more than popusWidth px to the right of the icon, the popup starts at
					// the icon's right edge. Otherwise it ends at the icon's left edge, so left
					// 1000 gives leftMargin 840.
					if(screenWidth-right>popusWidth){//右边显示
						params.leftMargin=right;
						params.rightMargin=params.leftMargin+popusWidth;
					}else{
						params.leftMargin=left-popusWidth;//左边显示
						params.width=popusWidth;
					}
					anchorUI.setLayoutParams(params);
				}else{
					return;
				}
				if(!anchorUI.isShown()){
					anchorUI.setVisibility(View.VISIBLE);
				}
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Only type 1 anchors load a url. Returning true in both paths consumes the long
				// click, so no normal click follows it.
				if(AnchorImageUI.this.entity.getType()!=1){
					return true;
				}
				String url=AnchorImageUI.this.entity.getUrl();
				ActivityDataMethodImpl activityDataMethodImpl = (ActivityDataMethodImpl)htContext;
				activityDataMethodImpl.getData(url, 0);
				return true;
			}
		});
		addInnerView(htContext);
		setScaleType(ImageView.ScaleType.CENTER);
	}

	public AnchorEntity getEntity() {
		return entity;
	}


	public void setEntity(AnchorEntity entity) {
		this.entity = entity;
	}
	public RelativeLayout.LayoutParams getParentInnerParams() {
		return parentInnerParams;
	}
	public void setParentInnerParams(RelativeLayout.LayoutParams parentInnerParams) {
		this.parentInnerParams = parentInnerParams;
	}
	@Override
	public int getXcorrd() {
		return entity.getX();
	}
	@Override
	public int getYcorrd() {
		return entity.getY();
	}
	@Override
	public int getAdjustX() {
		return ByteMothedFactory.parserAdjust(entity.getAdjustx());
	}
	@Override
	public int getAdjustY() {
		return ByteMothedFactory.parserAdjust(entity.getAdjusty());
	}
	public class TouchLinstener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			default:
				break;
			}
			return false;
		}
		
	}
    
    /**自定义的链接*/  
    public class InnerAnchorUI extends TextView{  
    	
    	RelativeLayout.LayoutParams innerParams;
        boolean isDraw;  
          
        public InnerAnchorUI(Context context) {  
            super(context);  
        }
        
		public InnerAnchorUI(Context context, int bgcolor,int fgcolor,String bordercolor,int width,int height,int alpha,String alt,RelativeLayout.LayoutParams innerParams) {
            super(context);
            // A colour of 0 means none was parsed, so the background falls back to gray and the
            // text keeps its default colour.
            if(bgcolor!=0){
            	setBackgroundColor(bgcolor);
            }else{
				setBackgroundColor(Color.GRAY);
			}
            if(fgcolor!=0){
            	setTextColor(fgcolor);
            }
            setWidth(width);
            setSingleLine(false);
            setText(alt);
            this.innerParams=innerParams;
        }

        public RelativeLayout.LayoutParams getInnerParams() {
			return innerParams;
		}

		public void setInnerParams(RelativeLayout.LayoutParams innerParams) {
			this.innerParams = innerParams;
		}

		@Override  
        protected void onDraw(Canvas canvas) {  
            super.onDraw(canvas);  
        }  
          
    }  
    public void addInnerView(Context context){
	    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(popusWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    anchorUI = new InnerAnchorUI(context, bgcolor, fgcolor, bordercolor, width, height, alpha, entity.getAlt(), params);
		// INVISIBLE, unlike GONE, keeps the popup laid out, so the anchor's click handler can read
		// its height.
		anchorUI.setVisibility(View.INVISIBLE);
		anchorUI.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				anchorUI.setVisibility(View.INVISIBLE);
			}
		});
		StateListDrawable stateListDrawable=new StateListDrawable();
		// This background replaces the one set in the InnerAnchorUI constructor. Both gradient
		// ends use bgcolor, so the fill is solid.
		GradientDrawable drawable=new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{bgcolor,bgcolor});
		drawable.setCornerRadius((float)1);
		// A border is drawn only for a non-empty bordercolor, and an unparsable value falls back
		// to gray.
		if(bordercolor!=null && !bordercolor.equals("")){
        	int tempcolor=Color.GRAY;
        	   if (bordercolor != null && !"".equals(bordercolor)) {
        	      try {
        	          if(bordercolor.indexOf("#")!=-1){
        	          tempcolor=Color.parseColor(bordercolor);
        	          }else {
        	        	  tempcolor=Color.parseColor("#"+bordercolor);
					}
        	      }catch (Exception e){
        	          Log.w("AnchorUI", "bordercolor parse error!use the default.");
        	      }
        	   } 
        	   drawable.setStroke(borderWidth/50, tempcolor);
		}
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, drawable);  
		anchorUI.setBackgroundDrawable(stateListDrawable);
		anchorUI.setPadding(1, 1, 1, 1);
		// Applied after setBackgroundDrawable, so the clamped alpha acts on the whole background,
		// border included.
		anchorUI.getBackground().setAlpha(alpha);
		((ActivityDataMethodImpl)context).layout.addView(anchorUI, params);
	}
	
	@Override
	public View getView() {
		return this;
	}
	public int getComponentsTop(){   	
		// adjusty is in tenths of a row. With clospan_height 30, y 3 and adjusty 5, the top is
		// (int)(30*0.5) + 2*30 = 75.
		float rateY=((float)entity.getAdjusty()/10);
		return (int)(clospan_height*rateY)+(entity.getY()-1)*clospan_height;
	}
	public int getComponentsLeft(){
		// adjustx is in tenths of a column. With bitmap 12, x 3 and adjustx 5, the left is 2*12 +
		// (int)(12*0.5) = 30.
		float rateX=((float)entity.getAdjustx()/10);
		return (int)((entity.getX()-1)*bitmap+(int)(bitmap*rateX));
	}

}
