package com.quarevex.simalbum.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Shows one image at a scale. It is centred when smaller than the area; when larger, the scroll
 * bars move over it. With no image loaded, the zoom calls do nothing.
 */
public class ImageCanvas extends Canvas implements Listener {
	/**
	 * Each zoom in multiplies the scale by this step, and each zoom out divides it.
	 */
	protected static final float ZOOM_STEP = 1.25f;
	
	protected Image sourceImage = null;
	protected float scale = 1;
	
	public ImageCanvas(Composite parent, int style) {
		super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, this);
		addListener(SWT.Resize, this);
		addListener(SWT.Dispose, this);
		getHorizontalBar().addListener(SWT.Selection, this);
		getVerticalBar().addListener(SWT.Selection, this);
	}
	
	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.Paint:
			paint(event.gc);
			break;
		case SWT.Resize:
			updateScrollBars();
			break;
		case SWT.Selection:
			redraw();
			break;
		case SWT.Dispose:
			if (sourceImage != null) sourceImage.dispose();
			break;
		}
	}
	
	/**
	 * The previous image is dropped first, so a file that cannot be read (SWTException) leaves the
	 * area blank. The new image is shown at its own size until fitCanvas or a zoom.
	 */
	public void loadImage(String path) {
		clearImage();
		sourceImage = new Image(getDisplay(), path);
		scale = 1;
		getHorizontalBar().setSelection(0);
		getVerticalBar().setSelection(0);
		updateScrollBars();
	}
	
	public void clearImage() {
		if (sourceImage != null) {
			sourceImage.dispose();
			sourceImage = null;
		}
		updateScrollBars();
	}
	
	public Image getSourceImage() {
		return sourceImage;
	}
	
	public void fitCanvas() {
		if (sourceImage == null) return;
		Rectangle src = sourceImage.getBounds();
		Rectangle area = getClientArea();
		setScale(Math.min((float) area.width / src.width, (float) area.height / src.height));
	}
	
	public void showOriginal() {
		setScale(1);
	}
	
	public void zoomIn() {
		setScale(scale * ZOOM_STEP);
	}
	
	public void zoomOut() {
		setScale(scale / ZOOM_STEP);
	}
	
	protected void setScale(float scale) {
		if (sourceImage == null) return;
		this.scale = scale;
		updateScrollBars();
	}
	
	/**
	 * Each scroll bar spans the drawn image, and its thumb the visible part of it.
	 */
	protected void updateScrollBars() {
		Rectangle area = getClientArea();
		Rectangle drawn = getDrawnBounds();
		updateScrollBar(getHorizontalBar(), drawn.width, area.width);
		updateScrollBar(getVerticalBar(), drawn.height, area.height);
		redraw();
	}
	
	protected void updateScrollBar(ScrollBar bar, int size, int visible) {
		int maximum = Math.max(size, 1);
		int thumb = Math.max(Math.min(size, visible), 1);
		bar.setValues(bar.getSelection(), 0, maximum, thumb, 10, thumb);
		bar.setEnabled(size > visible);
	}
	
	/**
	 * Where the image is drawn in the client area at the current scale and scroll position.
	 */
	protected Rectangle getDrawnBounds() {
		if (sourceImage == null) return new Rectangle(0, 0, 0, 0);
		Rectangle src = sourceImage.getBounds();
		Rectangle area = getClientArea();
		int width = Math.max(Math.round(src.width * scale), 1);
		int height = Math.max(Math.round(src.height * scale), 1);
		int x = width < area.width ? (area.width - width) / 2 : -getHorizontalBar().getSelection();
		int y = height < area.height ? (area.height - height) / 2 : -getVerticalBar().getSelection();
		return new Rectangle(x, y, width, height);
	}
	
	protected void paint(GC gc) {
		if (sourceImage == null) return;
		Rectangle src = sourceImage.getBounds();
		Rectangle drawn = getDrawnBounds();
		gc.drawImage(sourceImage, 0, 0, src.width, src.height, drawn.x, drawn.y, drawn.width, drawn.height);
	}
}
