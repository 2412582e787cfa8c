// Stand-in for Google Play services' maps: a marker that a map holds.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public float getRotation() {
        return options.rotation;
    }

    public void setRotation(float rotation) {
        options.rotation = rotation;
    }

    public void setAnchor(float u, float v) {
        options.anchor(u, v);
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
