/*
 * Tests the album export and single-image save actions on the folder from SavedGameFolder. The two
 * choosers of AlbumExportAction are overridden to return prepared folders, and the written files
 * are compared with the expected text and with the source image bytes.
 */
package com.quarevex.simalbum.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quarevex.simalbum.SavedGameFolder;
import com.quarevex.simalbum.model.Family;
import com.quarevex.simalbum.model.Provider;
import com.quarevex.simalbum.model.ProviderTest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlbumExportActionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static byte[] bytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void exportWritesIndexPhotoPagesAndImages() throws IOException {
		File hood = SavedGameFolder.make(tmp.newFolder());
		Family perez = ProviderTest.family(new Provider(null).getNeighbourhoods().get("N001"), 0x2a);
		File templates = tmp.newFolder();
		final File chosen = new File(templates, "album.htm");
		// The index template uses album fields, an unknown $name that must stay as written, and a
		// block between %photo and %} that the expected output shows repeated once per album
		// entry.
		SavedGameFolder.write(chosen, "<h1>$title</h1>$family $neighbourhood $lot_name $photo_count $unknown\n"
				+ "%photo[$photo.url $photo.thumb_url $photo.page_url $photo.title]%}");
		// The per-photo page template sits next to the chosen one under the name album.foto.htm.
		SavedGameFolder.write(new File(templates, "album.foto.htm"), "$photo.title: $photo.url <a href=\"index.htm\">");
		final File out = tmp.newFolder();
		// A null parent and overridden choosers let the action run without any dialog.
		new AlbumExportAction(null, perez) {
			protected File askForTemplate() {
				return chosen;
			}

			protected File askForOutput() {
				return out;
			}
		}.run();

		// Photos are numbered from 0 in album order, so the second entry becomes photo_1.jpg,
		// thumb_1.jpg and photo_1.htm, and $photo_count is 2.
		assertEquals("<h1>Álbum Pérez</h1>Pérez N001 Casa 2 $unknown\n"
				+ "[photo_0.jpg thumb_0.jpg photo_0.htm Primer día][photo_1.jpg thumb_1.jpg photo_1.htm La fiesta]",
				read(new File(out, "index.htm")));
		assertEquals("Primer día: photo_0.jpg <a href=\"index.htm\">", read(new File(out, "photo_0.htm")));
		assertEquals("La fiesta: photo_1.jpg <a href=\"index.htm\">", read(new File(out, "photo_1.htm")));
		assertArrayEquals(bytes(new File(hood, "snapshot_0000002a_00000002.jpg")), bytes(new File(out, "photo_1.jpg")));
		assertArrayEquals(bytes(new File(hood, "thumbnail_0000002a_00000002.jpg")), bytes(new File(out, "thumb_1.jpg")));
	}

	@Test
	public void imageSaveToAGivenFileReplacesItByteForByte() throws IOException {
		File hood = SavedGameFolder.make(tmp.newFolder());
		File src = new File(hood, "snapshot_0000002a_00000001.jpg");
		File dst = tmp.newFile("copia.jpg");
		// The destination already holds 20000 bytes, so old bytes left past the copied length
		// would make the comparison fail.
		SavedGameFolder.write(dst, new String(new char[20000]).replace('\0', 'x'));
		new ImageSaveAction(null, src, dst).run();
		assertArrayEquals(bytes(src), bytes(dst));
	}
}
