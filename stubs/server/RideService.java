// Part of the backend stand-in (see BackendServer): the fleet, fares, promo codes and rides, the
// driver-side calls that a driver app would make, and the map answers (Directions XML, static map).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

class RideService {
    static final double SPEED_KMPH = 25;
    static final double NEARBY_KM = 10;

    final JSONObject city;
    final JSONArray fares, drivers, promos;
    final Map<String, JSONObject> rides = new LinkedHashMap<>();
    int nextRideId = 100;

    final BackendServer server;

    RideService(BackendServer server) throws Exception {
        this.server = server;
        JSONObject fleet = new JSONObject(BackendServer.read(RideService.class.getResourceAsStream("fleet.json")));
        city = fleet.getJSONObject("city");
        fares = fleet.getJSONArray("fares");
        drivers = fleet.getJSONArray("drivers");
        promos = fleet.getJSONArray("promos");
        JSONArray seed = new JSONArray(BackendServer.read(RideService.class.getResourceAsStream("rides.json")));
        for (int i = 0; i < seed.length(); i++) {
            rides.put(seed.getJSONObject(i).getString("rideId"), seed.getJSONObject(i));
        }
        Map<String, BackendServer.Endpoint> e = server.endpoints;
        e.put("/GetCarDetails", (b, q) -> carDetails(b));
        e.put("/GenerateTxnId", (b, q) -> generateTxnId(b));
        e.put("/tripDetails", (b, q) -> tripDetails(b));
        e.put("/maps/api/directions/xml", (b, q) -> directions(q));
        e.put("/maps/api/staticmap", (b, q) -> picture(new Color(0xE5E3DF), Color.RED));
        for (int i = 0; i < drivers.length(); i++) {
            // Each driver's photo: a plain portrait in a colour of its own.
            Color color = Color.getHSBColor(i / (float) drivers.length(), 0.6f, 0.8f);
            e.put("/driverPhoto/" + drivers.getJSONObject(i).getString("driverId") + ".png", (b, q) -> picture(Color.WHITE, color));
        }
        e.put("/cancelRequest", (b, q) -> cancel(b));
        e.put("/ChangeDestination", (b, q) -> changeDestination(b));
        e.put("/getUserLastState", (b, q) -> lastState(b));
        e.put("/GetDriverPosition", (b, q) -> driverPositionOf(b));
        e.put("/getTimeAndDistance", (b, q) -> timeAndDistance(q));
        e.put("/directDiscount", (b, q) -> directDiscount(b));
        e.put("/ShareRide", (b, q) -> share(b));
        e.put("/givePayment", (b, q) -> payment(b));
        e.put("/giveFeedBack", (b, q) -> feedback(b));
        e.put("/validatePromocode", (b, q) -> validatePromocode(q));
        e.put("/paytm/generateChecksum.php", (b, q) -> BackendServer.checksum(b));
        // Paytm's transaction status (a billing service): every order answers unpaid.
        e.put("/paytm/TXNSTATUS", (b, q) -> new JSONObject(q.get("JsonData")).put("STATUS", "TXN_FAILURE"));
        e.put("/rideDetailsLazyLoad", (b, q) -> history(q));
        e.put("/getShareDetails", (b, q) -> sharedWith(q));
        e.put("/getLocationByRideId", (b, q) -> positionsOf(q));
        e.put("/driver/rides", (b, q) -> new JSONObject().put("rides", new JSONArray(rides.values())));
        e.put("/driver/accept", (b, q) -> driverAccept(b));
        e.put("/driver/position", (b, q) -> driverPosition(b));
        e.put("/driver/start", (b, q) -> driverMove(b, "ACCEPTED", "STARTED"));
        e.put("/driver/end", (b, q) -> driverMove(b, "STARTED", "ENDED"));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    JSONObject fareOf(String carType) throws Exception {
        for (int i = 0; i < fares.length(); i++) {
            if (fares.getJSONObject(i).getString("cartype").equalsIgnoreCase(carType)) {
                return fares.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("Unknown car type " + carType + ".");
    }

    /** The fare of a trip: base, per km and per minute of the car type. */
    double fare(String carType, double km, double minutes) throws Exception {
        JSONObject f = fareOf(carType);
        return f.getDouble("base") + f.getDouble("perKm") * km + f.getDouble("perMin") * minutes;
    }

    JSONObject promo(String code) throws Exception {
        for (int i = 0; i < promos.length(); i++) {
            if (promos.getJSONObject(i).getString("code").equalsIgnoreCase(code.trim())) {
                return promos.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("Invalid coupon code.");
    }

    static double discount(JSONObject promo, double fare) throws Exception {
        return Math.min(fare * promo.getDouble("percent") / 100, promo.getDouble("maxDiscount"));
    }

    boolean busy(String driverId) {
        for (JSONObject ride : rides.values()) {
            String status = ride.optString("status");
            if (driverId.equals(ride.optString("driverId")) && (status.equals("ACCEPTED") || status.equals("STARTED"))) {
                return true;
            }
        }
        return false;
    }

    /** The nearest free driver of the type within reach of the point, or null. */
    JSONObject nearestDriver(String carType, double lat, double lng) throws Exception {
        JSONObject best = null;
        double bestKm = NEARBY_KM;
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject d = drivers.getJSONObject(i);
            double away = km(lat, lng, d.getDouble("lat"), d.getDouble("lng"));
            if (d.getString("driverCarType").equalsIgnoreCase(carType) && away <= bestKm && !busy(d.getString("driverId"))) {
                best = d;
                bestKm = away;
            }
        }
        return best;
    }

    JSONObject driver(String driverId) throws Exception {
        for (int i = 0; i < drivers.length(); i++) {
            if (drivers.getJSONObject(i).getString("driverId").equals(driverId)) {
                return drivers.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("No such driver.");
    }

    JSONObject ride(String rideId) throws Exception {
        JSONObject ride = rides.get(rideId);
        if (ride == null) {
            throw new IllegalArgumentException("No such ride.");
        }
        return ride;
    }

    /** Per car type, fares from the trip's distance and availability from the nearest driver. */
    Object carDetails(JSONObject b) throws Exception {
        double lat = b.getDouble("startLatitude"), lng = b.getDouble("startLongitude");
        double meters = b.optDouble("travelDistance", -1);
        double tripKm = meters > 0 ? meters / 1000 : km(lat, lng, b.getDouble("endLatitude"), b.getDouble("endLongitude")) * 1.3;
        double minutes = b.optDouble("eta", -1) > 0 ? b.getDouble("eta") : tripKm / SPEED_KMPH * 60;
        JSONObject promo = b.has("promocode") ? promo(b.getString("promocode")) : null;
        JSONArray cars = new JSONArray();
        boolean anyAvailable = false;
        for (int i = 0; i < fares.length(); i++) {
            String type = fares.getJSONObject(i).getString("cartype");
            double probable = fare(type, tripKm, minutes);
            JSONObject driver = nearestDriver(type, lat, lng);
            int eta = driver == null ? 0 : (int) Math.max(1, Math.ceil(km(lat, lng, driver.getDouble("lat"), driver.getDouble("lng")) / SPEED_KMPH * 60));
            anyAvailable |= driver != null;
            cars.put(new JSONObject().put("cartype", type).put("probablefare", money(probable))
                    .put("minfare", money(probable * 0.9)).put("maxfare", money(probable * 1.1))
                    .put("collectableFare", money(probable - (promo == null ? 0 : discount(promo, probable))))
                    .put("isAvailable", String.valueOf(driver != null)).put("minEta", String.valueOf(eta)).put("maxEta", String.valueOf(eta + 5)));
        }
        JSONObject response = new JSONObject().put("cars", cars).put("isAirport", "false").put("isCarAvailable", String.valueOf(anyAvailable))
                .put("cityName", city.getString("name")).put("cityCustCare", city.getString("custCare"));
        if (promo != null) {
            response.put("couponId", promo.getString("couponId")).put("message", "Coupon " + promo.getString("code").toUpperCase() + " applied: "
                    + promo.getInt("percent") + "% off, up to ₹" + promo.getInt("maxDiscount") + ".");
        }
        return BackendServer.ok(response);
    }

    /** Stores a ride request; a driver-side call accepts it. */
    Object generateTxnId(JSONObject b) throws Exception {
        String userId = BackendServer.need(b, "userId");
        for (JSONObject ride : rides.values()) {
            String status = ride.getString("status");
            if (ride.getString("userId").equals(userId) && (status.equals("REQUESTED") || status.equals("ACCEPTED") || status.equals("STARTED"))) {
                return BackendServer.error("You already have a ride in progress.");
            }
        }
        fareOf(BackendServer.need(b, "carType"));
        String rideId = "R" + nextRideId++;
        JSONObject ride = new JSONObject(b.toString()).put("rideId", rideId).put("status", "REQUESTED").put("requestedAt", System.currentTimeMillis());
        ride.remove("type");
        if ("NOTFOUND".equals(ride.optString("couponId"))) {
            ride.remove("couponId");
        }
        rides.put(rideId, ride);
        return BackendServer.ok(new JSONObject().put("rideId", rideId));
    }

    List<JSONObject> ridesOf(String userId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject ride : rides.values()) {
            if (ride.getString("userId").equals(userId)) {
                list.add(0, ride);
            }
        }
        return list;
    }

    /** The user's ended rides, newest first. */
    Object tripDetails(JSONObject b) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject ride : ridesOf(BackendServer.need(b, "userId"))) {
            if (ride.getString("status").equals("ENDED")) {
                list.put(new JSONObject().put("toLocation", ride.getString("toLocation"))
                        .put("endLatitude", String.valueOf(ride.getDouble("endLatitude"))).put("endLongitude", String.valueOf(ride.getDouble("endLongitude"))));
            }
        }
        return BackendServer.ok(list);
    }

    /** A Directions answer along the straight line, in ten steps, at the city's speed. */
    Object directions(Map<String, String> q) throws Exception {
        String[] from = q.get("origin").split(","), to = q.get("destination").split(",");
        double lat1 = Double.parseDouble(from[0]), lng1 = Double.parseDouble(from[1]);
        double lat2 = Double.parseDouble(to[0]), lng2 = Double.parseDouble(to[1]);
        double meters = km(lat1, lng1, lat2, lng2) * 1000;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route><leg>");
        int steps = 10;
        for (int i = 0; i < steps; i++) {
            xml.append("<step>").append(location("start_location", lat1 + (lat2 - lat1) * i / steps, lng1 + (lng2 - lng1) * i / steps))
                    .append(location("end_location", lat1 + (lat2 - lat1) * (i + 1) / steps, lng1 + (lng2 - lng1) * (i + 1) / steps))
                    .append(measure(meters / steps)).append("</step>");
        }
        return xml.append(measure(meters)).append("</leg></route></DirectionsResponse>").toString();
    }

    static String location(String tag, double lat, double lng) {
        return String.format(Locale.US, "<%s><lat>%.6f</lat><lng>%.6f</lng></%s>", tag, lat, lng, tag);
    }

    static String measure(double meters) {
        long seconds = Math.round(meters / 1000 / SPEED_KMPH * 3600);
        return String.format(Locale.US, "<duration><value>%d</value><text>%d mins</text></duration><distance><value>%d</value><text>%.1f km</text></distance>",
                seconds, Math.round(seconds / 60.0), Math.round(meters), meters / 1000);
    }

    /** A plain picture: a square with a dot in the middle (a map tile, or a driver's photo). */
    static Object picture(Color background, Color dot) throws Exception {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, 100, 100);
        g.setColor(dot);
        g.fillOval(30, 30, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Driver side: the driver (the nearest free one of the ride's type, unless named) takes a requested ride. */
    Object driverAccept(JSONObject b) throws Exception {
        JSONObject ride = ride(BackendServer.need(b, "rideId"));
        expire(ride);
        if (!ride.getString("status").equals("REQUESTED")) {
            return BackendServer.error("The ride is " + ride.getString("status") + ".");
        }
        JSONObject driver = b.has("driverId") ? driver(b.getString("driverId"))
                : nearestDriver(ride.getString("carType"), ride.getDouble("startLatitude"), ride.getDouble("startLongitude"));
        if (driver == null || busy(driver.getString("driverId"))) {
            return BackendServer.error("No free driver of this type nearby.");
        }
        ride.put("driverId", driver.getString("driverId")).put("status", "ACCEPTED").put("acceptedAt", System.currentTimeMillis())
                .put("positions", new JSONArray().put(new JSONObject().put("lat", driver.getDouble("lat")).put("lng", driver.getDouble("lng"))));
        return BackendServer.ok(ride);
    }

    /** Driver side: the driver's position; it moves the driver in the fleet too. */
    Object driverPosition(JSONObject b) throws Exception {
        JSONObject ride = ride(BackendServer.need(b, "rideId"));
        double lat = b.getDouble("lat"), lng = b.getDouble("lng");
        if (!ride.has("positions")) {
            return BackendServer.error("No driver has taken this ride.");
        }
        ride.getJSONArray("positions").put(new JSONObject().put("lat", lat).put("lng", lng).put("time", System.currentTimeMillis()));
        driver(ride.getString("driverId")).put("lat", lat).put("lng", lng);
        return BackendServer.ok("ok");
    }

    /** Driver side: start or end a ride; the end computes the actual distance, duration and fare. */
    Object driverMove(JSONObject b, String from, String to) throws Exception {
        JSONObject ride = ride(BackendServer.need(b, "rideId"));
        if (!ride.getString("status").equals(from)) {
            return BackendServer.error("The ride is " + ride.getString("status") + ".");
        }
        long now = System.currentTimeMillis();
        ride.put("status", to).put(to.equals("STARTED") ? "startedAt" : "endedAt", now);
        if (to.equals("ENDED")) {
            JSONArray positions = ride.getJSONArray("positions");
            double meters = 0;
            for (int i = 1; i < positions.length(); i++) {
                JSONObject p = positions.getJSONObject(i - 1), n = positions.getJSONObject(i);
                if (n.optLong("time") >= ride.getLong("startedAt")) {
                    meters += km(p.getDouble("lat"), p.getDouble("lng"), n.getDouble("lat"), n.getDouble("lng")) * 1000;
                }
            }
            long duration = now - ride.getLong("startedAt");
            double actual = fare(ride.getString("carType"), meters / 1000, duration / 60000.0);
            if (ride.has("couponId")) {
                for (int i = 0; i < promos.length(); i++) {
                    if (promos.getJSONObject(i).getString("couponId").equals(ride.getString("couponId"))) {
                        actual -= discount(promos.getJSONObject(i), actual);
                    }
                }
            }
            ride.put("actualDistance", String.valueOf(Math.round(meters))).put("actualTripDuration", String.valueOf(duration))
                    .put("actualFare", money(actual)).put("paymentStatus", "PENDING");
        }
        return BackendServer.ok(ride);
    }

    /** The ride as the app's screens read it: keys named as the app's User, and the trip's ends. */
    JSONObject state(JSONObject ride) throws Exception {
        JSONObject s = new JSONObject().put("rideId", ride.getString("rideId")).put("userId", ride.getString("userId"))
                .put("status", ride.getString("status")).put("canceledBy", ride.optString("canceledBy"))
                .put("fromLatitude", ride.getDouble("startLatitude")).put("fromLongitude", ride.getDouble("startLongitude"))
                .put("toLatitiude", ride.getDouble("endLatitude")).put("toLongitude", ride.getDouble("endLongitude"))
                .put("startLatitude", ride.getDouble("startLatitude")).put("startLongitude", ride.getDouble("startLongitude"))
                .put("endLatitude", ride.getDouble("endLatitude")).put("endLongitude", ride.getDouble("endLongitude"))
                .put("fromLocationStr", ride.getString("fromLocation")).put("toLocationStr", ride.getString("toLocation"))
                .put("probableFare", ride.optString("probableFare")).put("collectableFare", ride.optString("collectableFare"))
                .put("paymentStatus", ride.optString("paymentStatus", "PENDING")).put("feedbackGiven", ride.has("rating"));
        if (ride.has("couponId")) {
            s.put("oldFare", ride.optString("probableFare"));
        }
        for (String key : new String[]{"actualFare", "actualDistance", "actualTripDuration"}) {
            if (ride.has(key)) {
                s.put(key, ride.getString(key));
            }
        }
        if (ride.has("actualDistance")) {
            s.put("rideDistance", ride.getString("actualDistance"));
        }
        if (ride.has("driverId")) {
            JSONObject d = driver(ride.getString("driverId"));
            for (String key : new String[]{"driverId", "driverName", "driverPhoneNo", "driverCarType", "driverCarRegNo", "driverRating"}) {
                s.put(key, d.getString(key));
            }
            s.put("driverLatitude", d.getDouble("lat")).put("driverLongitude", d.getDouble("lng")).put("driverImage", "driverPhoto/" + d.getString("driverId") + ".png");
        }
        return s;
    }

    /** The state of the user's newest ride; {} when there is none. */
    Object lastState(JSONObject b) throws Exception {
        List<JSONObject> list = ridesOf(BackendServer.need(b, "userId"));
        if (list.isEmpty()) {
            return BackendServer.ok(new JSONObject());
        }
        expire(list.get(0));
        return BackendServer.ok(state(list.get(0)));
    }

    /** The last position that the ride's driver reported; {} before a driver takes it. */
    Object driverPositionOf(JSONObject b) throws Exception {
        JSONObject ride = ride(BackendServer.need(b, "rideId"));
        JSONArray positions = ride.optJSONArray("positions");
        if (positions == null) {
            return BackendServer.ok(new JSONObject());
        }
        JSONObject last = positions.getJSONObject(positions.length() - 1);
        return BackendServer.ok(new JSONObject().put("lat", last.getDouble("lat")).put("lon", last.getDouble("lng")));
    }

    /** The way between two points: distance in metres, duration in minutes, and its points. */
    Object timeAndDistance(Map<String, String> q) throws Exception {
        double lat1 = Double.parseDouble(q.get("startLatitude")), lng1 = Double.parseDouble(q.get("startLongitude"));
        double lat2 = Double.parseDouble(q.get("endLatitude")), lng2 = Double.parseDouble(q.get("endLongitude"));
        double meters = km(lat1, lng1, lat2, lng2) * 1000;
        JSONArray points = new JSONArray();
        for (int i = 0; i <= 10; i++) {
            points.put(new JSONObject().put("lat", lat1 + (lat2 - lat1) * i / 10).put("lng", lng1 + (lng2 - lng1) * i / 10));
        }
        return BackendServer.ok(new JSONObject().put("distance", String.valueOf(Math.round(meters)))
                .put("duration", String.valueOf(Math.max(1, Math.round(meters / 1000 / SPEED_KMPH * 60)))).put("location", points));
    }

    /** A promo code applied to a ride's fare. */
    Object directDiscount(JSONObject b) throws Exception {
        JSONObject ride = ride(BackendServer.need(b, "rideId"));
        if (ride.has("couponId")) {
            return BackendServer.error("A coupon is already applied to this ride.");
        }
        JSONObject promo = promo(BackendServer.need(b, "promocode"));
        double fare = Double.parseDouble(ride.getString("probableFare"));
        ride.put("couponId", promo.getString("couponId")).put("collectableFare", money(fare - discount(promo, fare)));
        return BackendServer.ok(new JSONObject().put("couponId", promo.getString("couponId")).put("fare", ride.getString("collectableFare"))
                .put("message", "Coupon " + promo.getString("code") + " applied to your ride."));
    }

    /** A ride shared with a phone number; the shared-rides screen lists it for that number. */
    Object share(JSONObject b) throws Exception {
        JSONObject ride = ride(BackendServer.need(b, "rideId"));
        JSONArray shares = ride.optJSONArray("shares");
        if (shares == null) {
            ride.put("shares", shares = new JSONArray());
        }
        shares.put(new JSONObject().put("phone", BackendServer.need(b, "phone")).put("name", b.optString("name")).put("time", System.currentTimeMillis()));
        return BackendServer.ok("ok");
    }

    /** The payment of an ended ride. */
    Object payment(JSONObject b) throws Exception {
        JSONObject ride = ride(BackendServer.need(b, "rideId"));
        if (!ride.getString("status").equals("ENDED")) {
            return BackendServer.error("The ride has not ended.");
        }
        String status = b.optString("paymentStatus", "FAILED");
        ride.put("paymentStatus", status).put("paymentMode", b.optString("paymentType")).put("txnId", b.optString("txnId"));
        return BackendServer.ok(new JSONObject().put("paymentStatus", status));
    }

    /** The rating and comment of an ended ride. */
    Object feedback(JSONObject b) throws Exception {
        JSONObject ride = ride(BackendServer.need(b, "rideId"));
        if (!ride.getString("status").equals("ENDED")) {
            return BackendServer.error("The ride has not ended.");
        }
        ride.put("rating", b.optDouble("ratings", 0)).put("comment", b.optString("comment"));
        return BackendServer.ok("ok");
    }

    /** A promo code checked against an amount. */
    Object validatePromocode(Map<String, String> q) throws Exception {
        JSONObject promo = promo(q.getOrDefault("promocode", ""));
        double amount = Double.parseDouble(q.getOrDefault("amount", "0"));
        return BackendServer.ok(new JSONObject().put("message", "Coupon " + promo.getString("code") + " saves ₹" + money(discount(promo, amount)) + "."));
    }

    /** A page of the user's rides, newest first, after lastId; past the last ride, a 404. */
    Object history(Map<String, String> q) throws Exception {
        List<JSONObject> list = ridesOf(q.get("id"));
        int from = 0;
        if (q.containsKey("lastId")) {
            while (from < list.size() && !list.get(from).getString("rideId").equals(q.get("lastId"))) {
                from++;
            }
            from++;
            if (from >= list.size()) {
                return BackendServer.error("No more rides.").put("httpStatus", 404);
            }
        }
        if (list.isEmpty()) {
            return BackendServer.ok(new JSONObject());
        }
        JSONArray details = new JSONArray();
        int to = Math.min(list.size(), from + Integer.parseInt(q.getOrDefault("limit", "15")));
        for (JSONObject ride : list.subList(from, to)) {
            String status = ride.getString("status"), paid = ride.optString("paymentStatus");
            String state = status.equals("ENDED") ? (paid.equals("SUCCESS") ? "PAYMENT" : "END_JOURNEY")
                    : status.equals("CANCELLED") ? ("DRIVER".equals(ride.optString("canceledBy")) ? "DRIVER_CANCELLED" : "PASSENGER_CANCELLED") : status;
            JSONObject item = new JSONObject().put("state", state).put("fromLocation", ride.getString("fromLocation")).put("toLocation", ride.getString("toLocation"))
                    .put("carType", ride.optString("carType")).put("requestedTime", String.valueOf(ride.getLong("requestedAt")))
                    .put("amount", ride.optString("actualFare", ride.optString("probableFare"))).put("paymentType", ride.optString("paymentMode", "NOPAYMENTMODE"));
            if (ride.has("driverId")) {
                item.put("driverName", driver(ride.getString("driverId")).getString("driverName"));
            }
            if (status.equals("ENDED")) {
                // The fare holds 5% tax; online payments carry no extra charge.
                double total = Double.parseDouble(ride.getString("actualFare")), base = total / 1.05;
                item.put("startTime", String.valueOf(ride.getLong("startedAt"))).put("endTime", String.valueOf(ride.getLong("endedAt")))
                        .put("baseFare", money(base)).put("tax", money(total - base)).put("onlineMarkUp", "0")
                        .put("collectedFare", paid.equals("SUCCESS") ? ride.getString("actualFare") : "0");
            }
            details.put(item);
        }
        return BackendServer.ok(new JSONObject().put("details", details).put("lastId", list.get(to - 1).getString("rideId")));
    }

    /** The rides shared with this phone (its last ten digits). */
    Object sharedWith(Map<String, String> q) throws Exception {
        String phone = q.getOrDefault("phone", "");
        String tail = phone.length() > 10 ? phone.substring(phone.length() - 10) : phone;
        JSONArray list = new JSONArray();
        for (JSONObject ride : rides.values()) {
            JSONArray shares = ride.optJSONArray("shares");
            for (int i = 0; shares != null && i < shares.length(); i++) {
                JSONObject share = shares.getJSONObject(i);
                if (!tail.isEmpty() && share.getString("phone").endsWith(tail)) {
                    JSONObject owner = null;
                    for (JSONObject p : server.passengers.values()) {
                        if (String.valueOf(p.getInt("id")).equals(ride.getString("userId"))) {
                            owner = p;
                        }
                    }
                    list.put(new JSONObject().put("rideId", ride.getString("rideId")).put("passengerName", share.optString("name"))
                            .put("passengerPhone", owner == null ? "" : owner.getString("phone")).put("timestamp", String.valueOf(share.getLong("time")))
                            .put("fromLocation", ride.getString("fromLocation")).put("toLocation", ride.getString("toLocation"))
                            .put("fromLat", String.valueOf(ride.getDouble("startLatitude"))).put("fromLon", String.valueOf(ride.getDouble("startLongitude")))
                            .put("toLat", String.valueOf(ride.getDouble("endLatitude"))).put("toLon", String.valueOf(ride.getDouble("endLongitude")))
                            .put("driverCarNo", ride.has("driverId") ? driver(ride.getString("driverId")).getString("driverCarRegNo") : "")
                            .put("rideDistance", ride.optString("actualDistance", ride.optString("travelDistance", "0"))));
                }
            }
        }
        return BackendServer.ok(list);
    }

    /** The positions that the ride's driver reported. */
    Object positionsOf(Map<String, String> q) throws Exception {
        JSONArray positions = ride(q.getOrDefault("rideId", "")).optJSONArray("positions"), list = new JSONArray();
        for (int i = 0; positions != null && i < positions.length(); i++) {
            list.put(new JSONObject().put("lat", positions.getJSONObject(i).getDouble("lat")).put("lon", positions.getJSONObject(i).getDouble("lng")));
        }
        return BackendServer.ok(list);
    }

    /** The passenger cancels a ride that has not started. */
    Object cancel(JSONObject b) throws Exception {
        JSONObject ride = ride(BackendServer.need(b, "rideId"));
        String status = ride.getString("status");
        if (!status.equals("REQUESTED") && !status.equals("ACCEPTED")) {
            return BackendServer.error("The ride is " + status + ".");
        }
        ride.put("status", "CANCELLED").put("canceledBy", b.optString("canceledBy", "PASSENGER")).put("cancelledAt", System.currentTimeMillis());
        return BackendServer.ok("ok");
    }

    /** A new destination for a ride under way; the answer is the ride's state. */
    Object changeDestination(JSONObject b) throws Exception {
        JSONObject ride = ride(BackendServer.need(b, "rideId"));
        String status = ride.getString("status");
        if (!status.equals("ACCEPTED") && !status.equals("STARTED")) {
            return BackendServer.error("The ride is " + status + ".");
        }
        ride.put("toLocation", BackendServer.need(b, "toLocation")).put("endLatitude", b.getDouble("endLatitude")).put("endLongitude", b.getDouble("endLongitude"));
        return BackendServer.ok(state(ride));
    }

    /** A ride that no driver took in time (seconds, setting backend.autoCancelSeconds) is cancelled. */
    void expire(JSONObject ride) throws Exception {
        long limit = Long.getLong("backend.autoCancelSeconds", 120) * 1000;
        if (ride.getString("status").equals("REQUESTED") && System.currentTimeMillis() - ride.getLong("requestedAt") >= limit) {
            ride.put("status", "CANCELLED").put("canceledBy", "AUTO");
        }
    }
}
