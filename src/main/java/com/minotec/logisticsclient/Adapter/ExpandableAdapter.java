/*
 * Feeds an ExpandableListView a fixed menu: one group header with the settings icon and label,
 * holding five children for profile, language, terms of use, privacy policy and log out. The
 * counts are constants rather than data, so getGroupView and getChildView choose icon and string
 * from the position alone. Both reuse the recycled convertView when one is passed in. Adding an
 * entry means raising getChildrenCount and adding a matching position branch in getChildView.
 */
package com.minotec.logisticsclient.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotec.logisticsclient.R;

public class ExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;

    public ExpandableAdapter(Context mContext) {
        this.context = mContext;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Must match the position branches in getChildView (0 to 4). A position with no branch
        // would keep whatever icon and text the recycled view last had.
        return 5;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Returns the constant 5 for every position; rows are built from the position in
        // getChildView, not from this value.
        return 5;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the new view then comes back through convertView on later
            // group calls.
            convertView = mLayoutInflater.inflate(R.layout.list_groups, null);
        }
        // Only group 0 exists, so this branch always runs, refilling a recycled view on each call.
        if (groupPosition == 0) {
            TextView txtparent = convertView.findViewById(R.id.lblListHeader);
            ImageView imgheader = convertView.findViewById(R.id.headerimage);
            imgheader.setImageResource(R.drawable.ic_settings);
            convertView.findViewWithTag(imgheader);
            txtparent.setText(R.string.settings);
            txtparent.setTextColor(Color.BLACK);
            convertView.findViewWithTag(txtparent);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mLayoutInflater.inflate(R.layout.listitems, null);
        }

        TextView txtchild = convertView.findViewById(R.id.lvListItem);
        ImageView imgchild = convertView.findViewById(R.id.childimage);

        // Each position sets both icon and label, which overwrites what a recycled view showed for
        // another child.
        if (childPosition == 0) {
            imgchild.setImageResource(R.drawable.ic_mw_profile_filled);
            convertView.findViewWithTag(imgchild);
            txtchild.setText(R.string.myProfile);
            convertView.findViewWithTag(txtchild);
        }

        if (childPosition == 1) {
            imgchild.setImageResource(R.drawable.ic_language);
            convertView.findViewWithTag(imgchild);
            txtchild.setText(R.string.language);
            convertView.findViewWithTag(txtchild);
        }
        if (childPosition == 2) {
            imgchild.setImageResource(R.drawable.ic_terms_of_use);
            convertView.findViewWithTag(imgchild);
            txtchild.setText(R.string.terms_of_use);
            convertView.findViewWithTag(txtchild);
        }
        if (childPosition == 3) {
            imgchild.setImageResource(R.drawable.ic_privacy);
            convertView.findViewWithTag(imgchild);
            txtchild.setText(R.string.privacy_policy);
            convertView.findViewWithTag(txtchild);
        }
        if (childPosition == 4) {
            imgchild.setImageResource(R.drawable.ic_logout);
            convertView.findViewWithTag(imgchild);
            txtchild.setText(R.string.log_out);
            convertView.findViewWithTag(txtchild);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Returning true lets taps on the children reach the list's child-click listener.
        return true;
    }


}
