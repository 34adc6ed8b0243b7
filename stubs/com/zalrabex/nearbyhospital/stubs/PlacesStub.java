/*
 * Stand-in for the Places nearby-search web service, which this machine can't reach. It answers
 * the request that ZalraBexNearByHospital sends with the places listed in stubs/places.tsv.
 * From the project's root: java stubs/com/zalrabex/nearbyhospital/stubs/PlacesStub.java PORT
 */
package com.zalrabex.nearbyhospital.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesStub {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	/** Serves on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		List<String> lines = Files.readAllLines(Path.of("stubs/places.tsv"));
		List<String[]> places = new ArrayList<String[]>();
		for (String line : lines.subList(1, lines.size())) {
			places.add(line.split("\t"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = answer(places, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static String answer(List<String[]> places, String query) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		// Any non-empty key is accepted here. The real Places service checks the key and answers
		// REQUEST_DENIED for an invalid one.
		if (params.getOrDefault("key", "").isEmpty()) {
			return "{\"status\": \"REQUEST_DENIED\", \"error_message\": \"The request is missing an API key.\"}";
		}
		double lat, lng, radius;
		try {
			String[] location = params.get("location").split(",", -1);
			if (location.length != 2) {
				throw new NumberFormatException();
			}
			lat = Double.parseDouble(location[0]);
			lng = Double.parseDouble(location[1]);
			radius = Double.parseDouble(params.get("radius"));
		} catch (RuntimeException e) {
			return "{\"status\": \"INVALID_REQUEST\"}";
		}
		String type = params.get("types");
		List<String[]> found = new ArrayList<String[]>();
		for (String[] place : places) {
			if (metres(lat, lng, place) <= radius
					&& (type == null || Arrays.asList(place[4].split(",")).contains(type))) {
				found.add(place);
			}
		}
		if ("distance".equals(params.get("rankedBy"))) {
			found.sort(Comparator.comparingDouble(place -> metres(lat, lng, place)));
		}
		if (found.isEmpty()) {
			return "{\"status\": \"ZERO_RESULTS\", \"results\": []}";
		}
		StringBuilder json = new StringBuilder("{\"status\": \"OK\", \"results\": [");
		for (String[] place : found) {
			// Each result carries only name, vicinity and geometry.location. The real service also
			// sends other fields, such as place_id and types.
			json.append(place == found.get(0) ? "" : ", ").append("{\"name\": ").append(quote(place[0]))
					.append(", \"vicinity\": ").append(quote(place[1]))
					.append(", \"geometry\": {\"location\": {\"lat\": ").append(place[2])
					.append(", \"lng\": ").append(place[3]).append("}}}");
		}
		return json.append("]}").toString();
	}

	/** Great-circle distance in metres from lat, lng to the place. */
	static double metres(double lat, double lng, String[] place) {
		double lat2 = Double.parseDouble(place[2]), lng2 = Double.parseDouble(place[3]);
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}
}
