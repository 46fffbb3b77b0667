/*
 * Shows a set of image files from one directory: a Gallery of small thumbnails and an
 * ImageSwitcher that shows the selected image at full size. The intent extras supply a directory
 * prefix in "path" and the file names as one colon-separated "imageArray" string. Each gallery
 * position indexes that array, and the name is joined to the prefix to form a file path. Selecting
 * a thumbnail updates the file name label, the large image and currentImagePath. The full-screen
 * button passes that path to Tools to build an intent for another app, and the return button
 * finishes the activity.
 */
package jp.co.cylano.ht.activity.logicactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;

import jp.co.cylano.utils.Tools;

	public class ImageActivity extends Activity implements AdapterView.OnItemSelectedListener,ViewSwitcher.ViewFactory  {
    
	  private ImageSwitcher imageSwitcher;
	  /**
	   * Directory prefix from the "path" extra; file paths are built by plain concatenation path +
	   * name, so it needs a trailing separator for names to resolve inside it.
	   */
	  private String path = "";
	  /**
	   * File names split from the "imageArray" extra on ':', e.g. "a.jpg:b.png" gives {"a.jpg",
	   * "b.png"}; it stays null when that extra is absent.
	   */
	  protected String[] images;
	  private Gallery gallery;
	  private TextView textView;
	  private Button button;
	  private Button buttonFulscreen;
	  /**
	   * Full path of the selected image, or "" when the selected file does not exist; the
	   * full-screen button opens nothing while it is "".
	   */
	  private String currentImagePath = "";
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView adds content, so this call has
	    // to come first.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.imageswitch);

	    textView = (TextView) findViewById(R.id.switcher_filename);	    
	    button = (Button) findViewById(R.id.switcher_return);
	    buttonFulscreen = (Button) findViewById(R.id.switcher_fulscreen);
	    
	    button.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	       
	        ImageActivity.this.finish();
	      }
	    });
	    
	    // 全屏显示
	    buttonFulscreen.setOnClickListener(new View.OnClickListener() {
  	      public void onClick(View v) {
  	    	// Nothing is opened until a selection has set a real path, and nothing when Tools
  	    	// returns no intent for it.
  	    	if(currentImagePath.equals(""))
  	    	{
  	    		return;
  	    	}
  	    	Intent intent=Tools.getToolsInstall().getIntent(currentImagePath);
  	    	if(null==intent)
  	    	{
  	    		return;
  	    	}
  	    	// If no installed app handles the intent, the ActivityNotFoundException is caught and
  	    	// shown as a short toast, so the activity stays open.
  	    	try
  	    	{
  	    		startActivity(intent);
  	    	}
  	    	catch(ActivityNotFoundException e)
  	    	{
  	    		Toast.makeText(ImageActivity.this, getResources().getString(R.string.open_file_error), Toast.LENGTH_SHORT).show();
  	    	}
  	      }
  	    });
	    
		// getExtras() is read directly, so this activity must be started with an extras bundle
		// holding "path".
		path = this.getIntent().getExtras().getString("path");
		String strImages = this.getIntent().getExtras().getString("imageArray");
		if (strImages != null) {
			images = strImages.split(":");
		}
		
	    imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
	    // The factory must be set before any image is given to the switcher, because the switcher
	    // builds its child views through makeView.
	    imageSwitcher.setFactory(this);	    
	    gallery = (Gallery) findViewById(R.id.switcher_gallery);

	    gallery.setAdapter(new ImageAdapter(this));
	    gallery.setOnItemSelectedListener(this);
	  }
	  
	  /**
	   * Adapter behind the gallery: each position maps to images[position], and both the item and
	   * its id are just the position itself.
	   */
	  public class ImageAdapter extends BaseAdapter {

	    private Context mContext;

	    public ImageAdapter(Context context) {
	      this.mContext = context;
	      // The first attribute of the Image styleable gives the background resource for every
	      // thumbnail, with 0 when the theme leaves it unset; the array is recycled right after
	      // reading.
	      TypedArray typedArray = obtainStyledAttributes(R.styleable.Image);
	      imageBack = typedArray.getResourceId(0, 0);
	      typedArray.recycle();
	    }

	    int imageBack;

	    public int getCount() {
	      return images.length;
	    }

	    public Object getItem(int paramInt) {

	      return paramInt;
	    }

	    public long getItemId(int paramInt) {

	      return paramInt;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	      // A new ImageView is created and the file decoded on each call; convertView is not
	      // reused.
	      ImageView i = new ImageView(mContext);

	      // resize
	      BitmapFactory.Options localOptions = new BitmapFactory.Options();
	      localOptions.inJustDecodeBounds = false;
	      // The decoder rounds inSampleSize down to a power of two, so each side shrinks by 8: a
	      // 1600x1200 photo decodes to 200x150 and is then stretched by FIT_XY into the 136x88
	      // cell.
	      localOptions.inSampleSize = 10;

	      // For a missing or undecodable file, decodeFile returns null, so the thumbnail shows
	      // only its background.
	      i.setImageBitmap(BitmapFactory.decodeFile(path + images[position], localOptions));
	      i.setLayoutParams(new Gallery.LayoutParams(136, 88));
	      i.setScaleType(ImageView.ScaleType.FIT_XY);
	      i.setBackgroundResource(imageBack);

	      return i;
	    }

	  }

	  /**
	   * Called by the ImageSwitcher for each child view it holds; each child fills its parent on
	   * black and scales the image to fit while keeping its proportions.
	   */
	  public View makeView() {
	    ImageView i = new ImageView(this);
	    i.setBackgroundColor(0xFF000000);
	    i.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    i.setLayoutParams(new FrameLayout.LayoutParams(
	        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	    return i;
	  }

	  public void onItemSelected(AdapterView<?> parent, View v, int position,
	      long id) {
	    // The label, the large image and currentImagePath are all updated from the same gallery
	    // position.
	    textView.setText(images[position]);
	    File imageFile=new File(path + images[position]);
	    // A missing file clears the switcher and empties currentImagePath.
	    if(!imageFile.exists())
	    {
	        currentImagePath="";
	        imageSwitcher.setImageURI(null);
	    }
	    else
	    {
	    	Uri uri=Uri.parse("file://" + path + images[position]);	    	
	    	currentImagePath=path + images[position];
	    	imageSwitcher.setImageURI(uri);
	    }		   
	  }

	  public void onNothingSelected(AdapterView<?> parent) {
	  }

	  protected void onResume() {
	    super.onResume();

	  }

	  protected void onPause() {
	    super.onPause();

	  }
	   public class IsOnLongClick implements View.OnLongClickListener {

		    @Override
		    public boolean onLongClick(View v) {		    	
		    	if(currentImagePath.equals(""))
		    	{
		    		return false;
		    	}
		    	Intent intent=Tools.getToolsInstall().getIntent(currentImagePath);
		    	if(null==intent)
		    	{
		    		return false;
		    	}
		    	try
		    	{
		    		startActivity(intent);
		    	}
		    	catch(ActivityNotFoundException e)
		    	{
		    		Toast.makeText(ImageActivity.this, getResources().getString(R.string.open_file_error), Toast.LENGTH_SHORT).show();
		    	}
		        return true;
		    }

		}
	  
	}
