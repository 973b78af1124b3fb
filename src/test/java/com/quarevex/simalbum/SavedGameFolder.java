/*
 * Builds a small saved-game tree under a root folder and returns its neighbourhood Storytelling
 * folder. The tree has a top-level album, a family album, the neighbourhood's own album, an album
 * with an empty family name and a snapshot that is not an image, and a truncated XML file. The
 * root is then stored under the SaveGameDir preference of the Provider package node, where the
 * tests expect the provider to look.
 */
package com.quarevex.simalbum;

import com.quarevex.simalbum.model.Provider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;

/**
 * Makes a saved-game folder like the game's, and saves it as the chosen one, so no dialog opens.
 */
public class SavedGameFolder {
	public static File make(File root) throws IOException {
		File top = new File(root, "Storytelling");
		File hood = new File(root, "Neighborhoods/N001/Storytelling");
		top.mkdirs();
		hood.mkdirs();
		// The top-level album belongs to neighbourhood N002, family id 0x63.
		album(top, "webentry_1.xml", "00000063", "Solitarios", "N002", "00000001", entry("00000063", "00000001", "Solo"));
		album(hood, "webentry_1.xml", "0000002a", "Pérez", "N001", "00000005",
				entry("0000002a", "00000001", "Primer día") + entry("0000002a", "00000002", "La fiesta"));
		// Family id and lot id zero mark the neighbourhood's own album.
		album(hood, "webentry_2.xml", "00000000", "", "N001", "00000000", entry("00000000", "00000009", "Vista del barrio"));
		// Empty family name; its only snapshot is written as text below and it has no thumbnail.
		album(hood, "webentry_3.xml", "0000001b", "", "N001", "00000007", entry("0000001b", "00000001", "Rota"));
		// Cut off after the ID, so the XML cannot be parsed.
		write(new File(hood, "webentry_4.xml"), "<Album><ID>0x00000001</ID>");
		jpeg(new File(top, "snapshot_00000063_00000001.jpg"), 300, 200);
		jpeg(new File(hood, "snapshot_0000002a_00000001.jpg"), 640, 480);
		jpeg(new File(hood, "thumbnail_0000002a_00000001.jpg"), 64, 48);
		jpeg(new File(hood, "snapshot_0000002a_00000002.jpg"), 300, 400);
		jpeg(new File(hood, "thumbnail_0000002a_00000002.jpg"), 30, 40);
		jpeg(new File(hood, "snapshot_00000000_00000009.jpg"), 80, 60);
		jpeg(new File(hood, "thumbnail_00000000_00000009.jpg"), 40, 30);
		// Not in the album, so only "Todas" lists it; it is the oldest file there
		jpeg(new File(hood, "snapshot_0000002a_00000003.jpg"), 100, 100);
		// The times give the order photo 3 (1000000000000 ms), photo 2 (1100000000000 ms), then
		// photo 1 with the current time.
		new File(hood, "snapshot_0000002a_00000003.jpg").setLastModified(1000000000000L);
		new File(hood, "snapshot_0000002a_00000002.jpg").setLastModified(1100000000000L);
		// No thumbnail, and a snapshot that is no image
		write(new File(hood, "snapshot_0000001b_00000001.jpg"), "no es una imagen");
		Preferences.userNodeForPackage(Provider.class).put("SaveGameDir", root.getPath());
		return hood;
	}

	protected static String entry(String family, String photo, String text) {
		// File names come from the family and photo ids, e.g. "0000002a" and "00000001" give
		// thumbnail_0000002a_00000001.jpg, and every entry gets the same time stamp.
		return "<Entry><ThumbnailFilename>thumbnail_" + family + "_" + photo + ".jpg</ThumbnailFilename>"
				+ "<Snapshot>snapshot_" + family + "_" + photo + ".jpg</Snapshot>"
				+ "<Text>" + text + "</Text><TimeStamp>3/7/2008 14:5:9</TimeStamp></Entry>";
	}

	protected static void album(File dir, String name, String id, String family, String neighbourhood,
			String lot, String entries) throws IOException {
		// Ids are written with a 0x prefix, and the title is "Álbum " plus the family name, which
		// is just "Álbum " for an empty name.
		write(new File(dir, name), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Album><XmlVersion>1</XmlVersion>"
				+ "<ID>0x" + id + "</ID><FamilyName>" + family + "</FamilyName><NeighborhoodName>" + neighbourhood
				+ "</NeighborhoodName><LotID>0x" + lot + "</LotID><LotName>Casa</LotName><Title>Álbum " + family
				+ "</Title>" + entries + "</Album>");
	}

	public static void write(File file, String text) throws IOException {
		// UTF-8 bytes keep accented names such as Pérez intact.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	protected static void jpeg(File file, int width, int height) throws IOException {
		// A black image; only its size matters to the tests.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}
}
