/*
 * Turns clicks on the main window's ten toolbar buttons into controller calls. One instance is
 * built with the controller and the button items and registers itself as the selection listener of
 * every item. On each click it compares the event's source widget with the stored items and runs
 * the matching controller method.
 */
package com.quarevex.simalbum.views;

import com.quarevex.simalbum.controllers.MainController;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

public class MainToolbarHandler extends SelectionAdapter {
	private final MainController controller;

	private final ToolItem toolOpen;
	private final ToolItem toolPrev;
	private final ToolItem toolNext;
	private final ToolItem toolZoomIn;
	private final ToolItem toolZoomOut;
	private final ToolItem toolZoomFit;
	private final ToolItem toolZoomOrig;
	private final ToolItem toolSave;
	private final ToolItem toolExport;
	private final ToolItem toolHelp;

	/**
	 * Registration happens here, so building the handler is enough. The caller need not keep a
	 * reference, because each item holds this listener.
	 */
	public MainToolbarHandler(MainController controller,
			ToolItem toolOpen, ToolItem toolPrev, ToolItem toolNext,
			ToolItem toolZoomIn, ToolItem toolZoomOut, ToolItem toolZoomFit, ToolItem toolZoomOrig, 
			ToolItem toolSave, ToolItem toolExport,
			ToolItem toolHelp) {
		this.controller = controller;
		this.toolOpen = toolOpen;
		this.toolPrev = toolPrev;
		this.toolNext = toolNext;
		this.toolZoomIn = toolZoomIn;
		this.toolZoomOut = toolZoomOut;
		this.toolZoomFit = toolZoomFit;
		this.toolZoomOrig = toolZoomOrig;
		this.toolSave = toolSave;
		this.toolExport = toolExport;
		this.toolHelp = toolHelp;

		toolOpen.addSelectionListener(this);
		toolPrev.addSelectionListener(this);
		toolNext.addSelectionListener(this);
		toolZoomIn.addSelectionListener(this);
		toolZoomOut.addSelectionListener(this);
		toolZoomFit.addSelectionListener(this);
		toolZoomOrig.addSelectionListener(this);
		toolSave.addSelectionListener(this);
		toolExport.addSelectionListener(this);
		toolHelp.addSelectionListener(this);
	}
	/**
	 * Dispatch compares identity (==) on e.widget and the first match wins; a widget matching none
	 * of the ten fields does nothing. The save button maps to controller.imageExport and the
	 * export button to controller.albumExport.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		if (e.widget == toolOpen) {
			controller.onPathChangeRequest();
		}
		else if (e.widget == toolPrev) {
			controller.onPrevEntry();
		}
		else if (e.widget == toolNext) {
			controller.onNextEntry();
		}
		else if (e.widget == toolZoomIn) {
			controller.imageZoomIn();
		}
		else if (e.widget == toolZoomOut) {
			controller.imageZoomOut();
		}
		else if (e.widget == toolZoomFit) {
			controller.imageFit();
		}
		else if (e.widget == toolZoomOrig) {
			controller.imageZoomOriginal();
		}
		else if (e.widget == toolSave) {
			controller.imageExport();
		}
		else if (e.widget == toolExport) {
			controller.albumExport();
		}
		else if (e.widget == toolHelp) {
			controller.onHelp();
		}
	}
}
