/*
 * Turns a nearby-search JSON response into a list of string maps, one per place, each holding
 * name, address, raw coordinates and a formatted distance from a given point. parse stores the
 * given point in a field, then, on status "ok", passes the results array to getPlaces, which calls
 * getPlace for each element. getPlace measures against the shared location fields, so it only
 * works after parse has set them. On any other status, the list holds a single map under the key
 * "ERROR".
 */
package com.zalrabex.nearbyhospital;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospiatlListJSONParser {
	protected Location currentlocation;
	protected Location destinationLocation;
	/**
	 * Used when a non-ok response carries no error_message.
	 */
	protected String ERROR_MSG = "Invalid request";

	public List<HashMap<String, String>> parse(JSONObject jObject,
			Double latitude, Double longtitude) {
		List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
		JSONArray jPlaces = null;
		HashMap<String, String> placeHashMap = new HashMap<String, String>();

		// Both locations are recreated on each parse, and getPlace overwrites the destination's
		// coordinates once per place.
		currentlocation = new Location("Point A");
		destinationLocation = new Location("Point B");
		currentlocation.setLatitude(latitude);
		currentlocation.setLongitude(longtitude);

		try {
			// Retrieves all the elements in the 'results' array
			if (jObject.getString("status").equalsIgnoreCase("ok")) {
				jPlaces = jObject.getJSONArray("results");
				placesList = getPlaces(jPlaces);
			} else if (jObject.has("error_message")) {
				placeHashMap.put("ERROR",
						jObject.getString("error_message"));
				placesList.add(placeHashMap);
			} else {
				placeHashMap.put("ERROR", ERROR_MSG);
				placesList.add(placeHashMap);
			}
		} catch (JSONException e) {
			// A missing or unreadable status leaves the list empty, because placesList is only
			// replaced after getPlaces returns.
			e.printStackTrace();
		}
		return placesList;
	}

	/**
	 * Parsing the places JSON array
	 */
	private List<HashMap<String, String>> getPlaces(JSONArray jPlaces) {
		int placesCount = jPlaces.length();
		List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> place = null;

		/** Taking each place, parses and adds to list object */
		for (int i = 0; i < placesCount; i++) {
			try {
				/** Call getPlace with place JSON object to parse the place */
				place = getPlace((JSONObject) jPlaces.get(i));
				placesList.add(place);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return placesList;
	}

	private HashMap<String, String> getPlace(JSONObject jPlace) {

		HashMap<String, String> place = new HashMap<String, String>();
		// "-NA-" stays when the key is absent or JSON null, since isNull is true in both cases.
		String Hospital_Name = "-NA-";
		String Hospital_Address = "-NA-";
		String Hospital_Latitude = "";
		String Hospital_longitude = "";
		try {
			// Extracting Place name, if available
			if (!jPlace.isNull("name")) {
				Hospital_Name = jPlace.getString("name");
			}

			// Extracting Place Vicinity, if available
			if (!jPlace.isNull("vicinity")) {
				Hospital_Address = jPlace.getString("vicinity");
			}

			// Coordinates are kept as strings for the map. A missing geometry or location throws
			// here, before any put, so that place yields an empty map.
			Hospital_Latitude = jPlace.getJSONObject("geometry")
					.getJSONObject("location").getString("lat");
			Hospital_longitude = jPlace.getJSONObject("geometry")
					.getJSONObject("location").getString("lng");
			destinationLocation.setLatitude(Double
					.parseDouble(Hospital_Latitude));
			destinationLocation.setLongitude(Double
					.parseDouble(Hospital_longitude));
			double distance = currentlocation.distanceTo(destinationLocation);
			place.put("HOSPIATL_NAME", Hospital_Name);
			place.put("HOSPITAL_ADDRESS", Hospital_Address);
			// distanceTo gives metres, so 1234.5 m becomes "1.23 Km " with a trailing space; the
			// decimal mark follows the default locale.
			place.put("HOSPITAL_DISTANCE",
					String.format("%.2f", distance / 1000) + " Km ");
			place.put("HOSPITAL_LATITUDE", Hospital_Latitude);
			place.put("HOSPITAL_LONGTITUDE", Hospital_longitude);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return place;
	}
}
