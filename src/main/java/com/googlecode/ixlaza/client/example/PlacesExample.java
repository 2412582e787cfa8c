package com.googlecode.ixlaza.client.example;

import com.googlecode.ixlaza.client.argument.ArgumentMap;
import com.googlecode.ixlaza.client.argument.helper.ArgumentMapHelper;
import com.googlecode.ixlaza.client.argument.validator.ArgumentMapValidator;
import com.googlecode.ixlaza.client.connection.ConnectionFactory;
import com.googlecode.ixlaza.client.entity.PlacePrediction;
import com.googlecode.ixlaza.client.parser.impl.PlacePredictionParser;
import com.googlecode.ixlaza.client.service.ServiceName;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The library's example: an autocomplete argument map, validated for its service; a small
 * predictions answer served on this machine, fetched through ConnectionFactory and parsed.
 */
public class PlacesExample {

	static final String ANSWER = "{\"status\":\"OK\",\"predictions\":["
			+ "{\"description\":\"MG Road, Bengaluru\",\"place_id\":\"p1\",\"types\":[\"route\"]},"
			+ "{\"description\":\"MG Road Metro Station, Bengaluru\",\"place_id\":\"p2\",\"types\":[\"transit_station\"]}]}";

	public static void main(String[] args) throws Exception {
		ArgumentMap arguments = ArgumentMapHelper.prepareArgumentMapForPlaceAutocomplete("example-key", "MG Road", Boolean.FALSE);
		ArgumentMapValidator.processAnnotations(arguments, ServiceName.PLACE_AUTOCOMPLETE_REQUEST);
		System.out.println("Validated for " + ServiceName.PLACE_AUTOCOMPLETE_REQUEST + ": key=" + arguments.getApiKey()
				+ ", input=" + arguments.getInput() + ", sensor=" + arguments.getSensor());

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ANSWER.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/autocomplete/json?input=MG+Road");
			HttpURLConnection connection = (HttpURLConnection) ConnectionFactory.getURLConnection(url, null);
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				List<PlacePrediction> predictions = new PlacePredictionParser().parse(new JSONObject(scanner.next()));
				for (PlacePrediction prediction : predictions) {
					System.out.println(prediction);
				}
			}
		} finally {
			server.stop(0);
		}
	}
}
