/*
 * Starts the application: creates the SWT display and main window, runs the event loop until the
 * window reports unloading, and handles the window's callbacks. It keeps the selected
 * neighbourhood, family and photo entry as shared state. Selections update that state, tab and
 * navigation callbacks fill or move the view from it, and zoom, export and album actions do
 * nothing while the selection they need is null. The Provider is created only when the window is
 * shown, so callbacks that use it rely on onShow having run.
 */
package com.quarevex.simalbum.controllers;

import com.quarevex.simalbum.model.Entry;
import com.quarevex.simalbum.model.Family;
import com.quarevex.simalbum.model.Neighbourhood;
import com.quarevex.simalbum.model.Provider;
import com.quarevex.simalbum.views.MainWindow;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

public class MainController implements Runnable {

	protected Provider provider;
	protected MainWindow view;
	protected boolean mainDisposed;
	protected Display display;

	protected Neighbourhood currentNeighbourhood = null;
	protected Family currentFamily = null;
	protected Entry currentEntry = null;

	@Override
	public void run() {
		Display.setAppName("SimAlbum");
		display = new Display();
		view = new MainWindow(this, display);
		view.open();
		/* Start event loop */
		while (!mainDisposed) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	public void onLoad(MainWindow window) {
		this.mainDisposed = false;
	}

	public void onShow(MainWindow window) {
		provider = new Provider(window.getShell());
		view.setNeighbourhoods(provider.getNeighbourhoods());
	}

	public void onUnload(MainWindow window) {
		this.mainDisposed = true;
	}

	public void onPathChangeRequest() {
		// When the user picks a new saved-game folder, the view and all selections are reset
		// before the neighbourhood list reloads, so no entry from the old folder stays selected.
		if (provider.requestNewSavedGameDir()) {
			/* Clean up all data and let user restart the search process */
			view.clearAll();
			currentNeighbourhood = null;
			currentFamily = null;
			currentEntry = null;
			view.setNeighbourhoods(provider.getNeighbourhoods());
		}
	}

	public void onSelectNeighbourhood(Neighbourhood neighbourhood) {
		currentNeighbourhood = neighbourhood;
		// A neighbourhood is shown through its own album, held as the current family, so the album
		// tabs and export work the same way.
		currentFamily = neighbourhood.getNeighbourhoodAlbum();
		view.selectMainTab(MainWindow.MainTab.ALBUM);
	}

	public void onSelectFamily(Neighbourhood neighbourhood, Family family) {
		currentNeighbourhood = neighbourhood;
		currentFamily = family;
		view.selectMainTab(MainWindow.MainTab.ALBUM);
	}

	public void onAlbumTabSelected() {
		if (currentFamily == null) return;
		view.setAlbumTableContents(currentNeighbourhood, currentFamily, currentFamily.getAlbumEntries());
	}
	
	public void onAllTabSelected() {
		if (currentFamily == null) return;
		view.setAllTableContents(currentNeighbourhood, currentFamily, currentFamily.getAllEntries());
	}

	public void onEntrySelected(Neighbourhood neighbourhood, Family family, Entry entry)
	{
		currentEntry = entry;
		// A null entry clears the image and caption. A failed load also clears currentEntry, so
		// zoom and export do nothing and the caption shows the error.
		if (entry == null) {
			try { view.setImage(null); } catch (IOException e) { /* ignore null */ }
			view.setImageCaption("");
			return;
		}
		try {
			view.setImage(entry.getSnapshotFile());
		} catch (IOException e) {
			currentEntry = null;
			view.setImageCaption(e.getLocalizedMessage());
			return;
		} catch (SWTException e) {
			currentEntry = null;
			view.setImageCaption(e.getLocalizedMessage());
			return;
		}
		view.setImageCaption(entry.getName());
	}
	
	public void onPrevEntry() {
		if (currentFamily == null) return;
		int index = view.getCurrentEntryIndex();
		if (index > 0) {
			view.setCurrentEntryIndex(index - 1);
		}
	}
	
	public void onNextEntry() {
		if (currentFamily == null) return;
		int index = view.getCurrentEntryIndex();
		int count = view.getCurrentEntryCount();
		// The index >= 0 check leaves a negative index unchanged; with count 5, index 3 moves to
		// 4, while 4, the last, stays.
		if (index >= 0 && index < count - 1) {
			view.setCurrentEntryIndex(index + 1);
		}
	}
	
	public void imageZoomIn() {
		if (currentEntry == null) return;
		view.imageZoomIn();
	}
	
	public void imageZoomOut() {
		if (currentEntry == null) return;
		view.imageZoomOut();
	}
	
	public void imageFit() {
		if (currentEntry == null) return;
		view.imageFit();
	}
	
	public void imageZoomOriginal() {
		if (currentEntry == null) return;
		view.imageZoomOriginal();
	}

	public void imageExport() {
		if (currentEntry == null) return;
		File src = currentEntry.getSnapshotFile();
		ImageSaveAction action = new ImageSaveAction(view.getShell(), src);
		action.run();
	}
	
	public void albumExport() {
		if (currentFamily == null) return;
		AlbumExportAction action = new AlbumExportAction(view.getShell(), currentFamily);
		action.run();
	}

	public void onHelp() {
		AboutController ac = new AboutController(display, view.getShell(), provider);
		ac.run();
	}
}
