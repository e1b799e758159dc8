/*
 * Feeds a spinner of connector names, showing text only in the closed field and text plus an icon
 * in the drop-down list. Names and icon resource names arrive as two parallel lists, matched by
 * position. Both view methods reuse recycled rows through a holder stored in the view's tag.
 */
package com.quaretix.myenergica.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretix.myenergica.R;

import java.util.List;

public class SettingsConnectorSpinnerAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private List<String> mDataset;
    private List<String> mIcons;

    public SettingsConnectorSpinnerAdapter(Context mContext, List<String> mDataset, List<String> mIcons) {
        // No items are handed to ArrayAdapter, so getCount and getItem are overridden to read
        // mDataset instead.
        super(mContext, 0);
        this.mContext = mContext;
        this.mDataset = mDataset;
        this.mIcons = mIcons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_settings_spinner_outer, parent, false);
            ViewHolder h = new ViewHolder();
            h.textView = (TextView) convertView.findViewById(R.id.row_settings_spinner_text);
            convertView.setTag(h);
        }

        // A recycled view already carries the holder created when it was inflated, which avoids
        // repeating the findViewById lookups.
        ViewHolder h = (ViewHolder) convertView.getTag();
        h.textView.setText(mDataset.get(position));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_settings_connector_spinner, parent, false);
            ViewHolderInner h = new ViewHolderInner();
            h.textView = (TextView) convertView.findViewById(R.id.row_settings_spinner_text);
            h.image = (ImageView) convertView.findViewById(R.id.row_settings_spinner_image);
            convertView.setTag(h);
        }

        ViewHolderInner h = (ViewHolderInner) convertView.getTag();
        h.textView.setText(mDataset.get(position));
        // The icon string is looked up as a drawable name in this app's package, so mIcons needs
        // an entry at every position of mDataset.
        h.image.setImageResource(mContext.getResources().getIdentifier(mIcons.get(position), "drawable", mContext.getPackageName()));

        return convertView;
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public String getItem(int position) {
        return mDataset.get(position);
    }

    private static class ViewHolder {
        private TextView textView;
    }

    private static class ViewHolderInner {
        ImageView image;
        private TextView textView;
    }

}
