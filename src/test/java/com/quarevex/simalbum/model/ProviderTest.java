/*
 * Tests the provider's scan of the folder built by SavedGameFolder: standard error is captured to
 * check that the broken file is reported and skipped, then neighbourhoods, families, album entries
 * and the oldest-first list of all snapshots are checked. family() is shared with other tests to
 * look a family up by id.
 */
package com.quarevex.simalbum.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarevex.simalbum.SavedGameFolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProviderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static Family family(Neighbourhood neighbourhood, long id) {
		for (Family family : neighbourhood.getFamilies()) {
			if (family.getId() == id) return family;
		}
		// Failing with an AssertionError makes a missing family fail the calling test with its id.
		throw new AssertionError("no family " + id);
	}

	@Test
	public void scanReadsAlbumsAndSkipsABrokenFile() throws IOException {
		SavedGameFolder.make(tmp.getRoot());
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Autoflush puts each message into the buffer as soon as it is printed.
		System.setErr(new PrintStream(errors, true));
		Provider provider;
		try {
			provider = new Provider(null);
		} finally {
			// Standard error is restored even if the scan throws.
			System.setErr(err);
		}
		assertTrue(errors.toString().contains("Ignoring webentry_4.xml"));
		assertEquals(new HashSet<String>(Arrays.asList("N001", "N002")), provider.getNeighbourhoodNames());
		assertEquals("Solitarios", family(provider.getNeighbourhoods().get("N002"), 0x63).getName());

		Neighbourhood n001 = provider.getNeighbourhoods().get("N001");
		assertEquals(2, n001.getFamilies().size());
		Family perez = family(n001, 0x2a);
		assertEquals("Pérez", perez.getName());
		// The lot id comes back as eight hex digits without the 0x prefix.
		assertEquals("00000005", perez.getLotIdHex());
		Entry[] album = perez.getAlbumEntries();
		assertEquals(2, album.length);
		assertEquals("Primer día", ((AlbumEntry) album[0]).getText());
		assertEquals("3/7/2008 14:5:9", ((AlbumEntry) album[0]).getTimeStamp());
		assertEquals("snapshot_0000002a_00000002.jpg", album[1].getSnapshotFile().getName());
		// LotID 0 is the neighbourhood's own album, not a family
		assertEquals("Vista del barrio", n001.getNeighbourhoodAlbum().getAlbumEntries()[0].getName());
	}

	@Test
	public void allPhotosAreTheFamilySnapshotsOldestFirst() throws IOException {
		SavedGameFolder.make(tmp.getRoot());
		Family perez = family(new Provider(null).getNeighbourhoods().get("N001"), 0x2a);
		// All photos include snapshot 3, which is in no album entry, ordered by file time: 3, then
		// 2, then 1.
		Entry[] all = perez.getAllEntries();
		String[] names = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			names[i] = all[i].getName();
		}
		assertArrayEquals(new String[] { "snapshot_0000002a_00000003.jpg", "snapshot_0000002a_00000002.jpg",
				"snapshot_0000002a_00000001.jpg" }, names);
		// The thumbnail name follows from the snapshot name even though no such file exists.
		assertEquals("thumbnail_0000002a_00000003.jpg", all[0].getThumbnailFile().getName());
	}
}
