/*
 * Fills a Table with the entries of one family, one row each, setting a row's text and thumbnail
 * only when the table asks for it through SetData. setEntries clears the old rows, keeps the new
 * neighbourhood, family and array, and sets the row count. A row's index in the table is used
 * directly as an index into entries. Selections, whether made by the user or through
 * setSelectedEntryIndex, are reported to MainController.
 */
package com.quarevex.simalbum.views;

import com.quarevex.simalbum.controllers.MainController;
import com.quarevex.simalbum.model.Entry;
import com.quarevex.simalbum.model.Family;
import com.quarevex.simalbum.model.Neighbourhood;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class EntryTablePopulator implements Listener {
	protected final MainController controller;
	protected final Table table;
	protected final Point thumbnailSize;

	/* Current gallery */
	protected Neighbourhood neighbourhood;
	protected Family family;
	protected Entry[] entries;

	public EntryTablePopulator(MainController controller, Table table, Point thumbnailSize) {
		this.controller = controller;
		this.table = table;
		this.thumbnailSize = thumbnailSize;

		table.addListener(SWT.SetData, this);
		table.addListener(SWT.Selection, this);
		table.addListener(SWT.MeasureItem, this);
	}
	
	/**
	 * entries must be non-null. After clear() empties the table, setItemCount makes each row
	 * request its data again through SetData.
	 */
	public void setEntries(Neighbourhood neighbourhood, Family family, Entry[] entries) {
		clear();
		this.neighbourhood = neighbourhood;
		this.family = family;
		this.entries = entries;
		
		table.setItemCount(entries.length);
	}
	
	public void handleEvent(Event event) {
		// Before setEntries is called, or after clear, any table events are ignored.
		if (neighbourhood == null || family == null || entries == null) {
			return;
		}

		switch (event.type) {
		case SWT.SetData:
			TableItem item = (TableItem)event.item;
			int i = table.indexOf(item);
			Entry entry = entries[i];
			item.setText(1, entry.getName());
			try {
				File thumbFile = entry.getThumbnailFile();
				ImageData thumb = new ImageData(thumbFile.getCanonicalPath());
				Image scaled = thumbnailScale(thumb);
				item.setImage(0, scaled);
			} catch (IOException e) {
				item.setText(0, "x");
				return;
			} catch (SWTException e) {
				item.setText(0, "x");
				return;
			}
			break;
		case SWT.MeasureItem:
			// Every row is made wide enough for a thumbnail and at least as tall as one.
			event.width = thumbnailSize.x;
			event.height = Math.max(event.height, thumbnailSize.y);
			break;
		case SWT.Selection:
			item = (TableItem)event.item;
			i = table.indexOf(item);
			entry = entries[i];
			controller.onEntrySelected(neighbourhood, family, entry);
			break;
		}
	}
	
	/**
	 * Wider images are shrunk to the thumbnail width with their aspect ratio kept; for a width of
	 * 100, a 400x300 image gives scale 4.0 and becomes 100x75. Narrower images keep their own
	 * size.
	 */
	protected Image thumbnailScale(ImageData image) {
		if (image.width > thumbnailSize.x) {
			float scale = (float) image.width / thumbnailSize.x;
			ImageData scaled = image.scaledTo(thumbnailSize.x, Math.round(image.height / scale));
			return new Image(table.getDisplay(), scaled);
		} else {
			return new Image(table.getDisplay(), image);
		}
	}

	public int getSelectedEntryIndex() {
		return table.getSelectionIndex();
	}

	/**
	 * i must be a valid row while entries is set; the controller is told just as it would be for a
	 * click.
	 */
	public void setSelectedEntryIndex(int i) {
		table.setSelection(i);
		Entry entry = entries[i];
		controller.onEntrySelected(neighbourhood, family, entry);
	}

	public int getEntryCount() {
		if (entries == null) return 0;
		return entries.length;
	}

	/**
	 * The model fields are cleared first, so events fired while the rows are removed are ignored.
	 */
	public void clear() {
		neighbourhood = null;
		family = null;
		entries = null;
		// The thumbnails were made for these rows alone, so they go with them
		for (TableItem item : table.getItems()) {
			if (item.getImage(0) != null) item.getImage(0).dispose();
		}
		table.removeAll();
	}
}
