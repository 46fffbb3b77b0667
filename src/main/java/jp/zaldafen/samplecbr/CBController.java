/*
 * Drives a back camera preview into an offscreen texture, decodes ColorBit codes from each frame,
 * and draws the frame with outlines and info panels onto an overlay SurfaceView. surfaceCreated
 * opens the camera, picks a preview size, queues two frame buffers and arms a one-shot preview
 * callback. surfaceChanged then sizes the bitmap that frames are converted into. onPreviewFrame
 * converts and decodes each frame and draws it through drawInfoLayer, then either re-arms at once
 * or hands the codes to a worker thread that calls the activity, redraws and re-arms. The public
 * result field, which this class only clears, maps decoded IDs to comma-separated data that
 * decides which outlines and panels appear.
 */
package jp.zaldafen.samplecbr;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.zaldafen.decodelib.CBCode;
import jp.zaldafen.decodelib.CBDecoder;
import jp.zaldafen.decodelib.CBDecoder.ColorType;
import jp.zaldafen.decodelib.CBDecoder.Preset;
import jp.zaldafen.decodelib.CBUtils;

/**
 * ColorBit デコーダの設定、制御
 * カメラプレビューの制御
 *
 */
public class CBController implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback{

	/**
	 * Base text size, multiplied by the screen density in the constructor (at density 2.0 this
	 * gives 32 px).
	 */
	private static final float TEXT_SIZE = 16;

	// カメラとサーフェス関連
	private final ColorBitActivity activity;
	/**
	 * Null until surfaceCreated opens a back camera and again after releaseCamera; every method
	 * that uses this field checks for null first.
	 */
	private Camera camera;
	/**
	 * The camera writes its preview here, so the preview never appears on screen directly; the
	 * overlay shows the converted bitmap instead.
	 */
	private final SurfaceTexture previewTexture;
	private final SurfaceView infoSurface;
	/**
	 * One of 0, 90, 180 or 270, set by checkImageOrientation; it picks the matrix branch in
	 * drawInfoLayer and the aspect formula in surfaceChanged.
	 */
	private int imageOrientation;
	/**
	 * ARGB_8888 target for converted frames, sized in surfaceChanged; drawInfoLayer draws nothing
	 * while it is null.
	 */
	private Bitmap camBitmap;
	private int camWidth, camHeight;
	/**
	 * Index into the camera's supported preview sizes; -1 or an index out of range makes
	 * surfaceCreated choose a size itself.
	 */
	private int resolutionIndex;
  private int canvasWidth, canvasHeight;
  private float screenDensity;
  /**
   * Canvas aspect measured in the sensor's own orientation, so the width/height ratio is inverted
   * for 90 and 270 degree images.
   */
  float canvasAspect;

	private final Paint textPaint,linePaint;
	/**
	 * Summary of the decoder settings built in onResume.
	 */
	private String decodeParam;

	// 効果音
	private SoundPool soundPool;
	private int shutterSoundId;
	private boolean isSoundOn;

	/**
	 * Null means no outline and no panel is drawn for any code; the worker thread in
	 * onPreviewFrame sets it back to null after each handled detection.
	 */
	public ColorBitResult result;
	/**
	 * Bitmaps loaded for the current frame; clearImageBitmap recycles them at the start of the
	 * next frame.
	 */
	public List<Bitmap> bitmapResult = new ArrayList<Bitmap>();
	/**
	 * Layouts inflated for the current frame, kept so their drawing caches can be destroyed on the
	 * next frame.
	 */
	public List<View> bitmapView = new ArrayList<View>();
	
	/**
	 * True from the moment the worker thread is started until it has finished handling the
	 * detected codes.
	 */
	public boolean isColorBitQuest=false;

	public CBController(ColorBitActivity activity, FrameLayout parent) {
		this.activity = activity;

		// ColorBitデコーダの初期化
		CBDecoder.initialize(Preset.NORMAL);
		CBDecoder.setColorType(ColorType.RGB_KM);

		// カメラプレビュー画面
		previewTexture = new SurfaceTexture(0);

		// 各検出結果表示用サーフェス
		infoSurface = new SurfaceView(activity);
		// Surface lifecycle callbacks are what open and release the camera, so the view must be
		// registered before it is added to the parent.
		infoSurface.getHolder().addCallback(this);
		parent.addView(infoSurface);
		screenDensity = activity.getResources().getDisplayMetrics().density;
		textPaint = new Paint();
		textPaint.setColor(Color.YELLOW);
		textPaint.setTextSize(TEXT_SIZE * screenDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);

		linePaint=new Paint();
		linePaint.setColor(Color.RED);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3);

		// 効果音を用意
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// surfaceCreated loads this sound again if surfaceDestroyed has released the pool.
		shutterSoundId = soundPool.load(activity, R.raw.shutter, 1);
    // On glasses the list and adapter stay null; clearColorBitInfo and drawInfoLayer touch them
    // only in their non-glasses branches.
    if (!activity.isglasses)
    {
      resultlist = new ArrayList<String>();
      adapter = new CCIdListAdapter(activity, R.layout.list_low, resultlist);
      ListView list = (ListView)activity.findViewById(R.id.ccIdList);
      list.setAdapter(adapter);
      list.setItemsCanFocus(false);
      adapter.notifyDataSetChanged();
    }
	}

	public void onResume() {
		Log.d("CBR", "CBController: onResume");
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
	    String resolutionStr = pref.getString("resolution", "-1");
	    // Stays -1 when the stored text is not a number, which surfaceCreated treats as "choose
	    // automatically".
	    resolutionIndex = -1;
	    try {
	    	resolutionIndex = Integer.parseInt(resolutionStr);
	    } catch (NumberFormatException e) {
	    	// ignore
	    }

	    // 設定からデコード用パラメータを受け取って設定
	    final Preset preset = (Preset) getEnumPrefs(pref, "preset", Preset.NORMAL);
	    ColorType colorType = (ColorType) getEnumPrefs(pref, "colorType", ColorType.RGB_KM);
	    boolean downscale = pref.getBoolean("downscale", true);
	    CBDecoder.initialize(preset);
	    CBDecoder.setColorType(colorType);
	    // When downscale is on, the preset's own downscale factor is kept.
	    if (!downscale) {
	    	CBDecoder.setDownscale(1);
	    }

	    // デコードパラメータの文字列を用意
	    decodeParam = preset.name() + "," + colorType.name();
	    if (!downscale) {
	    	decodeParam += ", downscale=1";
	    }

	    // The preview restarts only if surfaceCreated has already opened the camera; on first
	    // launch surfaceCreated starts it.
	    if (camera != null) {
			camera.startPreview();
		}
	}

	public void onPause() {
		Log.d("CBR", "CBController: onPause");
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/**
	 * Prefers continuous video focus and falls back to fixed infinity focus; if neither is
	 * supported, only an error is logged.
	 */
	public void setContinuousFocus() {
	   if (camera != null) {
	      Camera.Parameters params = camera.getParameters();
	      List<String> modes = params.getSupportedFocusModes();
	      if (modes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
	          params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
	          camera.setParameters(params);
	      } else if (modes.contains(Parameters.FOCUS_MODE_INFINITY)) {
	    	  params.setFocusMode(Parameters.FOCUS_MODE_INFINITY);
	          camera.setParameters(params);
	      } else {
	          Log.e("CBR", "Continuous focus not supported");
	      }
	   }
	}

	/**
	 * Switches to auto focus mode before triggering a single focus pass, whose outcome goes to
	 * afCallback.
	 */
	public void doOneShotFocus(Camera.AutoFocusCallback afCallback) {
		 if (camera != null) {
	      Camera.Parameters params = camera.getParameters();
	      List<String> modes = params.getSupportedFocusModes();
	      if (modes.contains(Parameters.FOCUS_MODE_AUTO)) {
	    	  params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
	          camera.setParameters(params);
	          camera.autoFocus(afCallback);
	      } else {
	          Log.e("CBR", "Auto focus not supported");
	      }
		 }
	}

	
	/**
	 * Does nothing if there is no camera or if the camera cannot lock exposure.
	 */
	public void setAutoExposureLock(boolean lock) {
		 if (camera != null) {
	      Camera.Parameters params = camera.getParameters();
	      if (params.isAutoExposureLockSupported()){
	    	  params.setAutoExposureLock(lock);
	          camera.setParameters(params);
	          Log.d("CBR","setAutoExposureLock: "+lock);
	      }
		 }
	}

	public void setLight(boolean value) {
		if (camera != null) {
		    Camera.Parameters params = camera.getParameters();
		    List<String> flashModes = params.getSupportedFlashModes();
		    // A camera without a flash can report null here, so null is treated the same as a
		    // missing torch mode.
		    if (flashModes == null ||
		    	!flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
		    		Log.e("CBR", "Light not supported on this camera");
		    } else {
		    	if (value) {
		    		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		    	} else {
		    		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		    	}
		    	camera.setParameters(params);
		    }
		}
	}

	public void setSoundOn(boolean value) {
		isSoundOn = value;
	}

	/**
	 * Triggers focus in whatever mode is currently set, unlike doOneShotFocus, which forces auto
	 * mode first.
	 */
	public void onScreenTap(Camera.AutoFocusCallback afCallback) {
		if (camera != null) {
			camera.autoFocus(afCallback);
		}
	}

	/**
	 * 列挙型のパラメータを Preference から取得
	 * 不正な文字列の場合はデフォルト値
	 */
	@SuppressWarnings("unchecked")
	private <T extends Enum<T>> Enum<T> getEnumPrefs(SharedPreferences pref, String key, Enum<T> defValue) {
		// The stored name is looked up among the default value's constants; a name that is not a
		// constant (for example "FOO") is logged, and the default is returned.
		Class<T> clazz = (Class<T>)defValue.getClass();
		String defStr = defValue.name();
		String s = pref.getString(key, defStr);
		Enum<T> ret = defValue;
		try {
			ret = Enum.valueOf(clazz, s);
		} catch (IllegalArgumentException e) {
			Log.e("CBR", "Unknown preference value: " + s + ", key=" + key + ", defValue=" + defValue);
		}
		return ret;
	}


	/**
	 * カメラの対応解像度リストを取得
	 * @return 対応解像度リスト
	 */
	public List<Camera.Size> getCaptureSizeList() {
		// Returns null when no camera is open; surfaceCreated calls this only after opening one.
		List<Camera.Size> ret = null;
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			ret = params.getSupportedPreviewSizes();
		}
		return ret;
	}

	/**
	 * 情報レイヤーを描画
	 *
	 * @param results 検出結果
	 * @param elapsedMillis 処理時間(ミリ秒)
	 */
	private void drawInfoLayer(CBCode[] results, long elapsedMillis) {
		if (camBitmap == null) {
			return;
		}
		// Locking fails while the surface is not ready, and the frame is then skipped.
		Canvas canvas = infoSurface.getHolder().lockCanvas();
		if (canvas == null) {
			Log.d("CBR", "Failed to lock info surface");
			return;
		}

		// カメラプレビュー座標からキャンバス座標への変換行列
		Matrix m = new Matrix();
		if (imageOrientation == 90 || imageOrientation == 270) {
			m.postScale(((float)canvasHeight / camBitmap.getWidth()), ((float)canvasWidth / camBitmap.getHeight()));
			if (imageOrientation == 90) {
				m.postRotate(90);
				m.postTranslate(canvasWidth, 0);
			} else {
				m.postRotate(270);
				m.postTranslate(0, canvasHeight);
			}
		} else {
			m.postScale(((float)canvasWidth / camBitmap.getWidth()), ((float)canvasHeight / camBitmap.getHeight()));
			if (imageOrientation == 180) {
				m.postRotate(180);
				m.postTranslate(canvasWidth, canvasHeight);
			}
		}

		// キャンバスを初期化
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// 背景にカメラ入力を描画
		canvas.drawBitmap(camBitmap, m, null);

		// 検出結果
		for (CBCode entry : results) {
			// Vertices come in bitmap coordinates and are flattened to x,y pairs so mapPoints can
			// convert them all at once.
			Point[] polygon = entry.getDetectPolygon();
			float[] points = new float[polygon.length * 2];
			int i = 0;
			for (Point pt : polygon) {
				points[i++] = pt.x;
				points[i++] = pt.y;
			}
			// キャンバス座標に変換
			m.mapPoints(points);
			Path path = new Path();
			// The first vertex starts the path; later vertices add edges to it, and close() joins
			// the last one back to the first.
			boolean started = true;
			float centerX=0;
			float centerY=0;
			for (int j = 0; j < points.length; j += 2) {
				if (started) {
					path.moveTo(points[j], points[j + 1]);
					started = false;
				} else {
					path.lineTo(points[j], points[j + 1]);
				}
				centerX+=points[j];
				centerY+=points[j + 1];
			}
			// Centroid as the mean of the vertices, e.g. a square with corners (0,0), (100,0),
			// (100,100) and (0,100) gives (50,50).
			centerX=centerX/polygon.length;
			centerY=centerY/polygon.length;

			path.close();
			// The decimal ID is the key into result's dataset map.
			final String id=String.valueOf(entry.getId());	//取得ColorBit的ID
			
      // On glasses the code is outlined only if its ID has data, and the side panel shows that
      // data; otherwise the panel is drawn on the canvas and the ID is passed to the list through
      // the activity's handler.
      if (activity.isglasses) {
        if (result != null) {
          if (result.getDataSetMap().containsKey(id)) {
            canvas.drawPath(path, linePaint);
          }
        }
        showColorBitInfo(id);
      } else {
			  if(result!=null){
          if (result.getDataSetMap().containsKey(id)) {
            canvas.drawPath(path, linePaint);
          }
        }
				drawColorBitInfo(polygon,points,centerX,centerY,id,canvas);

				activity.handler.post(new Runnable() {
					public void run() {
						adapter.addItem(id);
					}
				});
			}
		}

      // Posts the frame and releases the canvas locked at the top of this method; every path that
      // locked it reaches this call.
      infoSurface.getHolder().unlockCanvasAndPost(canvas);
	}
	
  /**
   * Splits the dataset on literal commas: four fields starting with "0" fill the success layout
   * (e.g. "0,A12,5,W3" shows A12, 5 and W3), three fields starting with "1" fill the failure
   * layout, and any other shape leaves the current panel as it is.
   */
  public void showColorBitInfo(String id)
  {
    if (result != null) {
      String dataSet = result.getDataSetMap().get(id);
      if (dataSet != null) {
        String[] desc = dataSet.split("\\" + ",");
        final LinearLayout view_left_top = (LinearLayout) activity.findViewById(R.id.linearLayout_right_top);
        if(desc.length==4&&desc[0].trim().equals("0"))
        {
          final LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.colorbit_glasses_success, null);
          ((TextView) view.findViewById(R.id.targetNO_val)).setText(ToSBC(desc[1]));
          ((TextView) view.findViewById(R.id.quantity_val)).setText(ToSBC(desc[2]));
          ((TextView) view.findViewById(R.id.warehouse_val)).setText(ToSBC(desc[3]));
          
          // The inflated panel replaces whatever the container held, through the activity's
          // handler.
          activity.handler.post(new Runnable() {
            public void run() {
              view_left_top.removeAllViews();
              view_left_top.addView(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            }
          });
        }
        else if(desc.length==3&&desc[0].trim().equals("1"))
        {
          final LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.colorbit_glasses_failure, null);
          ((TextView) view.findViewById(R.id.targetNO_val)).setText(ToSBC(desc[1]));
          ((TextView) view.findViewById(R.id.failure_info)).setText(ToSBC(desc[2]));
          
          activity.handler.post(new Runnable() {
            public void run() {
              view_left_top.removeAllViews();
              view_left_top.addView(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            }
          });
        }
      }
    }
    
  }

	/**
	 * ColorBit情報を描画
	 * 
	 * @param match_point 検出ポリゴン
	 * @param points キャンバス座標に変換した頂点
	 * @param centerX 中心X座標
	 * @param centerY 中心Y座標
	 * @param id ColorBitのID
	 * @param canvas 描画先キャンバス
	 */
	public void drawColorBitInfo(Point[] match_point,float[] points,float centerX,float centerY,String id,Canvas canvas){
		// Needs four mapped vertices: midtop averages the lengths of edges 0-1 and 2-3, and
		// midleft those of 0-2 and 1-3, so corners (0,0), (100,0), (0,60) and (100,60) give midtop
		// 100 and midleft 60.
		if(id!=""){

			if(match_point.length==4){

				float midtop=(float) (Math.sqrt((Math.pow(points[0]-points[2], 2)+Math.pow((points[1]-points[3]),2)))+
						Math.sqrt((Math.pow(points[4]-points[6], 2)+Math.pow((points[5]-points[7]),2))))/2;
				float midleft=(float) (Math.sqrt((Math.pow(points[0]-points[4], 2)+Math.pow((points[1]-points[5]),2)))+
						Math.sqrt((Math.pow(points[2]-points[6], 2)+Math.pow((points[3]-points[7]),2))))/2;


				Paint tmpPaint=new Paint();
				tmpPaint.setStyle(Style.STROKE);

				if(result!=null){
					String dataSet= result.getDataSetMap().get(id);

					if(dataSet!=null){
						String[] desc=dataSet.split("\\"+",");
						// Only four-field datasets produce a panel; desc[1] names an image file,
						// and desc[0], desc[2] and desc[3] are the ID, name and count texts.
						if(desc.length==4){
							LayoutInflater flater=LayoutInflater.from(activity);
							final LinearLayout layout=(LinearLayout) flater.inflate(R.layout.innercolorbit, null);
							
							
							final ImageView imageView=(ImageView) layout.findViewById(R.id.innerImage);
							LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams) imageView.getLayoutParams();
							// The image becomes a square with a side of midleft pixels, so it
							// grows with the code's apparent size.
							params2.width=(int) midleft;
							params2.height=(int) midleft;
							imageView.setLayoutParams(params2);

							final TextView textID=(TextView) layout.findViewById(R.id.textID);
							textID.setTextSize(TypedValue.COMPLEX_UNIT_PX,textID.getTextSize()*1);
							final TextView textName=(TextView) layout.findViewById(R.id.textName);
							textName.setTextSize(TypedValue.COMPLEX_UNIT_PX,textName.getTextSize()*1);
							final TextView textCount=(TextView) layout.findViewById(R.id.textCount);
							textCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,textCount.getTextSize()*1);

							final TextView id_title=(TextView) layout.findViewById(R.id.id_title);
							id_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,id_title.getTextSize()*1);
							final TextView name_title=(TextView) layout.findViewById(R.id.name_title);
							name_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,name_title.getTextSize()*1);
							final TextView count_title=(TextView) layout.findViewById(R.id.count_title);
							count_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,count_title.getTextSize()*1);
							
							
							layout.setAlpha((float)0);
							GradientDrawable drawable=(GradientDrawable) layout.getBackground();
							// Border colour and background alpha both come from result.
							drawable.setStroke(4,result.getBordercolor());
							drawable.setAlpha(result.getAlpha());

							// Type 0 shows only the image, type 1 only the texts, and type 2 both.
							if (result.getType() == 0) {
								Bitmap bm=null;
								bm=decodeBitmap("/mnt/sdcard/htClient/"+desc[1]);
								if(bm!=null){
									imageView.setImageBitmap(bm);
									addImageBitmap(bm);
								}
							}else if (result.getType() == 1) {
								textID.setText(desc[0].trim());
								textName.setText(desc[2].trim());
								textCount.setText(desc[3].trim());
							}else if(result.getType() == 2){
								Bitmap bm=null;
								bm=decodeBitmap("/mnt/sdcard/htClient/"+desc[1]);
								if(bm!=null){
									imageView.setImageBitmap(bm);
									addImageBitmap(bm);
								}
								textID.setText(desc[0].trim());
								textName.setText(desc[2].trim());
								textCount.setText(desc[3].trim());
							}

              // The layout is never attached to a window, so it is measured unconstrained and laid
              // out at its natural size by hand; without this step its drawing cache would have no
              // size.
              layout.setDrawingCacheEnabled(true);
              layout.measure(MeasureSpec.makeMeasureSpec(0,
                      MeasureSpec.UNSPECIFIED), MeasureSpec
                      .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
              layout.layout(0, 0, layout.getMeasuredWidth(), layout
                      .getMeasuredHeight());
              layout.buildDrawingCache();
              Bitmap innerColorBitMap = layout.getDrawingCache(false);
              
              // Kept so the next frame's clearImageBitmap can destroy this cache.
              bitmapView.add(layout);

							// The panel sits half a code-height below the centre, or, for position
							// "top", moves up by midtop plus the panel height. With centerY 500,
							// midtop 100 and height 80, that gives 550 below or 370 above.
							float top=centerY+(midtop/2);
							if(result.getPosition().equals("top")){
								top=top-(midtop+layout.getHeight());
							}

							if(innerColorBitMap!=null){
								canvas.drawBitmap(innerColorBitMap, centerX-(midleft/2),top, tmpPaint);
							}
						}
					}

				}
			}

		}

	}


	/**
	 * ColorBit图像获取
	 */
	public Bitmap decodeBitmap(String path) {
		// Returns null for a missing file; files over 300 × 1024 = 307200 bytes are decoded with
		// inSampleSize 2, which halves width and height and quarters the pixel count.
		BitmapFactory.Options op = new BitmapFactory.Options();
		File file = new File(path);
		if (file.exists() == false){
			return null;
		}
		long pic = file.length();
		//	图像大小大于300K的缩放，加快显示
		if (pic > (Integer.parseInt("300")) * 1024) { 
			System.out.println(path + "shuifang" + ",pic.length=" + pic);
			op.inSampleSize = 2;
		}
		return BitmapFactory.decodeFile(path,op);
	}
	
	public void addImageBitmap(Bitmap bitmap){
		bitmapResult.add(bitmap);
	}
	/**
	 * On glasses this empties the side panel; otherwise it clears the ID list and refreshes the
	 * adapter.
	 */
	public void clearColorBitInfo(){
    		if (activity.isglasses) {
    		  LinearLayout view_left_top = (LinearLayout) activity.findViewById(R.id.linearLayout_right_top);
    		  view_left_top.removeAllViews();
    		} else {
    		  resultlist.clear();
    		  adapter.notifyDataSetChanged();
    		}
  	}
	/**
	 * Removing through the iterators empties both lists; if an exception occurs, it is logged, and
	 * the entries not yet visited stay in the lists.
	 */
	public void clearImageBitmap(){
		try {
			for (Iterator<Bitmap> iter = bitmapResult.iterator(); iter.hasNext();) {
				Bitmap bitmap = iter.next();
				bitmap.recycle();
				iter.remove();
			}
			for(Iterator<View> iter = bitmapView.iterator();iter.hasNext();){
				View view=iter.next();
				view.destroyDrawingCache();
				iter.remove();
			}

		}
		catch (Exception e) {
			Log.d("ColorBit", e.getMessage());
		}
	}
	 
  public List<String> resultlist;
  public CCIdListAdapter adapter;
  
  /**
   * Time of the last handled detection; while it is 0, the timed clear in onPreviewFrame never
   * fires.
   */
  long drawTime=0;
  @Override
  public void onPreviewFrame(byte[] data, final Camera camera)
  {
    Log.d("CBR", "onPreviewFrame");
    long currTime = System.currentTimeMillis();
    // clearTime is in seconds, so with clearTime 3 the info is cleared once more than 3000 ms have
    // passed since the last detection.
    if(drawTime>0&&(currTime-drawTime)>activity.clearTime*1000)
    {
      clearColorBitInfo();
    }
    // The previous frame's panel bitmaps and caches are released before new ones are made for this
    // frame.
    clearImageBitmap();
    // The NV21 data at camWidth × camHeight is converted into camBitmap, which surfaceChanged
    // sized to match the canvas aspect.
    CBUtils.convertNV21toBitmap(data, camWidth, camHeight, camBitmap);
    // calculate processing time
    long startTime = System.currentTimeMillis();
    final CBCode[] decoded = CBDecoder.decode(camBitmap);
    CBCode[] detected = decoded;
    // On glasses only the last decoded code is handled.
    if (decoded != null && decoded.length > 0 && activity.isglasses) {
      CBCode last = decoded[decoded.length - 1];
      detected = new CBCode[] { last };
    }
    // Measures only the decode call, not the conversion or the drawing.
    final long decodeMillis = System.currentTimeMillis() - startTime;

    if (isSoundOn) {
      if (detected.length > 0) {
        soundPool.play(shutterSoundId, 1f, 1f, 0, 0, 1f);
      }
    }
    drawInfoLayer(detected, decodeMillis);
    
    // Returns the buffer to the camera's queue so it can be filled again.
    camera.addCallbackBuffer(data);
    // With no codes the callback is re-armed at once; otherwise the worker re-arms it only after
    // activity.call returns, so no frame is processed while the activity handles the codes.
    if (detected == null || detected.length == 0) {
      // コールバックを使い回す
      camera.setOneShotPreviewCallback(this);
    } else {
      final CBCode[] codes = detected;
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          activity.call(codes);
          drawInfoLayer(codes, decodeMillis);
          
          // Clearing result means outlines and panels need fresh data from the next call before
          // they appear again.
          result = null;
          drawTime = System.currentTimeMillis();
          if (camera != null) {
            try{
              camera.setOneShotPreviewCallback(CBController.this);
            }
            catch(Exception ex)
            {
              System.out.println(ex.getMessage());
            }
          }
          isColorBitQuest = false;
        }

		});
      thread.setName("colobitThread");
      isColorBitQuest = true;
      thread.start();
    }
  }

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Example: a 1280x720 camera, a 1920x1200 canvas and orientation 0 give aspect 1.6, so
		// bmWidth = min(1280, 1152) = 1152 and bmHeight = min(720, 720) = 720, both already
		// multiples of 4.
		this.canvasWidth = width;
		this.canvasHeight = height;
    if (imageOrientation == 90 || imageOrientation == 270) {
      canvasAspect = (float) height / width;
    } else {
      canvasAspect = (float) width / height;
    }
	    // キャンバスに合わせて実際に取り込むサイズを調整
    int bmWidth = Math.min(camWidth, Math.round(camHeight * canvasAspect));
    int bmHeight = Math.min(camHeight, Math.round(bmWidth / canvasAspect));
    // 4の整数倍のピクセルサイズに調整
    bmWidth &= ~3;
    bmHeight &= ~3;
    Log.d("CBR", "CBController: surfaceChanged:canvasAspect=" + canvasAspect + ", bmSize=" + bmWidth + "x" + bmHeight);
		// The bitmap is reused when its size still matches; otherwise it is recycled and created
		// again.
		if (camBitmap != null) {
			if (camBitmap.getWidth() != bmWidth || camBitmap.getHeight() != bmHeight) {
				camBitmap.recycle();
				camBitmap = null;
			}
		}
		if (camBitmap == null) {
			camBitmap = Bitmap.createBitmap(bmWidth, bmHeight, Config.ARGB_8888);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("CBR", "CBController: surfaceCreated");
		// Re-creates the pool that surfaceDestroyed released.
		if (soundPool == null) {
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			shutterSoundId = soundPool.load(activity, R.raw.shutter, 1);
		}
		// 最初に見つかった背面カメラを使用
		CameraInfo cameraInfo = new CameraInfo();
		int numCamera = Camera.getNumberOfCameras();
		// If no back-facing camera exists, camera stays null and all camera methods do nothing.
		camera = null;
		for (int i = 0; i < numCamera; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				camera = Camera.open(i);
				break;
			}
		}
	    if (camera != null) {
	    	checkImageOrientation(cameraInfo);
	    	// SurfaceView ではなく SurfaceTexture に出力してビューには表示しない
			try {
				camera.setPreviewTexture(previewTexture);
			} catch (IOException e) {
				throw new Error("setPreviewDisplay failed", e);
			}
	    	List<Camera.Size> capSizes = getCaptureSizeList();
	    	// Automatic choice takes the tallest size no more than 720 high, e.g. from heights
	    	// 1080, 720 and 480 it picks 720, and saves the index to preferences; if no size fits,
	    	// index 0 is used and nothing is saved.
	    	if (resolutionIndex < 0 || resolutionIndex >= capSizes.size()) {
	    		// 720px 以下の最大解像度を選択
	    		int selHeight = 0;
	    		for (int i = 0; i < capSizes.size(); i++) {
	    			Size size = capSizes.get(i);
	    			if (size.height <= 720 && size.height > selHeight) {
	    				resolutionIndex = i;
	    				selHeight = size.height;
	    			}
	    		}
	    		if (selHeight == 0) {
	    			resolutionIndex = 0;
	    		} else {
	    			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
	    			Editor edit = pref.edit();
	    			edit.putString("resolution", "" + resolutionIndex);
	    			edit.commit();
	    		}
	    	}
	    	Size capSize = capSizes.get(resolutionIndex);
	    	camWidth = capSize.width;
	    	camHeight = capSize.height;
        Log.d("surfaceCreated", "camWidth:" + camWidth + ";camHeight:" + camHeight);
			// カメラバッファの準備。バッファ使い回し用に2つ作成
	        int unitSize = (int) Math.ceil(camWidth * camHeight * 1.5);
	        camera.addCallbackBuffer(new byte[unitSize]);
	        camera.addCallbackBuffer(new byte[unitSize]);
			Camera.Parameters params = camera.getParameters();
			// The preview size must be set before startPreview so frames match camWidth and
			// camHeight.
			params.setPreviewSize(camWidth, camHeight);
			camera.setParameters(params);

			camera.startPreview();
			setContinuousFocus();
			// コールバックを設定
			camera.setOneShotPreviewCallback(this);
	    }
	}

	/**
	 * For a back camera the image angle is (sensor orientation − display rotation + 360) % 360,
	 * e.g. a 90 degree sensor gives 90 in portrait and 0 at rotation 90; a front camera adds the
	 * two and then mirrors the result.
	 */
	private void checkImageOrientation(CameraInfo cameraInfo) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			imageOrientation = (cameraInfo.orientation + degrees) % 360;
			imageOrientation = (360 - imageOrientation) % 360;  // compensate the mirror
		} else {  // back-facing
			imageOrientation = (cameraInfo.orientation - degrees + 360) % 360;
		}
		Log.d("CBR", "imageOrientation=" + imageOrientation);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("CBR", "CBController: surfaceDestroyed");
		releaseCamera();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * The callback is cleared before stopping so no further frames reach onPreviewFrame; nulling
	 * the field makes later camera calls do nothing.
	 */
	public void releaseCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Returns its input unchanged; each field shown in the glasses panels passes through it.
	 */
	public String ToSBC(String input){
		return input;
	}
	
}
