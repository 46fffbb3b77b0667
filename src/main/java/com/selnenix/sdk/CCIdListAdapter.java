/*
 * Shows scanned CCInfo entries as numbered rows, each with a delete button, and keeps
 * MovieActivity in step with the list. The adapter shares its list with ArrayAdapter, so additions
 * through addItem and removals in onClick act on one backing list. Every change refreshes
 * MovieActivity's count label, and deleting a row also drops its ID from the preview's
 * checkedCcIdMap.
 */
package com.selnenix.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 読み取り結果リスト用Adapter.
 */
public class CCIdListAdapter extends ArrayAdapter<CCInfo> implements android.view.View.OnClickListener {

    /**
     * CC-ID List
     */
    private List<CCInfo> rowItems;

    /**
     * Inflater
     */
    private LayoutInflater inflater;

    /**
     * コンテキスト
     */
    private Context context;

    /**
     * context must be a MovieActivity, because notifyDataSetChanged and onClick cast it. items
     * becomes the ArrayAdapter's backing list and is also held as rowItems.
     */
    public CCIdListAdapter(Context context, int resourceId, List<CCInfo> items) {
        super(context, resourceId, items);
        this.rowItems = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CCInfo rowItem = rowItems.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered. The holder caches the child
            // views, and the delete button is wired to this adapter once per inflated row.
            convertView = inflater.inflate(R.layout.list_low, null);
            holder = new ViewHolder();
            holder.txtNumber = (TextView) convertView.findViewById(R.id.number_text);
            holder.txtCcId = (TextView) convertView.findViewById(R.id.ccid_text);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.delete.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtNumber.setText("" + (position + 1));
        holder.txtCcId.setText(rowItem.getCcId());
        // The delete button's tag is refreshed on every bind because recycled rows move between
        // positions. For the third row, the label reads 3 and the tag holds 2.
        holder.delete.setTag(position);
        return convertView;
    }

    class ViewHolder {

        TextView txtNumber;

        TextView txtCcId;

        View delete;
    }

    /**
     * Duplicates are found by comparing CC-ID strings in a linear scan. A repeat returns false and
     * leaves the list unchanged; otherwise ArrayAdapter.add appends the item and notifies.
     */
    public boolean addItem(CCInfo item) {
        for (CCInfo rowItem : rowItems) {
            if (rowItem.getCcId().equals(item.getCcId())) {
                return false;
            }
        }
        super.add(item);
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        MovieActivity activity = (MovieActivity) context;
        activity.count.setText(context.getString(R.string.color_code_count, "" + rowItems.size()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete) {
            try {
                int pos = (Integer) v.getTag();
                CCInfo info = rowItems.get(pos);
                // The ID string is parsed as a Long to match the map's key type. A non-numeric ID
                // throws and is printed, leaving both the map and the row untouched, though the
                // count label is still refreshed.
                Long ccId = Long.parseLong(info.getCcId());
                MovieActivity activity = (MovieActivity) context;
                activity.getMoviePreview().checkedCcIdMap.remove(ccId);
                rowItems.remove(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.notifyDataSetChanged();
        }
    }

    public List<CCInfo> getList() {
        return rowItems;
    }
}
