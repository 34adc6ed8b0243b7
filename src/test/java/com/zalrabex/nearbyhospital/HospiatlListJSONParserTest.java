/*
 * Checks that HospiatlListJSONParser turns a Places-style JSON reply into one string map per
 * place, or into a single ERROR map when the status is not OK. Each case builds the JSON inline
 * and parses it against the origin 0, 0.
 */
package com.zalrabex.nearbyhospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HospiatlListJSONParserTest {

	/**
	 * Passes 0.0, 0.0 as the origin, so each distance comes only from the place's own coordinates.
	 * For example, lat 0.01 is about 1.112 km north, which the test expects as "1.11 Km ".
	 */
	private List<HashMap<String, String>> parse(String json) throws Exception {
		return new HospiatlListJSONParser().parse(new JSONObject(json), 0.0, 0.0);
	}

	@Test
	public void okStatusGivesEachPlaceWithItsDistance() throws Exception {
		List<HashMap<String, String>> places = parse("{\"status\": \"OK\", \"results\": ["
				+ "{\"name\": \"North Hospital\", \"vicinity\": \"1 North Road\","
				+ " \"geometry\": {\"location\": {\"lat\": \"0.01\", \"lng\": \"0\"}}},"
				+ "{\"name\": \"East Hospital\", \"geometry\": {\"location\": {\"lat\": \"0\", \"lng\": \"0.02\"}}}]}");

		assertEquals(2, places.size());
		assertEquals(Map.of("HOSPIATL_NAME", "North Hospital", "HOSPITAL_ADDRESS", "1 North Road",
				"HOSPITAL_DISTANCE", "1.11 Km ", "HOSPITAL_LATITUDE", "0.01", "HOSPITAL_LONGTITUDE", "0"),
				places.get(0));
		// The second place has no vicinity, so its address is expected to be the placeholder
		// "-NA-" instead of a missing key.
		assertEquals(Map.of("HOSPIATL_NAME", "East Hospital", "HOSPITAL_ADDRESS", "-NA-",
				"HOSPITAL_DISTANCE", "2.23 Km ", "HOSPITAL_LATITUDE", "0", "HOSPITAL_LONGTITUDE", "0.02"),
				places.get(1));
	}

	@Test
	public void otherStatusGivesOnlyAnError() throws Exception {
		// When the status is not OK, the whole result is a single map holding error_message under
		// ERROR.
		assertEquals(List.of(Map.of("ERROR", "The provided API key is invalid.")),
				parse("{\"status\": \"REQUEST_DENIED\", \"error_message\": \"The provided API key is invalid.\"}"));
		// Without an error_message, the expected ERROR text is "Invalid request".
		assertEquals(List.of(Map.of("ERROR", "Invalid request")), parse("{\"status\": \"INVALID_REQUEST\"}"));
		// With no status at all, the parser is expected to return an empty list rather than an
		// error map.
		assertTrue(parse("{\"results\": []}").isEmpty());
	}
}
