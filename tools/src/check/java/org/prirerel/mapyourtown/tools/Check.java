package org.prirerel.mapyourtown.tools;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.awt.graphics.AwtGraphicFactory;
import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.labels.TileBasedLabelStore;
import org.mapsforge.map.layer.renderer.DatabaseRenderer;
import org.mapsforge.map.layer.renderer.RendererJob;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.ExternalRenderTheme;
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;
import com.graphhopper.util.Instruction;
import com.graphhopper.util.Translation;

/**
 * Checks the generated maps the way the app uses them: routes by car, bike and foot on the graph loaded
 * with CH off, and renders the map with the app's theme into PNGs under /tmp.
 */
public class Check {

	public static void main(String[] args) throws Exception {
		File maps = new File(args[1]);

		GraphHopper gh = new GraphHopper().forMobile();
		gh.setCHEnabled(false);
		gh.load(new File(maps, "graph").getPath());
		Translation tr = gh.getTranslationMap().getWithFallBack(Locale.ENGLISH);
		// Church Road south of Meadow Walk to Mill Lane north of Market Street
		for (String vehicle : new String[] { "car", "bike", "foot" }) {
			GHRequest req = new GHRequest(52.2464045, 1.0244019, 52.2517978, 1.0155981).setAlgorithm("dijkstrabi")
					.setVehicle(vehicle).setLocale(Locale.ENGLISH);
			req.getHints().put("instructions", "true");
			GHResponse resp = gh.route(req);
			if (resp.hasErrors()) {
				System.out.println(vehicle + ": " + resp.getErrors());
				continue;
			}
			PathWrapper p = resp.getBest();
			System.out.printf("%s: %.0f m, %d s%n", vehicle, p.getDistance(), p.getTime() / 1000);
			for (Instruction i : p.getInstructions()) {
				System.out.printf("  %s (%.0f m)%n", i.getTurnDescription(tr), i.getDistance());
			}
		}
		gh.close();

		MapFile mapFile = new MapFile(new File(maps, "tallowmere.map"));
		System.out.println("map bbox " + mapFile.boundingBox() + ", start " + mapFile.startPosition());
		render(mapFile, 15, 512, "/tmp/tallowmere-z15.png");
		render(mapFile, 17, 256, "/tmp/tallowmere-z17.png");
		System.exit(0);
	}

	/** Draws every tile of the map's bounding box at one zoom level into one PNG. */
	static void render(MapFile mapFile, int zoom, int tileSize, String png) throws Exception {
		DisplayModel model = new DisplayModel();
		model.setFixedTileSize(tileSize);
		RenderThemeFuture theme = new RenderThemeFuture(AwtGraphicFactory.INSTANCE,
				new ExternalRenderTheme("../src/main/assets/renderthemes/osmarender.xml"), model);
		theme.run();
		// rendered tiles go into the cache as in the app, so labels across a tile edge are drawn on both sides
		InMemoryTileCache cache = new InMemoryTileCache(64);
		DatabaseRenderer renderer = new DatabaseRenderer(mapFile, AwtGraphicFactory.INSTANCE, cache,
				new TileBasedLabelStore(64), true, true, null);
		BoundingBox box = mapFile.boundingBox();
		int x0 = MercatorProjection.longitudeToTileX(box.minLongitude, (byte) zoom);
		int x1 = MercatorProjection.longitudeToTileX(box.maxLongitude, (byte) zoom);
		int y0 = MercatorProjection.latitudeToTileY(box.maxLatitude, (byte) zoom);
		int y1 = MercatorProjection.latitudeToTileY(box.minLatitude, (byte) zoom);
		BufferedImage image = new BufferedImage((x1 - x0 + 1) * tileSize, (y1 - y0 + 1) * tileSize,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				RendererJob job = new RendererJob(new Tile(x, y, (byte) zoom, tileSize), mapFile, theme, model, 1f,
						false, false);
				TileBitmap bitmap = renderer.executeJob(job);
				cache.put(job, bitmap);
				g.drawImage(AwtGraphicFactory.getBitmap(bitmap), (x - x0) * tileSize, (y - y0) * tileSize, null);
			}
		}
		ImageIO.write(image, "png", new File(png));
		System.out.println("rendered " + png + " (" + image.getWidth() + "x" + image.getHeight() + ")");
	}
}
