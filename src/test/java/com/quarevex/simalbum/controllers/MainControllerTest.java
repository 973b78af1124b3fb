/*
 * Builds the real MainController and MainWindow on a fresh Display over the folder from
 * SavedGameFolder, then drives the widgets by selecting items and firing Selection or wheel events
 * directly. Widgets are found by walking the shell's tree, so the album table, canvas and caption
 * are the first of their type in child order. Each test disposes the Display afterwards, which
 * also disposes every shell it made.
 */
package com.quarevex.simalbum.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarevex.simalbum.SavedGameFolder;
import com.quarevex.simalbum.model.Provider;
import com.quarevex.simalbum.views.ImageCanvas;
import com.quarevex.simalbum.views.MainWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real main window as a user would, without the native dialogs.
 */
public class MainControllerTest {
	/**
	 * Positions of items in the main window's first toolbar; they must match the order in which
	 * the window adds its items.
	 */
	static final int PREV = 2, NEXT = 3, ZOOM_IN = 5, ZOOM_OUT = 6, FIT = 7, ORIGINAL = 8, HELP = 13;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	MainController controller;
	Shell shell;
	Table album;
	ImageCanvas canvas;
	Label caption;

	@Before
	public void open() throws IOException {
		// Written before the controller and window exist, so the window lists this folder's
		// albums.
		SavedGameFolder.make(tmp.getRoot());
		// run() is not called, since it would block in the event loop; the display and view it
		// would set up are assigned directly.
		controller = new MainController();
		controller.display = new Display();
		controller.view = new MainWindow(controller, controller.display);
		controller.view.open();
		shell = controller.view.getShell();
		album = find(shell, Table.class).get(0);
		canvas = find(shell, ImageCanvas.class).get(0);
		caption = find(shell, Label.class).get(0);
		// Handles the events queued while the window opened, such as layout and paint.
		flush();
	}

	@After
	public void close() {
		controller.display.dispose();
	}

	void flush() {
		// readAndDispatch returns false once the queue is empty.
		while (controller.display.readAndDispatch()) {
		}
	}

	/**
	 * Depth first: a Composite of the wanted type is added before any of its children.
	 */
	static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Composite) found.addAll(find((Composite) child, type));
		}
		return found;
	}

	void choose(String item) {
		Combo combo = find(shell, Combo.class).get(0);
		combo.select(Arrays.asList(combo.getItems()).indexOf(item));
		// A programmatic select sends no Selection event, so it is fired by hand.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	void select(int row) {
		album.setSelection(row);
		Event event = new Event();
		// The item is set on the event because a table selection handler can read it from there.
		event.item = album.getItem(row);
		album.notifyListeners(SWT.Selection, event);
	}

	void click(int tool) {
		find(shell, ToolBar.class).get(0).getItem(tool).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * ImageCanvas sets the horizontal bar's maximum to the drawn width, at least 1.
	 */
	int drawnWidth() {
		return canvas.getHorizontalBar().getMaximum();
	}

	static List<String> labels(Shell shell) {
		List<String> texts = new ArrayList<String>();
		for (Label label : find(shell, Label.class)) {
			texts.add(label.getText());
		}
		return texts;
	}

	@Test
	public void choosingAFamilyOrNeighbourhoodFillsTheAlbumTable() {
		// Each neighbourhood, then its families indented; a family without a name gets a placeholder
		List<String> items = Arrays.asList(find(shell, Combo.class).get(0).getItems());
		// Two neighbourhoods and three families; N001 lists two because its lot-zero album and the
		// broken file are not families.
		assertEquals(5, items.size());
		int n001 = items.indexOf("N001");
		assertEquals(new HashSet<String>(Arrays.asList("   Pérez", "   (familia Maxis 0000001b)")),
				new HashSet<String>(items.subList(n001 + 1, n001 + 3)));
		assertEquals("   Solitarios", items.get(items.indexOf("N002") + 1));
		choose("   Pérez");
		assertEquals(2, album.getItemCount());
		assertEquals("Primer día", album.getItem(0).getText(1));
		Image thumbnail = album.getItem(0).getImage(0);
		// The 64 by 48 thumbnail is shown 50 pixels wide.
		assertEquals(50, thumbnail.getBounds().width);
		choose("   (familia Maxis 0000001b)");
		// With no thumbnail the first column shows "x".
		assertEquals("x", album.getItem(0).getText(0));
		// The rows that went took their thumbnails with them
		assertTrue(thumbnail.isDisposed());
		choose("N001");
		// Choosing the neighbourhood lists its own album, with its single entry.
		assertEquals(1, album.getItemCount());
		assertEquals("Vista del barrio", album.getItem(0).getText(1));
	}

	@Test
	public void selectedPhotoIsFittedAndZoomed() {
		choose("   Pérez");
		select(0);
		assertEquals("Primer día", caption.getText());
		Rectangle area = canvas.getClientArea();
		int width = drawnWidth();
		int height = canvas.getVerticalBar().getMaximum();
		// Fitting: both sides are within the area, one of them touches it, and the 640:480 ratio
		// holds within 0.02.
		assertTrue(width <= area.width && height <= area.height);
		assertTrue(width == area.width || height == area.height);
		assertEquals(640.0 / 480, (double) width / height, 0.02);

		click(ZOOM_IN);
		assertTrue(drawnWidth() > width);
		click(ZOOM_OUT);
		// Zooming in by 1.25 and back out can differ by one pixel after rounding.
		assertEquals(width, drawnWidth(), 1);
		click(ORIGINAL);
		assertEquals(640, drawnWidth());
		// Wheel up over the photo zooms in
		Event wheel = new Event();
		// A positive count zooms in once, whatever its size.
		wheel.count = 3;
		canvas.notifyListeners(SWT.MouseVerticalWheel, wheel);
		assertTrue(drawnWidth() > 640);
		click(FIT);
		// Fitting again in the same area gives exactly the first fitted width.
		assertEquals(width, drawnWidth());
	}

	@Test
	public void previousAndNextStopAtBothEnds() {
		choose("   Pérez");
		select(0);
		// At the first row Previous keeps row 0, and at the last row Next keeps row 1.
		click(PREV);
		assertEquals(0, album.getSelectionIndex());
		click(NEXT);
		assertEquals(1, album.getSelectionIndex());
		assertEquals("La fiesta", caption.getText());
		click(NEXT);
		assertEquals(1, album.getSelectionIndex());
	}

	@Test
	public void unreadableImagePutsTheErrorInTheCaption() {
		choose("   (familia Maxis 0000001b)");
		select(0);
		assertFalse(caption.getText().isEmpty());
		assertFalse("Rota".equals(caption.getText()));
		// After the failed load there is no current entry and no image, so zooming does nothing.
		assertNull(controller.currentEntry);
		click(ZOOM_IN);
		assertNull(canvas.getSourceImage());
	}

	@Test
	public void emptyingAFocusedAllPhotosTableKeepsTheProgramRunning() {
		// The second table in tree order is the all-photos table.
		Table all = find(shell, Table.class).get(1);
		// The all-photos table is filled, focused and given a current row, first for a family and
		// then for the neighbourhood; it is then cleared while it holds focus, and the test only
		// needs nothing to throw.
		for (String item : new String[] { "   Pérez", "N001" }) {
			choose(item);
			controller.view.selectMainTab(MainWindow.MainTab.ALL);
			shell.forceActive();
			all.forceFocus();
			flush();
			controller.view.setCurrentEntryIndex(0);
		}
		controller.view.clearAll();
		assertEquals(0, all.getItemCount());
	}

	@Test
	public void textColumnFillsThePaneAfterAResize() {
		shell.setSize(1000, 700);
		flush();
		// The first column keeps its fixed 55 pixels and the second takes the rest of the client
		// width.
		assertEquals(55, album.getColumn(0).getWidth());
		assertEquals(album.getClientArea().width - 55, album.getColumn(1).getWidth());
	}

	@Test
	public void aboutOpensOnceWithNoMapLine() {
		click(HELP);
		// A second click must not open a second about window.
		click(HELP);
		List<Shell> about = new ArrayList<Shell>(Arrays.asList(controller.display.getShells()));
		about.remove(shell);
		assertEquals(1, about.size());
		// With no map loaded, the version and author read "(ninguno)" and "nadie".
		assertTrue(labels(about.get(0)).contains("MaxisMap versión (ninguno) por nadie"));
	}

	@Test
	public void maxisMapRenamesNeighbourhoodAndFamilyAndShowsInAbout() {
		Locale locale = Locale.getDefault();
		// The provider is built under the Esperanto locale, which the test relies on to pick the
		// name map asserted below; the old locale is restored even if construction throws.
		Locale.setDefault(new Locale("eo"));
		Provider provider;
		try {
			provider = new Provider(shell);
		} finally {
			Locale.setDefault(locale);
		}
		// The new provider replaces the old one and its names are pushed into the view.
		controller.provider = provider;
		controller.view.setNeighbourhoods(provider.getNeighbourhoods());
		choose("   Los Pérez");
		assertEquals("Primer día", album.getItem(0).getText(1));
		assertTrue(Arrays.asList(find(shell, Combo.class).get(0).getItems()).contains("Villa Verde"));
		controller.onHelp();
		// Assumes the main shell comes first in the display's list.
		Shell about = controller.display.getShells()[1];
		assertTrue(labels(about).contains("MaxisMap versión 3 por Ana"));
	}

	@Test
	public void closingTheWindowEndsTheEventLoop() {
		assertFalse(controller.mainDisposed);
		// Closing disposes the shell, and the controller records this in mainDisposed.
		shell.close();
		assertTrue(controller.mainDisposed);
	}
}
