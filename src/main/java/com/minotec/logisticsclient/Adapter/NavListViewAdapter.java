/*
 * Renders navigation drawer entries from a list of Navigationdrawersetget items, each row showing
 * the item's name and image resource in the list_groups layout. The same list is passed to
 * ArrayAdapter and also kept locally. getCount reads the local reference, while getItem, getItemId
 * and getPosition defer to ArrayAdapter, so both must refer to the same list.
 */
package com.minotec.logisticsclient.Adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotec.logisticsclient.Models.Navigationdrawersetget;
import com.minotec.logisticsclient.R;

import java.util.List;

public class NavListViewAdapter extends ArrayAdapter {
    Context context;
    List<Navigationdrawersetget> list;
    /**
     * Stored and passed to ArrayAdapter, but getView always inflates list_groups instead.
     */
    int resource;

    public NavListViewAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Navigationdrawersetget> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.list = objects;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getPosition(@Nullable Object item) {
        return super.getPosition(item);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = convertView;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {
            // Inflated against the parent for layout parameters but not attached, since the
            // ListView adds returned views itself.
            v = layoutInflater.inflate(R.layout.list_groups, parent, false);
        }
        // A fresh holder on each call, never stored as a tag, so both view lookups run on every
        // getView call.
        MyViewHolder viewHolder = new MyViewHolder();
        Navigationdrawersetget navigationdrawersetget = new Navigationdrawersetget();
        navigationdrawersetget = list.get(position);

        viewHolder.tv = v.findViewById(R.id.lblListHeader);
        viewHolder.iv = v.findViewById(R.id.headerimage);
        viewHolder.tv.setText(navigationdrawersetget.getImgName());
        // getImgId has to return a drawable resource id, because it is passed straight to
        // setImageResource.
        viewHolder.iv.setImageResource(navigationdrawersetget.getImgId());
        return v;
    }

    public class MyViewHolder {
        public TextView tv;
        public ImageView iv;
    }
}
