/*
 * Renders list rows from maps whose "image" entry is a drawable resource id and whose "name" entry
 * is an ItemEntity, showing the item name beside the image. Every row gets the same height,
 * computed once in the constructor from rowHeight and the title size, while each row's text size
 * comes from the item's own size code scaled from the application font size. Optional background
 * and text colors arrive as bytes, are decoded with the charset named by code, and fall back to
 * fixed colors when they cannot be parsed.
 */
package jp.co.cylano.ht.activity.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.cylano.entity.ItemEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;

/**
 * 自定义格式化ListView
 * 
 * 
 */
public class FileBrosewerAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Base row height before scaling by size.
	 */
	int mRowHeight = 0;
	int autoRowHeight = 0;
	/**
	 * Size code from the constructor's TitleSize, used only by getHeight.
	 */
	int size = 0;
	/**
	 * Base text size read from the application; getFontSize multiplies it.
	 */
	private float fontSize;


	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	private String code;

	/**
	 * Keeps the inflated row's original background and text colors, so a recycled row can be reset
	 * before the next item's colors are applied.
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView name;
		Drawable background;
		ColorStateList textColors;
	}

	public FileBrosewerAdapter(Context context, List<Map<String, Object>> data,
			String code, int rowHeight, int TitleSize) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		this.code = code;
		this.mContext = context;
		// The context must be an ActivityDataMethodImpl whose application is a GlobeApplication,
		// as both casts require.
		GlobeApplication ApplicationContext = ((GlobeApplication) ((ActivityDataMethodImpl) context)
				.getApplication());
		fontSize = ApplicationContext.getFontSize();
		this.size = TitleSize;
		this.mRowHeight = rowHeight;
		// Row height is fixed here, so changing mRowHeight or size later does not change the rows.
		autoRowHeight = getHeight();
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.file_brosewer, null);
			holder.image = (ImageView) convertView
					.findViewById(jp.talrelin.solomon.sdk.R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.background = convertView.getBackground();
			holder.textColors = holder.name.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView
				.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, autoRowHeight));

		holder.image.setBackgroundResource((Integer) mData.get(position).get(
				"image"));
		ItemEntity item = (ItemEntity) mData.get(position).get("name");
		String name = item.getName();
		holder.name.setText(name);
		holder.name.setTextSize(getFontSize(item.getSize()));

		// Restores the saved defaults first; without this, a recycled row would keep the previous
		// item's colors when the current item has none or an empty one.
		convertView.setBackgroundDrawable(holder.background);
		holder.name.setTextColor(holder.textColors);

		// bgcolor
		byte[] bgcolorByte = item.getBgcolor();
		if (bgcolorByte != null) {
			try {
				// The bytes are decoded with the charset in code, and "#" is added if missing:
				// "FF0000" becomes "#FF0000", red. An empty string keeps the default
				// background.
				String bgcolor = new String(bgcolorByte, code);
				if (!"".equals(bgcolor)) {
                    int bgcolorInt = Color.BLACK;
					if (bgcolor.startsWith("#")) {
						bgcolorInt = Color.parseColor(bgcolor);
					}else{
						bgcolor="#"+bgcolor;
						bgcolorInt = Color.parseColor(bgcolor);
					}
					convertView.setBackgroundColor(bgcolorInt);
				}
			} catch (Exception e) {
				// Covers both an unsupported charset name and a string that Color.parseColor
				// rejects; the row then turns black.
				convertView.setBackgroundColor(Color.BLACK);
				Log.w("FileBrowse", "bgcolor parse error!use the default.");
			}
		}

		// fgcolor
		byte[] fgcolorByte = item.getFgcolor();
		if (fgcolorByte != null) {
			try {
				String fgcolor = new String(fgcolorByte, code);
				if (!"".equals(fgcolor)) {
                    // Both branches overwrite this starting value; an empty string skips parsing
                    // and keeps the restored text colors.
                    int fgcolorInt = Color.TRANSPARENT;
					if (fgcolor.startsWith("#")) {
						fgcolorInt = android.graphics.Color.parseColor(fgcolor);
					}else{
						fgcolor="#"+fgcolor;
						fgcolorInt = android.graphics.Color.parseColor(fgcolor);
					}
					holder.name.setTextColor(fgcolorInt);
				}
			} catch (Exception e) {
				// An undecodable or unparsable text color falls back to white.
				holder.name.setTextColor(Color.WHITE);
				Log.w("FileBrowse", "fgcolor parse error!use the default.");
			}
		}
		return convertView;
	}

	/**
	 * Maps a size code to a multiple of the base font size: 2 and 12 give 1.5x, each step up adds
	 * 0.5x through 10 and 20 at 5.5x, 21 gives 2x, and 22 to 30 give twice the 1.5x to 5.5x steps.
	 * Any other code, including 1 and 11, keeps the base size. For example, base 10 and code 24
	 * give 10 * 2.5 * 2 = 50.
	 */
	public float getFontSize(int size) {
		float fontSize = this.fontSize;
		float result = fontSize;
		switch (size) {
		case 2:
		case 12:
			result = fontSize * 1.5f;
			break;
		case 3:
		case 13:
		case 21:
			result = fontSize * 2f;
			break;
		case 4:
		case 14:
			result = fontSize * 2.5f;
			break;
		case 5:
		case 15:
			result = fontSize * 3f;
			break;
		case 6:
		case 16:
			result = fontSize * 3.5f;
			break;
		case 7:
		case 17:
			result = fontSize * 4.0f;
			break;
		case 8:
		case 18:
			result = fontSize * 4.5f;
			break;
		case 9:
		case 19:
			result = fontSize * 5.0f;
			break;
		case 10:
		case 20:
			result = fontSize * 5.5f;
			break;
		case 22:
			result = fontSize * 1.5f * 2f;
			break;
		case 23:
			result = fontSize * 2f * 2f;
			break;
		case 24:
			result = fontSize * 2.5f * 2f;
			break;
		case 25:
			result = fontSize * 3f * 2f;
			break;
		case 26:
			result = fontSize * 3.5f * 2f;
			break;
		case 27:
			result = fontSize * 4f * 2f;
			break;
		case 28:
			result = fontSize * 4.5f * 2f;
			break;
		case 29:
			result = fontSize * 5f * 2f;
			break;
		case 30:
			result = fontSize * 5.5f * 2f;
			break;
		}
		return result;
	}

	/**
	 * Applies the same factors as getFontSize to mRowHeight using the constructor's size,
	 * truncating fractional results: height 25 with size 2 gives (int) 37.5 = 37, and with size 22
	 * gives (int) 75.0 = 75. Unlisted codes return mRowHeight.
	 */
	@SuppressWarnings("incomplete-switch")
	private int getHeight() {
		int result = mRowHeight;
		switch (size) {
		case 2:
		case 12:
			result = (int) (1 * mRowHeight * 1.5);
			break;
		case 3:
		case 13:
		case 21:
			result = 1 * mRowHeight * 2;
			break;
		case 4:
		case 14:
			result = (int) (1 * mRowHeight * 2.5);
			break;
		case 5:
		case 15:
			result = 1 * mRowHeight * 3;
			break;
		case 6:
		case 16:
			result = (int) (1 * mRowHeight * 3.5);
			break;
		case 7:
		case 17:
			result = 1 * mRowHeight * 4;
			break;
		case 8:
		case 18:
			result = (int) (1 * mRowHeight * 4.5);
			break;
		case 9:
		case 19:
			result = 1 * mRowHeight * 5;
			break;
		case 10:
		case 20:
			result = (int) (1 * mRowHeight * 5.5);
			break;
		case 22:
			result = (int) ((1 * mRowHeight * 1.5)*2);
			break;
		case 23:
			result = (1 * mRowHeight * 2)*2;
			break;
		case 24:
			result = (int) ((1 * mRowHeight * 2.5)*2);
			break;
		case 25:
			result = (1 * mRowHeight * 3)*2;
			break;
		case 26:
			result = (int) ((1 * mRowHeight * 3.5)*2);
			break;
		case 27:
			result = (1 * mRowHeight * 4)*2;
			break;
		case 28:
			result = (int) ((1 * mRowHeight * 4.5)*2);
			break;
		case 29:
			result = (1 * mRowHeight * 5)*2;
			break;
		case 30:
			result = (int) ((1 * mRowHeight * 5.5)*2);
			break;
		case 1:
		default:
			result = 1 * mRowHeight;
			break;

		}
		return result;
	}

}
