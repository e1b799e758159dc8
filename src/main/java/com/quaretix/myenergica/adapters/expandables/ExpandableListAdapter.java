/*
 * Serves DTC codes as groups and their descriptions as children. Every child lookup takes the
 * group's header string and uses it as the key into the map. Group and child rows reuse
 * convertView when the list passes one in, and only inflate a layout when it does not. Ids are
 * plain positions and are declared not stable, and no child can be selected.
 */
package com.quaretix.myenergica.adapters.expandables;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quaretix.myenergica.R;

import java.util.HashMap;
import java.util.List;

/**
 * DTC list adapter: each group row shows a DTC code, its child row the description. The lists
 * given are read as they are (not copied), so changes made to them show on the next layout.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> mListDataHeader;
    private HashMap<String, List<String>> mListDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every header needs an entry in the map; a missing key yields null and this line throws.
        // Duplicate headers share one child list.
        return mListDataChild.get(mListDataHeader.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions; with hasStableIds false the list does not rely on them
        // surviving data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so they are only unique within a group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row already holds the right layout, so only a fresh one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_dtc_group, parent, false);
        }
        TextView code = (TextView) convertView.findViewById(R.id.dtc_group_text);
        code.setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_dtc_child, parent, false);
        }
        TextView description = (TextView) convertView.findViewById(R.id.dtc_child_text);
        description.setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children show text only, so taps on them are not handled.
        return false;
    }
}
