/*
 * Unit tests for a Places client library, covering its argument maps, its JSON parsers and its
 * proxied connections. The argument-map helpers must pass the annotation validator for their own
 * service, and a missing required argument must raise INVALID_PARAMETER. The three JSON parsers
 * must read sample answers and reject bad ones with INVALID_JSON_OBJECT. ConnectionFactory must
 * send proxy credentials. Only the proxy test opens a socket: a local HttpServer on a free port,
 * which it stops in a finally block.
 */
package com.googlecode.ixlaza.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.googlecode.ixlaza.client.argument.ArgumentMap;
import com.googlecode.ixlaza.client.argument.helper.ArgumentMapHelper;
import com.googlecode.ixlaza.client.argument.validator.ArgumentMapValidator;
import com.googlecode.ixlaza.client.connection.ConnectionFactory;
import com.googlecode.ixlaza.client.connection.proxy.ProxyConfiguration;
import com.googlecode.ixlaza.client.connection.proxy.ProxyCredentials;
import com.googlecode.ixlaza.client.entity.Place;
import com.googlecode.ixlaza.client.entity.PlaceDetails;
import com.googlecode.ixlaza.client.entity.PlacePrediction;
import com.googlecode.ixlaza.client.exception.ErrorCode;
import com.googlecode.ixlaza.client.exception.ErrorCodeException;
import com.googlecode.ixlaza.client.parser.JSONParser;
import com.googlecode.ixlaza.client.parser.impl.PlaceDetailsParser;
import com.googlecode.ixlaza.client.parser.impl.PlaceListParser;
import com.googlecode.ixlaza.client.parser.impl.PlacePredictionParser;
import com.googlecode.ixlaza.client.service.ServiceName;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PlacesClientTest {

    /**
     * One place record with the fields the three parsers read, reused in a results list, in a
     * details result and in the phone-number assertion.
     */
    private static final String PLACE = "{\"name\":\"Cafe\",\"place_id\":\"p9\",\"vicinity\":\"MG Road\","
            + "\"geometry\":{\"location\":{\"lat\":12.97,\"lng\":77.6}},\"types\":[\"cafe\"],\"formatted_phone_number\":\"080 1234\"}";

    @Test
    public void eachHelperValidatesForItsOwnService() throws Exception {
        // processAnnotations throws when a map breaks the service's rules, so this test passes
        // only if none of these calls throws.
        ArgumentMapValidator.processAnnotations(ArgumentMapHelper.prepareArgumentMapForPlaceNerbySearch("k", 12.9, 77.6, 500, false), ServiceName.PLACE_NEARBY_SEARCH_REQUEST);
        ArgumentMapValidator.processAnnotations(ArgumentMapHelper.prepareArgumentMapForTextSearch("k", "cafe", false), ServiceName.PLACE_TEXT_SEARCH_REQUEST);
        ArgumentMapValidator.processAnnotations(ArgumentMapHelper.prepareArgumentMapForPlaceRadarSearch("k", "cafe", 12.9, 77.6, 500, false), ServiceName.PLACE_RADAR_SEARCH_REQUEST);
        ArgumentMapValidator.processAnnotations(ArgumentMapHelper.prepareArgumentMapForPlaceDetails("k", "ref", false), ServiceName.PLACE_DETAILS_REQUEST);
        // One autocomplete map is checked against both autocomplete services, so both must accept
        // the same arguments.
        ArgumentMap autocomplete = ArgumentMapHelper.prepareArgumentMapForPlaceAutocomplete("k", "MG", false);
        ArgumentMapValidator.processAnnotations(autocomplete, ServiceName.PLACE_AUTOCOMPLETE_REQUEST);
        ArgumentMapValidator.processAnnotations(autocomplete, ServiceName.PLACE_QUERY_AUTOCOMPLETE_REQUEST);
    }

    @Test
    public void aMissingRequiredArgumentIsAnInvalidParameter() {
        try {
            // A null input text is the missing argument here; fail() runs only if validation lets
            // it through.
            ArgumentMapValidator.processAnnotations(ArgumentMapHelper.prepareArgumentMapForPlaceAutocomplete("k", null, false), ServiceName.PLACE_AUTOCOMPLETE_REQUEST);
            fail();
        } catch (ErrorCodeException e) {
            assertEquals(ErrorCode.INVALID_PARAMETER, e.getErrorCode());
        }
    }

    @Test
    public void parsersReadGoodAnswers() throws Exception {
        List<Place> places = new PlaceListParser().parse(new JSONObject("{\"results\":[" + PLACE + "]}"));
        assertEquals("Cafe", places.get(0).name);
        assertEquals(77.6, places.get(0).longitude, 0);
        PlaceDetails details = new PlaceDetailsParser().parse(new JSONObject("{\"result\":" + PLACE + "}"));
        assertEquals("080 1234", details.formattedPhoneNumber);
        List<PlacePrediction> predictions = new PlacePredictionParser().parse(new JSONObject("{\"predictions\":[{\"description\":\"MG Road\",\"place_id\":\"p1\"}]}"));
        assertEquals("p1", predictions.get(0).placeId);
    }

    /**
     * Passes only when parse throws ErrorCodeException with INVALID_JSON_OBJECT; the JSON that
     * parsed without error becomes the failure message.
     */
    private static void assertInvalid(JSONParser parser, String json) throws Exception {
        try {
            parser.parse(new JSONObject(json));
            fail(json);
        } catch (ErrorCodeException e) {
            assertEquals(ErrorCode.INVALID_JSON_OBJECT, e.getErrorCode());
        }
    }

    @Test
    public void parsersRejectAMissingKeyOrABadElement() throws Exception {
        // Each parser gets one reply without its top-level key and one with a malformed entry: a
        // string in place of a place, a result without geometry, or a prediction without a
        // description.
        assertInvalid(new PlaceListParser(), "{\"status\":\"OK\"}");
        assertInvalid(new PlaceListParser(), "{\"results\":[\"text\"]}");
        assertInvalid(new PlaceDetailsParser(), "{\"status\":\"OK\"}");
        assertInvalid(new PlaceDetailsParser(), "{\"result\":{\"name\":\"no geometry\"}}");
        assertInvalid(new PlacePredictionParser(), "{\"status\":\"OK\"}");
        assertInvalid(new PlacePredictionParser(), "{\"predictions\":[{\"place_id\":\"p1\"}]}");
    }

    /** A local server stands as the proxy and records the header that reaches it. */
    @Test
    public void proxiedConnectionsCarryBasicCredentials() throws Exception {
        final String[] seen = new String[1];
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            seen[0] = String.valueOf(exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
            // A 204 with length -1 sends no body, so the response code is all the client has to
            // check.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        proxy.start();
        try {
            URL url = new URL("http://places.test/autocomplete");
            // With no proxy configuration, the connection gets no Proxy-Connection request
            // property.
            assertNull(ConnectionFactory.getURLConnection(url, null).getRequestProperty("Proxy-Connection"));
            String port = String.valueOf(proxy.getAddress().getPort());
            HttpURLConnection proxied = (HttpURLConnection) ConnectionFactory.getURLConnection(url, new ProxyConfiguration("127.0.0.1", port, new ProxyCredentials("u", "p")));
            // Reading the response code forces the request out, and that is when the handler
            // records the header.
            assertEquals(204, proxied.getResponseCode());
            assertEquals("Basic dTpw", seen[0]);
            // Checks that the proxy settings do not leak into the JVM-wide http.proxyHost
            // property.
            assertNull(System.getProperty("http.proxyHost"));
        } finally {
            proxy.stop(0);
        }
    }
}
