/*
 * Tells MainController which tab of the main TabFolder was picked, judged by the index of the
 * selected tab.
 */
package com.quarevex.simalbum.views;

import com.quarevex.simalbum.controllers.MainController;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TabFolder;

class MainTabSelectionAdapter extends SelectionAdapter {
	protected MainController controller;
	protected TabFolder tab;
	
	public MainTabSelectionAdapter(MainController controller, TabFolder tab) {
		this.controller = controller;
		this.tab = tab;
	}
	
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		int selIndex = tab.getSelectionIndex();
		// Tab 0 is the album view and tab 1 the all view; any other index does nothing.
		switch (selIndex) {
		case 0:
			controller.onAlbumTabSelected();
			break;
		case 1:
			controller.onAllTabSelected();
			break;
		}
	}
}
