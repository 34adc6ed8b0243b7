/*
 * Runs ZalraBexNearByHospital.getNearByHostpital against a PlacesStub HTTP server on the loopback
 * address. Before each test, the stub is started and the search's placesUrl is pointed at it.
 * After each test, the stub is stopped. The tests cover a normal search, a missing key and an
 * unreachable service.
 */
package com.zalrabex.nearbyhospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.zalrabex.nearbyhospital.stubs.PlacesStub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZalraBexNearByHospitalTest {
	private HttpServer places;
	private final ZalraBexNearByHospital search = new ZalraBexNearByHospital();

	@Before
	public void startPlaces() throws Exception {
		// Port 0 lets the stub take any free port. The stub reads stubs/places.tsv from the
		// working directory, so the tests must run from the project root.
		places = PlacesStub.start(0);
		// The URL ends in "/?" and is built from the port the stub actually bound, so the search
		// sends its requests to the stub.
		search.placesUrl = "http://127.0.0.1:" + places.getAddress().getPort() + "/?";
	}

	@After
	public void stopPlaces() {
		places.stop(0);
	}

	@Test
	public void findsHospitalsWithinTheRadiusNearestFirst() {
		// Asks for places within 2000 m of the given point. The three results are expected in
		// rising distance order: 0.38, 1.13 and 1.28 km.
		List<HashMap<String, String>> found = search.getNearByHostpital(12.9716, 77.5946, 2000, null, "key");

		assertEquals(3, found.size());
		// The latitude differs from the origin by 0.0034 degrees, about 0.378 km, shown as "0.38
		// Km ".
		assertEquals(Map.of("HOSPIATL_NAME", "City General Hospital", "HOSPITAL_ADDRESS", "12 MG Road",
				"HOSPITAL_DISTANCE", "0.38 Km ", "HOSPITAL_LATITUDE", "12.975", "HOSPITAL_LONGTITUDE", "77.5946"),
				found.get(0));
		assertEquals("St. Anne's Hospital", found.get(1).get("HOSPIATL_NAME"));
		assertEquals("4 Church Street", found.get(1).get("HOSPITAL_ADDRESS"));
		assertEquals("1.13 Km ", found.get(1).get("HOSPITAL_DISTANCE"));
		// The name holds quote marks, so this checks that they survive the stub's JSON escaping
		// and the parse.
		assertEquals("Lakeside \"Care\" Hospital", found.get(2).get("HOSPIATL_NAME"));
		assertEquals("88 Lake View", found.get(2).get("HOSPITAL_ADDRESS"));
		assertEquals("1.28 Km ", found.get(2).get("HOSPITAL_DISTANCE"));
	}

	@Test
	public void deniedWithoutKeyAndNullOnceThePlacesServiceIsGone() {
		// An empty key makes the stub answer REQUEST_DENIED, and its message comes back as the
		// single ERROR entry.
		assertEquals(List.of(Map.of("ERROR", "The request is missing an API key.")),
				search.getNearByHostpital(12.9716, 77.5946, 2000, null, ""));

		// Stopping the stub early makes the connection fail, and in that case the search is
		// expected to return null instead of a list.
		places.stop(0);
		assertNull(search.getNearByHostpital(12.9716, 77.5946, 2000, null, "key"));
	}
}
