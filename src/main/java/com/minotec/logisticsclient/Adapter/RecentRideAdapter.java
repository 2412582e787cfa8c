/*
 * Binds a list of recent rides to RecyclerView rows, each showing the ride's destination text and
 * a static map picture of its drop-off point. onBindViewHolder clears a recycled row, then fills
 * it through the holder's showData and showImageData; the latter builds a static-map URL from the
 * end latitude and longitude and hands it to Picasso. Each holder also creates its embedded
 * MapView with the fragment's saved state, and when run, setUpMap, showMapData and zoomPosition
 * mark the drop-off on a live GoogleMap and move its camera there. Holders reach the adapter's
 * list, fragment and saved state directly because they are inner classes.
 */
package com.minotec.logisticsclient.Adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.minotec.logisticsclient.API.RequestQueueService;
import com.minotec.logisticsclient.Fragments.LandingHome;
import com.minotec.logisticsclient.Models.RecentRideItems;
import com.minotec.logisticsclient.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RecentRideAdapter extends RecyclerView.Adapter<RecentRideAdapter.ViewHolder> {

    /**
     * The constructor's list is held, not copied, so getItemCount and every bind read the caller's
     * list as it is at that moment.
     */
    private List<RecentRideItems> recentRideList = new ArrayList<>();
    /**
     * Hosting fragment: it supplies the map URL string resource, and through getActivity the
     * context for Picasso, the maps initializer, the progress dialog and the UI thread.
     */
    private LandingHome context;
    /**
     * Each holder passes this to MapView.onCreate when it is built, so it must be set before the
     * first row is created, which the constructor does.
     */
    Bundle savedInstanceState;
    private GoogleApiClient googleApiClient;

    public RecentRideAdapter(List<RecentRideItems> recentRideList, LandingHome context, GoogleApiClient googleApiClient, Bundle savedInstanceState) {
        this.recentRideList = recentRideList;
        this.context = context;
        this.googleApiClient = googleApiClient;
        this.savedInstanceState=savedInstanceState;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the parent supply layout params while
        // RecyclerView attaches the row itself.
        int layout = R.layout.recentride_list_cell;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final RecentRideItems tripDetailItem = recentRideList.get(position);
        if (tripDetailItem != null) {
            // A recycled row still shows the previous ride's text and picture, so both are blanked
            // before the new data loads; a null entry skips this and leaves the row as it was
            // recycled.
            holder.address.setText(null);
            holder.tripMapImage.setImageBitmap(null);
            holder.showData(tripDetailItem);
            holder.showImageData(tripDetailItem);
        }
    }

    @Override
    public int getItemCount() {
        return recentRideList.size();
    }

    /**
     * Inner, not static, so it uses the adapter's list, fragment and saved state without copies of
     * its own.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView address;
        private MapView mMapView;
        private GoogleMap mGoogleMap;
        private ImageView tripMapImage;

        public ViewHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.recentRideAddress);
            mMapView = (MapView) itemView.findViewById(R.id.tripMap);
            tripMapImage = (ImageView) itemView.findViewById(R.id.tripMapImage);

            // MapView needs onCreate before it can draw; a failure is only logged, and the static
            // picture path does not depend on it.
            try {
                mMapView.onCreate(savedInstanceState);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Timer staggered by adapter position; it does nothing on tick or finish
            new CountDownTimer(getAdapterPosition() * 500, 500) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                }
            }.start();
        }

        /**
         * Asks for the map asynchronously; once it is ready the holder keeps it, resumes the view,
         * initializes the maps library and draws the ride at the holder's current adapter
         * position. Any failure, including a position that no longer exists in the list, is only
         * logged.
         */
        private void setUpMap() {
            try {
                if (context != null) {
                    mMapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            mGoogleMap = googleMap;
                            mMapView.onResume();
                            MapsInitializer.initialize(context.getActivity());
                            if (recentRideList.size() > 0)
                                Log.d("++size++", "onMapReady: " + getAdapterPosition());
                            try {
                                RecentRideItems tripDetailItem = recentRideList.get(getAdapterPosition());
                                showMapData(tripDetailItem);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    Log.d("++MAP++", "setUpMap: NULL context");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void showData(RecentRideItems tripDetailItem) {
            try {
                address.setText(tripDetailItem.getToLocation());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The picture is built from coordinates, not the address: for an end point of 12.9, 77.6
         * the URL is the static_map_url string plus
         * ?center=12.9,77.6&zoom=15&scale=2&size=200x200&maptype=roadmap&markers=color:red%7C12.9,77.6,
         * where %7C is an encoded "|". A null or non-numeric coordinate throws before Picasso is
         * called, so the cleared image stays blank.
         */
        public void showImageData(RecentRideItems tripDetailItem) {
            try {
                URLEncoder.encode(String.valueOf(tripDetailItem.getToLocation()), "UTF-8");
                Double dropdownLatitude = Double.parseDouble(tripDetailItem.getEndLatitude());
                Double dropdownLongitude = Double.parseDouble(tripDetailItem.getEndLongitude());
                String imageURL = context.getString(R.string.static_map_url) + "?center=" + dropdownLatitude + "," + dropdownLongitude + "&zoom=15&scale=2&size=200x200&maptype=roadmap&markers=color:red%7C" + dropdownLatitude + "," + dropdownLongitude;

                // Picasso loads off the main thread and sets the view when done; a newer load into
                // the same recycled view replaces one still running.
                Picasso.with(context.getActivity()).load(imageURL).into(tripMapImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Works only after setUpMap has stored the GoogleMap; otherwise it logs and returns. The
         * marker and camera move are posted to the activity's UI thread, where GoogleMap calls
         * must run.
         */
        public void showMapData(RecentRideItems tripDetailItem) {
            if (mGoogleMap != null) {
                try {
                    Double dropUpLatitude = Double.parseDouble(tripDetailItem.getEndLatitude());
                    Double dropUpLongitude = Double.parseDouble(tripDetailItem.getEndLongitude());
                    final LatLng dropUpLatLng = new LatLng(dropUpLatitude, dropUpLongitude);

                    context.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MarkerOptions dropMarkerOptions = new MarkerOptions();
                            dropMarkerOptions.position(dropUpLatLng);
                            dropMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_recent_marker));
                            mGoogleMap.addMarker(dropMarkerOptions);

                            zoomPosition(dropUpLatLng);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("++LOGDATA++", "showMapData: NULL");
            }
        }

        /**
         * Bounds from a single point have no area, so the 20-pixel padding does not limit the zoom
         * and the 15.0 maximum zoom preference caps it. newLatLngBounds throws if the map has not
         * been laid out yet; that is caught and logged.
         */
        public void zoomPosition(LatLng dropLatLng) {
            try {
                if (dropLatLng != null && mGoogleMap != null) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(dropLatLng);

                    LatLngBounds bounds = builder.build();

                    int padding = 20;
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    mGoogleMap.setMaxZoomPreference(15.0f);
                    mGoogleMap.animateCamera(cu);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This is a blocking network call, so it must not run on the main thread. It returns the
         * left quarter and top half of the decoded image; for example, 400x400 gives 100x200, and
         * null when the download fails or the answer is no image.
         */
        public Bitmap getStaticMap(String src) {
            Bitmap myBitmap = null;
            try {
                Log.e("src", src);
                URL url = new URL(src);
                Log.d("++Bitmap++", url.toString());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                Log.d("++Bitmap++", "returned");
                if (myBitmap == null) return null;
                Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth() / 2, myBitmap.getHeight() / 2);
                return Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth() / 4, myBitmap.getHeight() / 2);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Exception", e.getMessage());
                return null;
            }
        }

        /**
         * Downloads one image in the background while a progress dialog shows, then puts the
         * result, null on any failure, into the holder's map image view.
         */
        public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

            private String url;

            public ImageLoadTask(String url, ImageView imageView) {
                this.url = url;
                // The given view replaces the holder's own tripMapImage field, and that field is
                // the view onPostExecute fills.
                ViewHolder.this.tripMapImage = imageView;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground starts.
                RequestQueueService.showProgressDialog(context.getActivity());
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    URL urlConnection = new URL(url);
                    Log.d("++LOGDATA++", "doInBackground:----> " + url);
                    HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();

                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // Runs on the UI thread after the download; the dialog is dismissed whether or not
                // a bitmap came back.
                RequestQueueService.cancelProgressDialog();
                tripMapImage.setImageBitmap(result);
            }
        }
    }
}
