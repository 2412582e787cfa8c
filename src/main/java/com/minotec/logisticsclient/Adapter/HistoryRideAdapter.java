/*
 * Shows past rides as cards with destination, status, fare, payment type, and a date and time
 * split from one formatted epoch value. onBindViewHolder reads the RideHisroryItems at each
 * position and splits rides into two kinds. Completed rides (state PAYMENT or END_JOURNEY) use the
 * end time and one card color. All other rides use the requested time, a zero fare and another
 * color. Every lookup after the address runs inside one try block, so a bad item logs a stack
 * trace and leaves its row partly filled instead of stopping the list.
 */
package com.minotec.logisticsclient.Adapter;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotec.logisticsclient.Models.RideHisroryItems;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Utils.Util;

import java.util.List;

public class HistoryRideAdapter extends RecyclerView.Adapter<HistoryRideAdapter.DataObjectHolder> {


    /**
     * Held by reference; getItemCount and every bind read it directly, so changes to the list
     * appear only after the adapter is notified.
     */
    List<RideHisroryItems> mdataset;
    RecyclerView recyclerView;


    public HistoryRideAdapter(List<RideHisroryItems> mdataset, RecyclerView recyclerView) {
        this.mdataset = mdataset;
        this.recyclerView = recyclerView;

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ride_historyitems, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        holder.rideaddress.setText(mdataset.get(position).getToLocation());
        // Cleared first, so a row that fails to bind shows no other ride's values.
        holder.rideamount.setText("");
        holder.ridedate.setText("");
        holder.ridetime.setText("");
        try {
            if (mdataset.get(position).getState().equalsIgnoreCase("PAYMENT") || mdataset.get(position).getState().equalsIgnoreCase("END_JOURNEY")) {
                // Prefers the collected fare and falls back to the amount when the collected fare
                // is null or exactly the string 0. For example, a collected fare of 0 with an
                // amount of 150 shows ₹ 150. A value such as 0.0 is not treated as zero.
                if (mdataset.get(position).getCollectedFare() != null && !(mdataset.get(position).getCollectedFare().equalsIgnoreCase("0")))
                    holder.rideamount.setText("₹ " + mdataset.get(position).getCollectedFare());
                else {
                    holder.rideamount.setText("₹ " + mdataset.get(position).getAmount());
                }
                // The NOPAYMENTMODE marker, like a null, shows an empty payment type.
                if (mdataset.get(position).getPaymentType() != null&& !mdataset.get(position).getPaymentType().equalsIgnoreCase("NOPAYMENTMODE")) {
                    holder.amounttype.setText(mdataset.get(position).getPaymentType());
                } else {
                    holder.amounttype.setText("");
                }
                holder.status.setText("Completed");
                String time = mdataset.get(position).getEndTime();
                // A null or non-numeric time throws here and lands in the catch, leaving date and
                // time blank from the clearing above.
                long val = Long.valueOf(time.trim());
                // formatted as "date@time"
                String[] parts = Util.getDateTimeEpochAt(val).split("@");
                String part1 = parts[0];
                holder.ridedate.setText(part1.trim());
                // A formatted result without @ makes parts[1] throw
                // ArrayIndexOutOfBoundsException. That is caught below, with the date already set.
                String part2 = parts[1];
                holder.ridetime.setText(part2.trim());
                holder.historyCardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                // Any other state shows no status label.
                if (mdataset.get(position).getState().equalsIgnoreCase("DRIVER_CANCELLED")) {
                    holder.status.setText("Cancelled by Driver");
                } else if (mdataset.get(position).getState().equalsIgnoreCase("PASSENGER_CANCELLED")) {
                    holder.status.setText("Cancelled by Passenger");
                } else {
                    holder.status.setText("");
                }
                holder.amounttype.setText("");
                // Rides that did not complete always show a zero fare, whatever the item holds.
                holder.rideamount.setText("₹" + "0");
                String time = mdataset.get(position).getRequestedTime();
                long val = Long.valueOf(time.trim());
                String[] parts = Util.getDateTimeEpochAt(val).split("@");
                String part1 = parts[0];
                holder.ridedate.setText(part1.trim());
                String part2 = parts[1];
                holder.ridetime.setText(part2.trim());
                holder.historyCardView.setCardBackgroundColor(Color.parseColor("#f1f1f1"));
            }
        } catch (Exception e) {
            // Catching every Exception keeps one malformed item from breaking other rows. Status,
            // payment type and card color are written only inside the try, so after a failure they
            // hold whatever value they last had.
            e.printStackTrace();
        }


    }


    @Override
    public int getItemCount() {
        return mdataset.size();

    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {

        CardView historyCardView;
        TextView rideaddress, ridedate, ridetime, rideamount, amounttype, status;
        LinearLayout cardBG;


        public DataObjectHolder(View itemView) {
            super(itemView);

            rideaddress = itemView.findViewById(R.id.rideaddress);
            ridedate = itemView.findViewById(R.id.ridedate);
            ridetime = itemView.findViewById(R.id.ridetime);
            rideamount = itemView.findViewById(R.id.rideamount);
            amounttype = itemView.findViewById(R.id.amounttype);
            status = itemView.findViewById(R.id.status);
            historyCardView = itemView.findViewById(R.id.ridehistorycardView);


        }
    }
}
