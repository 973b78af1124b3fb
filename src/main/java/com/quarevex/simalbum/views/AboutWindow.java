/*
 * Builds and shows the modal-less About dialog as a child shell, with a logo, name, version labels
 * and two links whose clicks go to AboutController. open tells the controller onLoad before the
 * shell appears and onShow after. Closing the shell by any means fires widgetDisposed, which frees
 * the image and fonts made in the constructor and then calls onUnload.
 */
package com.quarevex.simalbum.views;

import com.quarevex.simalbum.controllers.AboutController;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class AboutWindow implements DisposeListener {
	protected final AboutController controller;
	protected final Display display;
	protected final Shell shell;
	protected final Label version;
	protected final Label mapVersion;
	protected Link author;
	protected Link help;
	/**
	 * The image and both fonts are created by this window and must be disposed by it;
	 * widgetDisposed does that.
	 */
	protected Image logoImage;
	protected Font nameFont;
	protected Font smallTextFont;

	class AboutLinkSelectionListener extends SelectionAdapter {
		  public void widgetDefaultSelected(SelectionEvent e) { }
		  /**
		   * For a Link, the event text is the href of the anchor that was clicked, so the
		   * controller gets the target address.
		   */
		  public void widgetSelected(SelectionEvent e) {
			controller.onLinkClicked(e.text);
		  }
	}
	
	public AboutWindow(AboutController controller, Display display, Shell parent,
			String versionString, String mapVersionString) {
		this.controller = controller;
		this.display = display;
		
		shell = new Shell(parent);
		shell.setText("Acerca de SimAlbum");
		// Registering for dispose here means the resources are freed however the shell closes,
		// whether through close() or the window manager.
		shell.addDisposeListener(this);

		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 12;
		layout.marginWidth = 10;
		layout.verticalSpacing = 8;
		shell.setLayout(layout);
		
		Label logo = new Label(shell, SWT.NONE);
		logoImage = loadResourceImage("icons/Logo.png");
		logo.setImage(logoImage);
		GridData data = new GridData();
		data.horizontalAlignment = SWT.CENTER;
		logo.setLayoutData(data);
		
		Label name = new Label(shell, SWT.NONE);
		name.setText("SimAlbum");
		// Both variants start from the label's default font: one adds bold, the other is 2 points
		// smaller.
		FontData boldFont = name.getFont().getFontData()[0];
		FontData smallFont = name.getFont().getFontData()[0];
		boldFont.setStyle(boldFont.getStyle() | SWT.BOLD);
		smallFont.setHeight(smallFont.getHeight() - 2);
		nameFont = new Font(display, boldFont);
		smallTextFont = new Font(display, smallFont);
		name.setFont(nameFont);
		data = new GridData();
		data.horizontalAlignment = SWT.CENTER;
		name.setLayoutData(data);
		
		Label info = new Label(shell, SWT.NONE); 
		info.setText("Visor de fotos de Los Sims 2");
		data = new GridData();
		data.horizontalAlignment = SWT.CENTER;
		info.setLayoutData(data);
		
		version = new Label(shell, SWT.NONE);
		version.setText(versionString);
		version.setFont(smallTextFont);
		data = new GridData();
		data.verticalIndent = 4;
		data.horizontalAlignment = SWT.CENTER;
		version.setLayoutData(data);
		
		mapVersion = new Label(shell, SWT.NONE);
		mapVersion.setText(mapVersionString);
		mapVersion.setFont(smallTextFont);
		data = new GridData();
		data.horizontalAlignment = SWT.CENTER;
		mapVersion.setLayoutData(data);
		
		author = new Link(shell, SWT.NONE);
		author.setText("por autor para <a href=\"http://fansite.example\">Sitio Ejemplo</a>.");
		author.setFont(smallTextFont);
		data = new GridData();
		data.verticalIndent = 12;
		data.horizontalAlignment = SWT.CENTER;
		author.setLayoutData(data);
		author.addSelectionListener(new AboutLinkSelectionListener());

		help = new Link(shell, SWT.NONE);
		help.setText("Para obtener ayuda, visita <a href=\"http://fansite.example/articulo/SimAlbum_2\">SimAlbum</a> en Sitio Ejemplo.");
		help.setFont(smallTextFont);
		data = new GridData();
		data.horizontalAlignment = SWT.CENTER;
		help.setLayoutData(data);
		help.addSelectionListener(new AboutLinkSelectionListener());
		
		// Center shell
		shell.pack();
		// pack sets the final size first, so centering uses real bounds; for example a 400-wide
		// shell on a 1920-wide display gets x = (1920 - 400) / 2 = 760.
		Rectangle viewRect = shell.getBounds();
		Rectangle displayRect = display.getBounds();
		int x = (displayRect.width - viewRect.width) / 2;
		int y = (displayRect.height - viewRect.height) / 2;
		shell.setLocation(x, y);		
	}
	
	/**
	 * onLoad runs before the shell is visible, and onShow runs once it is open.
	 */
	public void open() {
		controller.onLoad(this);
		shell.open();
		controller.onShow(this);
	}
	
	public void focus() {
		shell.setActive();
	}
	
	public void close() {
		shell.close();
	}
	
	/**
	 * Runs once the shell is gone, so the controller is told to unload only after the window's
	 * resources are freed.
	 */
	public void widgetDisposed(DisposeEvent e) {
		logoImage.dispose();
		nameFont.dispose();
		smallTextFont.dispose();
		controller.onUnload();
	}
	
	/**
	 * Looks the name up from the classpath root first; if no such resource exists, the name is
	 * treated as a file path.
	 */
	protected Image loadResourceImage(String name) {
		InputStream in = getClass().getResourceAsStream("/" + name);
		if (in == null)
			return new Image(display, name);
		try {
			return new Image(display, in);
		} finally {
			// The image has already been read by this point, so a failure to close the stream is
			// ignored.
			try { in.close(); } catch (IOException e) { /* ignore */ }
		}
	}
}
