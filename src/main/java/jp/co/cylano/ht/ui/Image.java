/*
 * Shows one image on screen for an ImgEntity, either downloaded over HTTP or read from a local
 * download directory. initView treats the entity name as a URL if the URL constructor accepts it
 * and runs DownLoadImageTask in the background; otherwise it falls back to a local file, then the
 * default name, then the app logo. Each path that shows a bitmap then sets the scale type from the
 * entity type and picks a listener: a tap either calls the JSImage callback or loads the entity
 * URL, and a long press opens the local file in another app. The reViewImage overloads reload the
 * picture later. Both decoders halve the resolution of large sources.
 */
package jp.co.cylano.ht.ui;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.cylano.entity.ImgEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.custom.CustomImage;
import jp.co.cylano.ht.script.JSImage;
import jp.co.cylano.utils.Tools;

public class Image implements HtView, OnLongClickListener {

	private ImageView view;

	private Bitmap bitmap;

	private ImgEntity entity;

	public Context context;

	/**
	 * Download directory used as the prefix for local file names; initView makes it always end
	 * with "/".
	 */
	private String path = "";

	/**
	 * When set, a tap runs this script callback instead of loading the entity URL.
	 */
	JSImage js_image;

	private Button button;

	public JSImage getJs_image() {
		return js_image;
	}

	public void setJs_image(JSImage js_image) {
		this.js_image = js_image;
	}

	public void setButton(Button button) {
		this.button = button;
	}

	public Image(Context context, ImgEntity entity) {
		this.context = context;
		this.entity = entity;
		initView();
	}

	public void initView() {
		view = new CustomImage(context);
		view.setFocusable(true);
		// Reads the directory from the "setAddress" preferences, defaulting to "/htClient/" under
		// external storage; the slash check lets names be appended directly, e.g. "/sdcard/dl"
		// becomes "/sdcard/dl/", then "/sdcard/dl/a.png".
		SharedPreferences preferences = context.getSharedPreferences(
				"setAddress", Context.MODE_PRIVATE);
		path = preferences.getString(
				"file_download",
				Environment.getExternalStorageDirectory().getPath()
						+ "/htClient/");
		if (!path.endsWith("/")) {
			path += "/";
		}
		// A null name leaves the view empty, with no bitmap and no listener.
		if (entity.getName() == null) {
			return;
		}
		try {
			URL url = new URL(entity.getName());
			DownLoadImageTask downLoadImageTask = new DownLoadImageTask();
			downLoadImageTask.execute(url);
		} catch (Exception e) {
			boolean isUseLogo = false;
			if (new File(path + entity.getName()).isFile()) {
				bitmap = getImgDrawable(path+entity.getName());
			} else {
				String defaultName = entity.getDefault_name();
				// An empty or null default name leaves bitmap null, so the view shows nothing.
				if (defaultName == null || "".equals(defaultName)) {
				} else {
					if (new File(path + defaultName).exists()) {
						bitmap = getImgDrawable(path + defaultName);
					} else {
						isUseLogo = true;
						bitmap = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.logo);
					}
				}
			}
			view.setImageBitmap(bitmap);

			// Types 1 to 4 map to MATRIX, FIT_CENTER, FIT_XY and CENTER; any other type keeps the
			// view's current scale type. The logo is always centered.
			if (!isUseLogo) {
				if (entity.getType() == 1) {
					view.setScaleType(ScaleType.MATRIX);
				} else if (entity.getType() == 2) {
					view.setScaleType(ScaleType.FIT_CENTER);
				} else if (entity.getType() == 3) {
					view.setScaleType(ScaleType.FIT_XY);
				} else if (entity.getType() == 4) {
					view.setScaleType(ScaleType.CENTER);
				}
			} else {
				view.setScaleType(ScaleType.CENTER);
			}
			// A non-empty URL makes a tap navigate; without one, a long press opens the file
			// instead.
			if (entity.getUrl() != null && !entity.getUrl().equals("")) {
				view.setOnClickListener(onclick);
			} else {
				view.setOnLongClickListener(this);
			}
		}
	}

	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(js_image!=null){
				js_image.clickCallBack();
				return;
			}
			if (entity.getUrl() == null) {
				return;
			}
			if (entity.getUrl().equals("")) {
				return;
			}
			((ActivityDataMethodImpl) context).getData(
					entity.getUrl() + "", 2);
		}
	};

	public ImgEntity getEntity() {
		return entity;
	}

	public void setEntity(ImgEntity entity) {
		this.entity = entity;
	}

	@Override
	public View getView() {
		return view;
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
		return 0;
	}

	@Override
	public int getAdjustY() {
		return 0;
	}

	class DownLoadImageTask extends AsyncTask<URL, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(URL... urls) {

			// If the connection fails, the stream is null and the task returns null, so
			// onPostExecute changes nothing.
			InputStream in = getInputStreamByUrl(urls[0]);
			if (in != null) {
				int sample = 1;
				BitmapFactory.Options opt = new BitmapFactory.Options();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[1024];
					int len = 0;
					// Buffers the whole response in memory. A read error keeps the bytes read so
					// far, and these are still decoded.
					while (-1 != (len = in.read(buffer))) {
						out.write(buffer, 0, len);
						out.flush();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				byte[] data = out.toByteArray();
				int pic_length = data.length;
				// The image_scale_size resource is parsed as a kilobyte limit. With a setting of
				// 500, data over 512000 bytes decodes with inSampleSize 2, which halves both width
				// and height.
				if (pic_length > Integer
						.parseInt(context.getString(R.string.image_scale_size)) * 1024) {
					sample = 2;
					opt.inSampleSize = sample;
				}
				Bitmap result = BitmapFactory.decodeByteArray(data, 0, pic_length,
						opt);
				return result;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				bitmap = result;
				if (entity.getType() == 1) {
					view.setScaleType(ScaleType.MATRIX);
				} else if (entity.getType() == 2) {
					view.setScaleType(ScaleType.FIT_CENTER);
				} else if (entity.getType() == 3) {
					view.setScaleType(ScaleType.FIT_XY);
				} else if (entity.getType() == 4) {
					view.setScaleType(ScaleType.CENTER);
				}
				view.setImageBitmap(bitmap);
				if (entity.getUrl() != null && !entity.getUrl().equals("")) {
					view.setOnClickListener(onclick);
				} else {
					view.setOnLongClickListener(Image.this);
				}
			}
		}

		public InputStream getInputStreamByUrl(URL url) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				// Allows 2000 ms to connect; no read timeout is set.
				conn.setConnectTimeout(2000);
				conn.setRequestMethod("GET");
				return conn.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Opens the named file if it exists, else the default-named file, through the intent built by
	 * Tools. It shows a toast if no app can handle the intent.
	 */
	public void onClick(View view) {
		String name = "";
		if (new File(path + entity.getName()).isFile()) {
			name += entity.getName();
		} else {
			name += entity.getDefault_name();
		}

		if (!new File(path + name).isFile()) {
			return;
		}
		Intent intent = Tools.getToolsInstall().getIntent(path + name);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context,
					context.getResources().getString(R.string.open_file_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * If the entity name is a URL, this downloads again and ignores the given path; otherwise it
	 * decodes the path and reapplies the scale type and listener.
	 */
	public void reViewImage(String path) {
		try {
			URL url = new URL(entity.getName());
			DownLoadImageTask downLoadImageTask = new DownLoadImageTask();
			downLoadImageTask.execute(url);
		} catch (Exception e) {
			bitmap = getImgDrawable(path);
			if (entity.getType() == 1) {
				view.setScaleType(ScaleType.MATRIX);
			} else if (entity.getType() == 2) {
				view.setScaleType(ScaleType.FIT_CENTER);
			} else if (entity.getType() == 3) {
				view.setScaleType(ScaleType.FIT_XY);
			} else if (entity.getType() == 4) {
				view.setScaleType(ScaleType.CENTER);
			}
			view.setImageBitmap(bitmap);
			if (entity.getUrl() != null  && !entity.getUrl().equals("")) {
				view.setOnClickListener(onclick);
			} else {
				view.setOnLongClickListener(this);
			}
		}
	}

	/**
	 * Null data gives a null bitmap, which clears the view.
	 */
	public void reViewImage(byte[] path) {

		bitmap = getImgDrawable(path);
		if (entity.getType() == 1) {
			view.setScaleType(ScaleType.MATRIX);
		} else if (entity.getType() == 2) {
			view.setScaleType(ScaleType.FIT_CENTER);
		} else if (entity.getType() == 3) {
			view.setScaleType(ScaleType.FIT_XY);
		} else if (entity.getType() == 4) {
			view.setScaleType(ScaleType.CENTER);
		}
		view.setImageBitmap(bitmap);
		if (entity.getUrl() != null && !entity.getUrl().equals("")) {
			view.setOnClickListener(onclick);
		} else {
			view.setOnLongClickListener(this);
		}
	}
	/**
	 * Names starting with "/mnt/sdcard/" count as absolute; other names are resolved under the
	 * download directory. If neither the name nor the default name is a file, nothing changes.
	 */
	public void reViewImage() {

		String path=entity.getName();
		if (!entity.getName().startsWith("/mnt/sdcard/")) {
			path=this.path + entity.getName();
		}
		if(!new File(path).isFile()){
			path=this.path + entity.getDefault_name();
			if(!new File(path).isFile()){
				return;
			}
		}

		reViewImage(path);
	}

	@Override
	public boolean onLongClick(View view) {
		// Flashes the image from half to full opacity over 700 ms as touch feedback.
		ObjectAnimator.ofFloat(this.view, "alpha", 0.5f, 1f)
				.setDuration(700).start();
		String name = "";
		if (new File(path + entity.getName()).isFile()) {
			name += entity.getName();
		} else {
			name += entity.getDefault_name();
		}

		if (!new File(path + name).isFile()) {
			// Returns false only when there is no file, so the long press is not consumed.
			return false;
		}
		Intent intent = Tools.getToolsInstall().getIntent(path + name);
		try {
			// Marks on the BaseActivity whether an external viewer was started; the flag is reset
			// to false when none was found.
			context.startActivity(intent);
			((BaseActivity) context).isNoResumeIndex = true;
		} catch (ActivityNotFoundException e) {
			((BaseActivity) context).isNoResumeIndex = false;
			Toast.makeText(context,
					context.getResources().getString(R.string.open_file_error),
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return true;
	}
	
	/**
	 *  show picture by path
	 *  
	 */
	public Bitmap getImgDrawable(String path) {
		int sample = 1;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		File target = new File(path);
		long pic_length = target.length();
		if (pic_length > Integer
				.parseInt(context.getString(R.string.image_scale_size)) * 1024) {
			sample = 2;
			opt.inSampleSize = sample;
			System.out.println(path+"shuifang,pic.length="+pic_length);
		}
		Bitmap myBitmap = BitmapFactory
				.decodeFile(path, opt);
		return myBitmap;
	}

	public Bitmap getImgDrawable(byte[] data) {
		int sample = 1;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		if(data==null){
			return null;
		}
		int pic_length = data.length;
		if ((long)pic_length > Integer
				.parseInt(context.getString(R.string.image_scale_size)) * 1024) {
			sample = 2;
			opt.inSampleSize = sample;
		}
		Bitmap myBitmap = BitmapFactory
				.decodeByteArray(data,0,data.length,opt);
		return myBitmap;
	}
}
