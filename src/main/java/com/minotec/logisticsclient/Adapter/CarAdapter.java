/*
 * Binds a list of CarItems into car-type rows of a RecyclerView, each row showing an icon, a
 * title, a fare and an availability label. onBindViewHolder hands the item to the ViewHolder's
 * showCarDetails. That method reads the coupon flag from DatabaseHelper into the adapter's shared
 * isCouponApplied field and picks the icon through setCarIcon. onBindViewHolder then styles the
 * container and the edge views by row position. Because rows are recycled, each branch resets
 * visibility, alpha, enabled state and strike-through rather than relying on layout defaults.
 * setCarList swaps the list but does not itself notify the RecyclerView.
 */
package com.minotec.logisticsclient.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotec.logisticsclient.Models.CarItems;
import com.minotec.logisticsclient.R;
import com.minotec.logisticsclient.Resources.Params;
import com.minotec.logisticsclient.Utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CarAdapter extends RecyclerView.Adapter<CarAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 when the one-argument constructor is used and
     * setCarList has not been called.
     */
    private List<CarItems> carList = new ArrayList<>();
    private Context context;
    /**
     * Shared by every ViewHolder and overwritten at the start of each showCarDetails call. Any
     * value other than NOTFOUND (ignoring case) makes rows show a struck-through fare with the
     * collectable fare beside it.
     */
    private String isCouponApplied ="NOTFOUND";

    public CarAdapter(Context context) {
        this.context = context;
    }

    public CarAdapter(List<CarItems> carList, Context context) {
        this.carList = carList;
        this.context = context;
    }


    /**
     * Replaces only the reference; the caller has to notify the adapter before the RecyclerView
     * redraws with the new items.
     */
    public void setCarList(List<CarItems> carList) {
        this.carList = carList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout= R.layout.cartype_list_cell_cpy;
        // Inflated against the parent so the cell's layout parameters apply, with attachToRoot
        // false because the RecyclerView attaches the view itself.
        View v =  LayoutInflater.from(parent.getContext()).inflate(layout,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CarItems car = carList.get(position);
        holder.showCarDetails(car);
        // Runs after showCarDetails, so this drawable replaces the background color set there.
        holder.carContainer.setBackground(context.getDrawable(R.drawable.box_car_container));
        // Edges are hidden at the ends of the list: carEdge1 on the first row and carEdge2 on the
        // last, so a one-item list hides both. The else branches restore visibility on recycled
        // rows that were once at an end.
        if(position==carList.size()-1)
        {
            holder.carEdge2.setVisibility(View.INVISIBLE);
        }
        else{
            holder.carEdge2.setVisibility(View.VISIBLE);

        }
        if(position==0)
        {
            holder.carEdge1.setVisibility(View.INVISIBLE);
        }
        else{
            holder.carEdge1.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * A non-static inner class, so it can read the adapter's context and write isCouponApplied.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView carTitle,carFare,estTime,carAvailability,carDiscountFare;
        private ImageView carImage;
        private LinearLayout carContainer,carEdge1,carEdge2;

        public ViewHolder(View itemView) {
            super(itemView);
            carTitle = (TextView)itemView.findViewById(R.id.carTitle);
            carFare = (TextView)itemView.findViewById(R.id.carFare);
            carDiscountFare = (TextView)itemView.findViewById(R.id.carDiscountFare);
            estTime = (TextView)itemView.findViewById(R.id.carEta);
            carImage = (ImageView)itemView.findViewById(R.id.cartypePic);
            carAvailability = (TextView)itemView.findViewById(R.id.carAvailability);
            carContainer = (LinearLayout)itemView.findViewById(R.id.carContainer);
            carEdge1=(LinearLayout)itemView.findViewById(R.id.carEdge1);
            carEdge2=(LinearLayout)itemView.findViewById(R.id.carEdge2);

        }

        public void showCarDetails(CarItems car)
        {
            // Read on every bind, so a change to the stored coupon flag shows up the next time a
            // row is bound.
            isCouponApplied  = DatabaseHelper.getAccountDetails(context,Params.IS_COUPON_APPLIED);
            // This cartype, matched in any letter case, hides the whole container. The other
            // branches set it VISIBLE again, so a recycled row reappears.
            if(car.getCartype().equalsIgnoreCase("TYGR_PRIDE"))
                carContainer.setVisibility(View.GONE);
            else
            {
                setCarIcon(car.getCartype());
                // A null or false availability gives a dimmed, disabled row labelled No Cabs, and
                // true gives a full-opacity, enabled row with an empty label. Any other string
                // leaves the row as it was last bound, apart from its icon.
                if(car.getIsAvailable()==null|| car.getIsAvailable().equalsIgnoreCase("false"))
                {
                    Log.d("CAR", "showCarDetails: null");
                    carContainer.setVisibility(View.VISIBLE);
                    carContainer.setAlpha(.6f);
                    carContainer.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    carTitle.setText(car.getCartype());
                    if(isCouponApplied.equalsIgnoreCase("NOTFOUND")) {
                        carDiscountFare.setVisibility(View.GONE);
                        // Clearing with AND NOT removes only the strike-through bit and keeps the
                        // other paint flags. This undoes a strike set for a coupon on a recycled
                        // row.
                        carFare.setPaintFlags(carFare.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        // The fare string is parsed and printed with two decimals in the default
                        // locale, so 245.5 becomes ₹245.50. A null or non-numeric fare throws from
                        // Double.parseDouble and is not caught here.
                        carFare.setText("₹" + String.format("%.2f", Double.parseDouble(car.getProbablefare())));
                        carFare.setTextColor(Color.parseColor("#faa222"));
                    }
                    else{
                        carFare.setText("₹" + String.format("%.2f", Double.parseDouble(car.getProbablefare())));
                        carFare.setTextColor(Color.parseColor("#faa222"));
                        // OR sets only the strike-through bit, marking the probable fare as
                        // replaced by the collectable fare shown in carDiscountFare.
                        carFare.setPaintFlags(carFare.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        carDiscountFare.setVisibility(View.VISIBLE);
                        carDiscountFare.setText("₹" + String.format("%.2f", Double.parseDouble(car.getCollectableFare())));
                    }

                    carAvailability.setText("No Cabs");
                    carAvailability.setAlpha(1f);
                    carAvailability.setTextColor(Color.BLACK);

                    // A disabled, non-clickable container ignores taps; the available branch turns
                    // both back on for recycled rows.
                    carContainer.setClickable(false);
                    carContainer.setEnabled(false);


                }
                else if(car.getIsAvailable().equalsIgnoreCase("true")){
                    Log.d("CAR", "showCarDetails: NOTnull");
                    carContainer.setVisibility(View.VISIBLE);
                    carContainer.setAlpha(1f);
                    carContainer.setClickable(true);
                    carContainer.setEnabled(true);
                    carContainer.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    carTitle.setText(car.getCartype());
                    if(isCouponApplied.equalsIgnoreCase("NOTFOUND")) {
                        carDiscountFare.setVisibility(View.GONE);
                        carFare.setPaintFlags(carFare.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        carFare.setText("₹" + String.format("%.2f", Double.parseDouble(car.getProbablefare())));
                        carFare.setTextColor(Color.parseColor("#faa222"));
                    }
                    else{
                        carFare.setText("₹" + String.format("%.2f", Double.parseDouble(car.getProbablefare())));
                        carFare.setTextColor(Color.parseColor("#faa222"));
                        carFare.setPaintFlags(carFare.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        carDiscountFare.setVisibility(View.VISIBLE);
                        carDiscountFare.setText("₹" + String.format("%.2f", Double.parseDouble(car.getCollectableFare())));
                    }

                    carAvailability.setText("");
                    carAvailability.setTextColor(Color.BLACK);



                }

            }
        }


        public void setCarIcon(String carType)
        {
            // Matching is exact and case-sensitive, unlike the cartype checks in showCarDetails.
            // Several names share one drawable, and any type not listed gets the sedan icon.
            switch(carType){
                case "Sedan (AC)":
                    carImage.setImageResource(R.drawable.ic_sedan_png);
                    break;
                case "SUV (AC)":
                    carImage.setImageResource(R.drawable.ic_suv_png);
                    break;
                case "SUV":
                    carImage.setImageResource(R.drawable.ic_suv_png);
                    break;
                case "Hatchback(mini)":
                    carImage.setImageResource(R.drawable.ic_hatchback_png);
                    break;
                case "Sedan":
                    carImage.setImageResource(R.drawable.ic_sedan_png);
                    break;
                case "Mini":
                    carImage.setImageResource(R.drawable.ic_hatchback_png);
                    break;
                case "Hatchback":
                    carImage.setImageResource(R.drawable.ic_hatchback_png);
                    break;
                case "Bike":
                    carImage.setImageResource(R.drawable.ic_bike);
                    break;
                case "E-Rickshaw":
                    carImage.setImageResource(R.drawable.auto_side_view);
                    break;
                case "Toto":
                    carImage.setImageResource(R.drawable.toto_side_view);
                    break;
                default:
                    carImage.setImageResource(R.drawable.ic_sedan_png);
                    break;
            }
        }
    }


}
