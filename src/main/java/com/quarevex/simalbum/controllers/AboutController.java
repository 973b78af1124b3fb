/*
 * Opens a single About window showing the program version and the map library's version and
 * author. A static field holds the window so it is shared across controller instances, and
 * onUnload clears it when the window closes.
 */
package com.quarevex.simalbum.controllers;

import com.quarevex.simalbum.model.Provider;
import com.quarevex.simalbum.views.AboutWindow;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AboutController implements Runnable {
	protected Display display;
	protected Shell parent;
	protected Provider provider;
	protected static AboutWindow view = null;
	
	public AboutController(Display display, Shell parent, Provider provider) 
	{
		this.display = display;
		this.parent = parent;
		this.provider = provider;
	}
	
	@Override
	public void run() {
		// Only one window exists at a time, so a second request just brings the open window to the
		// front.
		if (view == null) {
			String version = "SimAlbum versión 2.0";
			String mapVersion = "MaxisMap versión " + 
				provider.getMaxisMapVersion() + " por " + 
				provider.getMaxisMapAuthor();
			view = new AboutWindow(this, display, parent, version, mapVersion);
			view.open();
		} else {
			view.focus();
		}
	}

	public void onLoad(AboutWindow window) {
		
	}
	
	public void onShow(AboutWindow window) {
		
	}
	
	public void onUnload() {
		view = null;
	}

	public void onLinkClicked(String link) {
		Program.launch(link);
	}
}
