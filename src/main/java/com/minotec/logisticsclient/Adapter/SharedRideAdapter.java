/*
 * Shows a list of shared rides, one row per ride with the passenger's name and phone and the
 * ride's date and time. Each bind reads the item at that position straight from the list given to
 * the constructor, then formats the ride's epoch timestamp and splits it into separate date and
 * time fields.
 */
package com.minotec.logisticsclient.Adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minotec.logisticsclient.Models.SharedRideItems;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Utils.Util;

import java.util.List;

public class SharedRideAdapter extends RecyclerView.Adapter<SharedRideAdapter.DataObjectHolder> {
    /**
     * Held as given, not copied; getItemCount and every bind read it directly.
     */
    List<SharedRideItems> mdataset;

    public SharedRideAdapter(List<SharedRideItems> mdataset) {
        this.mdataset = mdataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shared_ride_cell,parent,false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        Log.d("++shared++", "onBindViewHolder: ");
        // Name and phone are set before the try, so they stay shown even when the timestamp below
        // fails to parse.
        holder.passengerName.setText(mdataset.get(position).getPassengerName());
        holder.passengerPhone.setText(mdataset.get(position).getPassengerPhone());

        try {
            // The timestamp is an epoch value held as a string and is trimmed before parsing. A
            // null or non-numeric value, or formatted text without "@", throws. That is only
            // logged, and the date and time fields stay empty.
            holder.ridedate.setText("");
            holder.ridetime.setText("");
            String time = mdataset.get(position).getTimestamp();
            long val = Long.valueOf(time.trim());
            // Formatted as "date @ time"
            String[] parts = Util.getDateTimeEpochAt(val).split("@");
            String part1 = parts[0];
            holder.ridedate.setText(part1.trim());
            // Reached after the date is already set, so a missing second part leaves the date
            // shown and only the time empty.
            String part2 = parts[1];
            holder.ridetime.setText(part2.trim());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mdataset.size();
    }

    /**
     * Looks up its four text views once, when the row view is created, so each bind only sets
     * text.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView passengerName;
        TextView ridedate;
        TextView ridetime;
        TextView passengerPhone;
        public DataObjectHolder(View itemView) {
            super(itemView);
            passengerName = (TextView) itemView.findViewById(R.id.passengerName);
            ridedate = (TextView) itemView.findViewById(R.id.ridedate);
            ridetime = (TextView) itemView.findViewById(R.id.ridetime);
            passengerPhone = (TextView) itemView.findViewById(R.id.passengerPhone);
        }
    }
}
