package com.minotec.logisticsclient.Utils;

import com.google.android.gms.maps.model.LatLng;
import com.minotec.logisticsclient.Activity.HomeActivity;
import com.minotec.logisticsclient.R;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Asks the Directions service (XML answer, base URL in R.string.directions_url) for the way between
 * two points, and reads its duration, distance and points. Blocking: call it off the main thread.
 */
public class GMapV2GetRouteDirection {

    /** The answer's document, or null when the service can't be read. */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        try {
            String url = HomeActivity.homeActivity.getString(R.string.directions_url) + "?origin=" + start.latitude + "," + start.longitude
                    + "&destination=" + end.latitude + "," + end.longitude + "&sensor=false&units=metric&mode=" + mode;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The value of the leg's (the last) element of this name, or -1. */
    private int legValue(Document doc, String tag) {
        if (doc == null) {
            return -1;
        }
        NodeList nodes = doc.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return -1;
        }
        NodeList values = ((Element) nodes.item(nodes.getLength() - 1)).getElementsByTagName("value");
        return values.getLength() == 0 ? -1 : Integer.parseInt(values.item(0).getTextContent().trim());
    }

    /** The trip's duration in seconds, or -1. */
    public int getDurationValue(Document doc) {
        return legValue(doc, "duration");
    }

    /** The trip's distance in metres, or -1. */
    public int getDistanceValue(Document doc) {
        return legValue(doc, "distance");
    }

    /** The trip's distance: "distanceVal" in metres and "distanceText"; empty when unknown. */
    public JSONObject getDistance(Document doc) {
        JSONObject distance = new JSONObject();
        try {
            NodeList nodes = doc == null ? null : doc.getElementsByTagName("distance");
            if (nodes != null && nodes.getLength() > 0) {
                Element leg = (Element) nodes.item(nodes.getLength() - 1);
                distance.put("distanceVal", leg.getElementsByTagName("value").item(0).getTextContent().trim());
                distance.put("distanceText", leg.getElementsByTagName("text").item(0).getTextContent().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distance;
    }

    /** The way's points: each step's start, then the last step's end. */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        if (doc == null) {
            return points;
        }
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            points.add(point((Element) step.getElementsByTagName("start_location").item(0)));
            if (i == steps.getLength() - 1) {
                points.add(point((Element) step.getElementsByTagName("end_location").item(0)));
            }
        }
        return points;
    }

    private static LatLng point(Element location) {
        return new LatLng(Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent().trim()),
                Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent().trim()));
    }
}
