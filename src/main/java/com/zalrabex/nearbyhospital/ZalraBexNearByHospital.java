/*
 * Builds a nearby-search request URL from a point, radius, place type and key, then runs it on a
 * background AsyncTask and blocks until the download and parse finish. The inner task downloads
 * the body and parses it with the stored latitude and longitude. It writes the result into the
 * shared hospitalNameList field, which the outer method then returns. Both coordinates must be set
 * before execute, and the list is reset to null first so a failed run cannot return an earlier
 * result.
 */
package com.zalrabex.nearbyhospital;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class ZalraBexNearByHospital {
	StringBuilder sb = null;
	List<HashMap<String, String>> hospitalNameList = null;
	Context context;
	public double latitude, longtitude;
	// Where the nearby-search request goes; a caller may point it at another server.
	public String placesUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";

	public List<HashMap<String, String>> getNearByHostpital(final Double latitude, final Double longtitude,
			int radius,String Hospital_Type,String APIKey) {

		if(Hospital_Type==null){
			Hospital_Type = "hospital";
		}
		this.latitude=latitude;
		this.longtitude=longtitude;
		hospitalNameList = null;
		// For 12.5, 77.6 and radius 5000 this yields
		// "...json?location=12.5,77.6&radius=5000&types=hospital&sensor=false&rankedBy=distance&key="
		// followed by the key.
		sb = new StringBuilder(placesUrl);
		sb.append("location=" + latitude + "," + longtitude);
		sb.append("&radius=" + radius);
		sb.append("&types=" + Hospital_Type);
		sb.append("&sensor=false");
		sb.append("&rankedBy=distance");
		sb.append("&key=" + APIKey);
		PlacesTask placesTask = new PlacesTask();
		try {	
			// Blocks until the background download and parsing are done
			placesTask.execute(sb.toString()).get();
		} catch (InterruptedException | ExecutionException e) {
			// Keeps the interrupt for the caller.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}
		
		// Stays null if the download or JSON parsing fails.
		return hospitalNameList;
	}

	/**
	 * Reads the whole response into one string; an exception while connecting or reading is
	 * swallowed, and whatever was read so far, usually "", is returned.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {

			URL url = new URL(strUrl);

			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			// Creating a bufferReader from a inputStream
			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				// Lines are joined without separators, which JSON parsing tolerates.
				sb.append(line);
			}
			data = sb.toString();
			br.close();
		} catch (Exception e) {
		} finally {
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}
	private class PlacesTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

		String data = null;
		JSONObject jObject;
		
		@Override
		protected List<HashMap<String, String>> doInBackground(String... url) {
			try {
				data = downloadUrl(url[0]);
				// An empty body from a failed download makes this throw, so hospitalNameList keeps
				// the null set before execute.
				jObject = new JSONObject(data);
				HospiatlListJSONParser placeJsonParser = new HospiatlListJSONParser();
				hospitalNameList = placeJsonParser.parse(jObject,latitude, longtitude);
			} catch (Exception e) {
			
			}
			return hospitalNameList;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> list) {

		}
	}

}
