/*
 * Displays images one at a time from the paths passed in IMAGE_PATH_EXTRA and steps through them
 * with D-pad left/right or a horizontal swipe, wrapping around at both ends. onCreate first
 * resolves each path against directories stored in the "setAddress" preferences. It keeps only
 * files that exist and are non-empty, then loads index 0. loadImage treats a path that parses as a
 * URL as a download for DownLoadImageTask, and decodes any other path from local storage. Both
 * routes end in showBitmap, which swaps in the new bitmap and recycles the previous one.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 图片查看的activity
 *
 */
public class ImageShowActivity extends Activity {
	
	/**
	 * Intent extra key for the String[] of image paths; an entry that contains the capture
	 * directory is used as given, and any other entry is taken as relative to the download
	 * directory.
	 */
	public static final String IMAGE_PATH_EXTRA="IMAGE_PATH_EXTRA";
	/**
	 * Resolved paths of files that exist and have content; curIndex indexes into it, and it can be
	 * empty if no path survives the filter.
	 */
	ArrayList<String> realPathList=new ArrayList<String>();
	private ImageView imgView;
	/**
	 * Bitmap currently shown, kept so that the next showBitmap can recycle it once the view holds
	 * the replacement.
	 */
	private Bitmap cacheBitmap;
	private int curIndex=0; 
	/**
	 * X position of the last ACTION_DOWN, compared with the ACTION_UP position to detect a swipe.
	 */
	private float preX;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		String[] paths=getIntent().getStringArrayExtra(IMAGE_PATH_EXTRA);
		// Filtering runs before the first load, so index 0 is the first usable file.
		clearNoFilePath(paths);
		imgView = (ImageView)findViewById(R.id.image);
		loadImage(curIndex);
	}

	/**
	 * 清除不存在的路径名
	 */
	private void clearNoFilePath(String[] paths) {
		for(int i=0;i<paths.length;i++)
		{
			String realPath;
			// Both directories default to htClient under external storage, and the preferences are
			// read again for each path.
			SharedPreferences sharedPreferences=getSharedPreferences("setAddress", MODE_PRIVATE);	
			String downloadDir=sharedPreferences.getString("file_download", Environment.getExternalStorageDirectory().getPath()+"/htClient/");				
			String captureDir=sharedPreferences.getString("capture_save", Environment.getExternalStorageDirectory().getPath()+"/htClient/");		
			// Only downloadDir needs a trailing slash, because it is used as a prefix; captureDir is only a
			// substring test.
			if(!downloadDir.endsWith("/"))
			{
				downloadDir+="/";
			}
			// This is a substring test: with captureDir "/sdcard/htClient/",
			// "/sdcard/htClient/cap1.jpg" is kept as given, while "a.jpg" becomes downloadDir +
			// "a.jpg".
			if(paths[i].contains(captureDir))
			{
				realPath=paths[i];
			}
			else
			{
				realPath=downloadDir+paths[i];
			}
			File tmpFile=new File(realPath);
			// Zero-length files are dropped along with missing ones.
			if(tmpFile.exists()&&tmpFile.length()>0)
			{
				realPathList.add(realPath);
			}	
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With exactly one image, keys skip navigation and go straight to the default handling.
		if(realPathList.size()==1)
		{
			return super.onKeyDown(keyCode, event);
		}
		if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT)
		{
			// Left from index 0 wraps to the last image, e.g. with 3 images the index goes from 0
			// to 2; right from the last wraps to 0.
			if(curIndex!=0)
			{
				loadImage(--curIndex);
			}
			else
			{
				curIndex=realPathList.size()-1;
				loadImage(curIndex);
			}
		}
		if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			if(curIndex!=realPathList.size()-1)
			{
				loadImage(++curIndex);
			}
			else
			{
				curIndex=0;
				loadImage(curIndex);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadImage(int i) {
		
		// Rejects out-of-range indexes, including the -1 that the wrap steps produce when the list
		// is empty.
		if(i<0||i>=realPathList.size())
		{
			return;
		}
		
		String path=realPathList.get(i);
		try 
		{  
			 // A plain file path has no protocol, so the URL constructor throws and control falls
			 // into the catch block, which decodes the file from disk.
			 URL imgUrl = new URL(path);  
			 new DownLoadImageTask().execute(imgUrl); 
		}
		catch (Exception e) 
		{
			Bitmap bitmap=getImgDrawable(path);
			if(null!=bitmap)
			{
				showBitmap(bitmap);
			}
			return;
		}
		
	}

	/**
	 * The view is pointed at the new bitmap before the old one is recycled, so it never draws a
	 * recycled bitmap; the identity check keeps the bitmap just set from being recycled.
	 */
	private void showBitmap(Bitmap bitmap) {
		Bitmap old=cacheBitmap;
		cacheBitmap=bitmap;
		imgView.setImageBitmap(cacheBitmap);
		if(null!=old&&old!=bitmap&&!old.isRecycled())
		{
			old.recycle();
		}
	}
	
	/**
	 * 等比压缩图片
	 */
	public Bitmap getImgDrawable(String path) 
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		File pic=new File(path);
		long length=pic.length();
		// image_scale_size is read as kilobytes: with a value of 500, a 600000-byte file exceeds
		// 512000 bytes and is decoded at half width and height.
		if(length>Integer.parseInt(getString(R.string.image_scale_size))*1024)
		{
			System.out.println(path+"shuifang,pic.length="+length);
			options.inSampleSize = 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(realPathList.size()==1)
		{
			return super.dispatchTouchEvent(ev);
		}		
		int action = ev.getAction();
		switch (action) 
		{
		case MotionEvent.ACTION_DOWN:
		{
			preX = ev.getX();
		}
			break;
		case MotionEvent.ACTION_UP: 
			float dx = preX - ev.getX();
			// dx is positive for a right-to-left swipe; it must pass 75 px either way, a leftward
			// swipe advances and a rightward swipe goes back, both wrapping at the ends.
			if (dx > 75 && dx < 5000) 
			{
				if(curIndex!=realPathList.size()-1)
				{
					loadImage(++curIndex);
				}
				else
				{
					curIndex=0;
					loadImage(curIndex);
				}
			} 
			else if (dx < -75 && dx > -5000) 
			{
				if(curIndex!=0)
				{
					loadImage(--curIndex);
				}
				else
				{
					curIndex=realPathList.size()-1;
					loadImage(curIndex);
				}
			}
			break; 
		}		
		// Every event is still forwarded to the default dispatch after a swipe is handled.
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Downloads one URL on a background thread, buffers the whole body, decodes it with the same
	 * size rule as getImgDrawable, and shows the result on the UI thread.
	 */
	private class DownLoadImageTask extends AsyncTask<URL, Void, Bitmap>
	{
		private HttpURLConnection connection;

		@Override
		protected Bitmap doInBackground(URL... params) {
			InputStream is = getInputStreamByUrl(params[0]);			
			if(is != null)
			{				
				Bitmap bitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();				
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len =0;
				try 
				{
					// The whole body is buffered first because its byte count decides inSampleSize
					// before decoding.
					while((len = is.read(buffer)) != -1)
					{
						outputStream.write(buffer, 0, len);
						outputStream.flush();
					}					
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// The connection is closed only after its stream, and only if
					// getInputStreamByUrl stored one.
					if(null != connection)
					{
						connection.disconnect();
					}
				}
				
				int  imgLength = outputStream.size();
				if(imgLength>Integer.parseInt(getString(R.string.image_scale_size))*1024)
				{
					options.inSampleSize = 2;
				}
				byte[] imgData = outputStream.toByteArray();									
				bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgLength, options);
				return bitmap;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A failed download or decode yields null, and the current image stays on screen.
			if(null != result)
			{
				showBitmap(result);
			}
		}
		
		private InputStream getInputStreamByUrl(URL url)
		{
			HttpURLConnection conn;
			try {
				conn = (HttpURLConnection) url.openConnection();				
				connection = conn;
				// The connect timeout is 2 seconds; if the connection or stream fails, the
				// IOException makes this method return null.
				conn.setConnectTimeout(2000);
				conn.setRequestMethod("GET");				
				return conn.getInputStream();
				
			} catch (IOException e) {
				e.printStackTrace();
				if(null != connection)
				{
					connection.disconnect();
				}
			}
			return null;
		}
		
	}

}
