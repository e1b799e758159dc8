package com.quaretix.myenergica.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The model spinner's adapter: the text rows of SettingsConnectorSpinnerAdapter, without icons,
 * in the drop-down too.
 */
public class SettingsModelSpinnerAdapter extends SettingsConnectorSpinnerAdapter {

    public SettingsModelSpinnerAdapter(Context mContext, List<String> mDataset) {
        super(mContext, mDataset, null);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
