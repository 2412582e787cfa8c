/*
 * Backs a RecyclerView of place suggestions. Typed text goes to the Filter, whose performFiltering
 * blocks on a Places autocomplete query limited to the given bounds and filter. publishResults
 * then swaps resultList and refreshes the list. getItem hands the chosen PlaceAutocomplete to the
 * caller, which can resolve its placeId into coordinates.
 */
package com.minotec.logisticsclient.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.minotec.logisticsclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The place search's suggestions: its filter asks Places for predictions within the bounds. */
public class PlacesAutoCompleteAdapter extends RecyclerView.Adapter<PlacesAutoCompleteAdapter.ViewHolder> implements Filterable {

    /**
     * Holds one prediction: the id used for a later place lookup and the full text shown in the
     * row; toString returns that text.
     */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }

    private final Context context;
    private final int layout;
    private final GoogleApiClient googleApiClient;
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;
    /**
     * This list is replaced as a whole by publishResults, and positions in onBindViewHolder and
     * getItem index into whichever list is current.
     */
    private List<PlaceAutocomplete> resultList = new ArrayList<>();

    public PlacesAutoCompleteAdapter(Context context, int layout, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        this.context = context;
        this.layout = layout;
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint leaves results.values null, so publishResults keeps the
                // previous list instead of clearing it.
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    List<PlaceAutocomplete> found = getAutocomplete(constraint);
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Any non-null list is published, including an empty one, so a query that finds
                // nothing clears the suggestions.
                if (results != null && results.values != null) {
                    resultList = (List<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Runs on the Filter's worker thread, which is why it can block on await; a missing or
     * disconnected client yields an empty list without a query.
     */
    private List<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        List<PlaceAutocomplete> found = new ArrayList<>();
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            return found;
        }
        // The wait is capped at 60 seconds; the buffer's status is then checked before it is read.
        AutocompletePredictionBuffer predictions = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, constraint.toString(), bounds, placeFilter).await(60, TimeUnit.SECONDS);
        // On a failed status no predictions are added, so the caller gets an empty list.
        if (predictions.getStatus().isSuccess()) {
            for (AutocompletePrediction prediction : predictions) {
                // getFullText(null) gives the plain text with no styling spans.
                found.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
            }
        }
        // The buffer is released on both the success and the failure path, after its predictions
        // have been copied into PlaceAutocomplete objects.
        predictions.release();
        return found;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.address.setText(resultList.get(position).description);
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    public PlaceAutocomplete getItem(int position) {
        return resultList.get(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView address;

        ViewHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.address);
        }
    }
}
