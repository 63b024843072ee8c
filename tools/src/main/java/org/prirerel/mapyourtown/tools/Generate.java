/*
 * Reads the OSM XML into a DOM once and takes the map's bounding box and start position from its
 * bounds element. It then hands the same file to osmosis with the mapsforge writer plugin, and to
 * GraphHopper for a car, bike and foot graph. Last, it reuses the parsed document to fill a new
 * SQLite database. Town rows go in first because every street row carries the town's id and name.
 * Streets go in before houses because each house looks up its street's id by name.
 */
package org.prirerel.mapyourtown.tools;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.openstreetmap.osmosis.core.Osmosis;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.graphhopper.GraphHopper;
import com.graphhopper.reader.osm.GraphHopperOSM;
import com.graphhopper.routing.util.EncodingManager;
import com.graphhopper.util.CmdArgs;
import com.graphhopper.util.Helper;

/**
 * Turns the town's OSM file into the app's bundled maps: PROVIDER.map (mapsforge), graph/ (GraphHopper)
 * and PROVIDER.smdb (the search data AddressSearch reads). Arguments: the OSM file, the output folder.
 */
public class Generate {

	/**
	 * Base name shared by the .map and .smdb files in the output folder.
	 */
	static final String PROVIDER = "tallowmere";

	/**
	 * A failure anywhere prints its stack trace and ends the process with status 1; success
	 * reaches the explicit exit with status 0.
	 */
	public static void main(String[] args) {
		try {
			generate(args);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		// the map writer leaves threads running
		System.exit(0);
	}

	static void generate(String[] args) throws Exception {
		File osm = new File(args[0]);
		File out = new File(args[1]);
		out.mkdirs();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(osm);
		// The file must hold a bounds element; only the first one is used.
		Element b = (Element) doc.getElementsByTagName("bounds").item(0);
		// The box is written in min-lat, min-lon, max-lat, max-lon order.
		String bbox = b.getAttribute("minlat") + "," + b.getAttribute("minlon") + ","
				+ b.getAttribute("maxlat") + "," + b.getAttribute("maxlon");
		// The start position is the midpoint of the bounds: minlat 52.0 and maxlat 52.2 give 52.1.
		double centreLat = (Double.parseDouble(b.getAttribute("minlat")) + Double.parseDouble(b.getAttribute("maxlat"))) / 2;
		double centreLon = (Double.parseDouble(b.getAttribute("minlon")) + Double.parseDouble(b.getAttribute("maxlon"))) / 2;

		// the mapsforge writer runs as the osmosis plugin it is
		Osmosis.run(new String[] { "-q", "-p", "org.mapsforge.map.writer.osmosis.MapFileWriterPluginLoader",
				"--rx", "file=" + osm.getPath(),
				"--mapfile-writer", "file=" + new File(out, PROVIDER + ".map").getPath(), "bbox=" + bbox,
				"map-start-position=" + centreLat + "," + centreLon, "map-start-zoom=15",
				"tag-conf-file=tag-mapping.xml", "type=ram" });

		// GraphHopper loads an existing folder instead of importing, so the old one goes first
		File graph = new File(out, "graph");
		Helper.removeDir(graph);
		GraphHopper hopper = new GraphHopperOSM();
		hopper.init(new CmdArgs().put("datareader.file", osm.getPath()).put("graph.location", graph.getPath())
				.put("graph.dataaccess.segment_size", 4096));
		hopper.setEncodingManager(EncodingManager.create("car,bike,foot"));
		// the app loads the graph with CH off, and a CH graph fails to load there
		hopper.setCHEnabled(false);
		hopper.importOrLoad();
		hopper.close();

		File smdb = new File(out, PROVIDER + ".smdb");
		// An old database is deleted first, because the plain CREATE TABLE statements below fail
		// on tables that already exist.
		smdb.delete();
		writeSearchData(doc, smdb);
	}

	/**
	 * Collects the k/v pairs of every descendant tag element; a repeated key keeps its last value
	 * but its first place in iteration order.
	 */
	static Map<String, String> tags(Element e) {
		Map<String, String> tags = new LinkedHashMap<String, String>();
		NodeList list = e.getElementsByTagName("tag");
		for (int i = 0; i < list.getLength(); i++) {
			Element t = (Element) list.item(i);
			tags.put(t.getAttribute("k"), t.getAttribute("v"));
		}
		return tags;
	}

	static void writeSearchData(Document doc, File smdb) throws Exception {
		// coords is filled from every node before any way is read, so a way's nd refs can be
		// looked up. Nodes also come before ways in elements, which sets the order rows are
		// inserted.
		Map<String, double[]> coords = new HashMap<String, double[]>();
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = doc.getElementsByTagName("node");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element n = (Element) nodes.item(i);
			coords.put(n.getAttribute("id"), new double[] { Double.parseDouble(n.getAttribute("lat")),
					Double.parseDouble(n.getAttribute("lon")) });
			elements.add(n);
		}
		NodeList ways = doc.getElementsByTagName("way");
		for (int i = 0; i < ways.getLength(); i++) {
			elements.add((Element) ways.item(i));
		}

		// The JDBC URL makes SQLite create the file, and try-with-resources closes the connection.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + smdb.getPath())) {
			try (Statement s = c.createStatement()) {
				s.executeUpdate("CREATE TABLE towns (id INTEGER PRIMARY KEY, name TEXT NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL)");
				s.executeUpdate("CREATE TABLE streets (id INTEGER PRIMARY KEY, town_id INTEGER NOT NULL REFERENCES towns(id), name TEXT NOT NULL, place TEXT NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL)");
				s.executeUpdate("CREATE TABLE houses (id INTEGER PRIMARY KEY, street_id INTEGER NOT NULL REFERENCES streets(id), number TEXT NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL)");
				s.executeUpdate("CREATE TABLE places (id INTEGER PRIMARY KEY, name TEXT NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL)");
				s.executeUpdate("CREATE TABLE place_names (place_id INTEGER NOT NULL REFERENCES places(id), language TEXT NOT NULL, name TEXT NOT NULL)");
			}
			PreparedStatement town = c.prepareStatement("INSERT INTO towns (name, lat, lon) VALUES (?, ?, ?)");
			PreparedStatement street = c.prepareStatement("INSERT INTO streets (town_id, name, place, lat, lon) VALUES (?, ?, ?, ?, ?)");
			PreparedStatement house = c.prepareStatement("INSERT INTO houses (street_id, number, lat, lon) VALUES (?, ?, ?, ?)");
			PreparedStatement place = c.prepareStatement("INSERT INTO places (name, lat, lon) VALUES (?, ?, ?)");
			PreparedStatement placeName = c.prepareStatement("INSERT INTO place_names (place_id, language, name) VALUES (?, ?, ?)");

			// the one town: every street lies in it
			long townId = 0;
			String townName = null;
			// Each element tagged place=town gets a row, its position looked up as a node id. If
			// there are several, the last one's id and name are given to every street.
			for (Element e : elements) {
				Map<String, String> t = tags(e);
				if ("town".equals(t.get("place"))) {
					townName = t.get("name");
					double[] p = coords.get(e.getAttribute("id"));
					town.setString(1, townName);
					town.setDouble(2, p[0]);
					town.setDouble(3, p[1]);
					town.executeUpdate();
					townId = town.getGeneratedKeys().getLong(1);
				}
			}
			// a street lies at its way's middle node
			Map<String, Long> streetIds = new HashMap<String, Long>();
			for (Element e : elements) {
				Map<String, String> t = tags(e);
				// Only the first highway way with a given name makes a row; later ways of that
				// name are skipped.
				if (e.getTagName().equals("way") && t.containsKey("highway") && t.containsKey("name")
						&& !streetIds.containsKey(t.get("name"))) {
					NodeList nds = e.getElementsByTagName("nd");
					// The middle node is at index length / 2, so both five nodes and four nodes
					// give index 2.
					double[] p = coords.get(((Element) nds.item(nds.getLength() / 2)).getAttribute("ref"));
					street.setLong(1, townId);
					street.setString(2, t.get("name"));
					street.setString(3, townName);
					street.setDouble(4, p[0]);
					street.setDouble(5, p[1]);
					street.executeUpdate();
					streetIds.put(t.get("name"), street.getGeneratedKeys().getLong(1));
				}
			}
			for (Element e : elements) {
				Map<String, String> t = tags(e);
				boolean isPlace = t.containsKey("place") || t.containsKey("tourism") || t.containsKey("leisure")
						|| t.containsKey("shop") || t.containsKey("amenity");
				// The position is worked out for every element, before it is known whether a house
				// or place row needs it.
				double[] p = centre(e, coords);
				if (t.containsKey("addr:housenumber")) {
					// The house's street id comes from its addr:street tag through streetIds, so
					// streets must already be written.
					house.setLong(1, streetIds.get(t.get("addr:street")));
					house.setString(2, t.get("addr:housenumber"));
					house.setDouble(3, p[0]);
					house.setDouble(4, p[1]);
					house.executeUpdate();
				}
				// An element that has a house number and a place tag gets a row in both tables.
				if (isPlace && t.containsKey("name")) {
					place.setString(1, t.get("name"));
					place.setDouble(2, p[0]);
					place.setDouble(3, p[1]);
					place.executeUpdate();
					long placeId = place.getGeneratedKeys().getLong(1);
					for (Map.Entry<String, String> tag : t.entrySet()) {
						if (tag.getKey().startsWith("name:")) {
							placeName.setLong(1, placeId);
							// substring(5) drops the "name:" prefix, so the key name:de is stored
							// with language "de".
							placeName.setString(2, tag.getKey().substring(5));
							placeName.setString(3, tag.getValue());
							placeName.executeUpdate();
						}
					}
				}
			}
		}
	}

	/** A node's position, or the mean of a closed way's corners. */
	static double[] centre(Element e, Map<String, double[]> coords) {
		if (e.getTagName().equals("node")) {
			return coords.get(e.getAttribute("id"));
		}
		NodeList nds = e.getElementsByTagName("nd");
		double lat = 0, lon = 0;
		// The last nd is skipped because a closed way repeats its first node: A, B, C, D, A gives
		// n = 4 and the mean of A to D.
		int n = nds.getLength() - 1;
		for (int i = 0; i < n; i++) {
			double[] p = coords.get(((Element) nds.item(i)).getAttribute("ref"));
			lat += p[0];
			lon += p[1];
		}
		return new double[] { lat / n, lon / n };
	}
}
