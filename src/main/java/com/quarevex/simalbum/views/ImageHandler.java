package com.quarevex.simalbum.views;

import com.quarevex.simalbum.controllers.MainController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Zooms the photo with the mouse wheel: up zooms in, down zooms out. The canvas holds this
 * handler as its listener, so the caller does not need to keep a reference to it.
 */
public class ImageHandler implements Listener {
	private final MainController controller;

	public ImageHandler(MainController controller, ImageCanvas canvas) {
		this.controller = controller;
		canvas.addListener(SWT.MouseVerticalWheel, this);
	}

	public void handleEvent(Event event) {
		// The wheel zooms instead of scrolling the canvas.
		event.doit = false;
		if (event.count > 0) {
			controller.imageZoomIn();
		} else if (event.count < 0) {
			controller.imageZoomOut();
		}
	}
}
