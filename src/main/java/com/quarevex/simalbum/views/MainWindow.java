/*
 * Builds and owns the SWT main window. A horizontal sash holds a family combo and two tabbed entry
 * tables on the left, and a toolbar, zoomable image canvas and bold caption on the right. Widget
 * events go to helper objects (populators, toolbar and image handlers, tab adapter) built with the
 * controller. The controller drives the window back through the public methods here to fill
 * tables, select entries and show images and captions, and entry navigation works on whichever
 * table tab is selected. The caption font and the shell and toolbar icons are released when the
 * shell is disposed, after which the controller is told to unload.
 */
package com.quarevex.simalbum.views;

import com.quarevex.simalbum.controllers.MainController;
import com.quarevex.simalbum.model.Entry;
import com.quarevex.simalbum.model.Family;
import com.quarevex.simalbum.model.Neighbourhood;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MainWindow implements DisposeListener {
	/**
	 * Index values must match the order in which the TabItems are added in the constructor.
	 * selectMainTab passes them to TabFolder.setSelection, and getCurrentEntryPopulator maps the
	 * same 0 and 1 back to a table.
	 */
	public static enum MainTab {
		ALBUM(0), ALL(1);

		private final int index;

		private MainTab(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
	}

	private static final Point THUMBNAIL_SIZE = new Point(50, 35);
	/**
	 * Thumbnail width plus a 5-pixel margin gives 50 + 5 = 55 pixels for the fixed photo column.
	 */
	private static final int THUMBNAIL_COLUMN_WIDTH = THUMBNAIL_SIZE.x + 5;

	private final MainController controller;

	private final Display display;
	private final Shell shell;

	private final SashForm sashForm;
	private final Composite sashChildLeft;
	private final Composite sashChildRight;

	private final Combo familyCombo;
	private final FamilyComboPopulator familyPop;
	private final TabFolder tabLeft;

	private final Composite tabAlbum;
	private final Table tableAlbum;
	private final EntryTablePopulator albumPop;

	private final Composite tabAll;
	private final Table tableAll;
	private final EntryTablePopulator allPop;

	private final ToolBar toolBar;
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

	private final ImageCanvas image;
	private final Label caption;
	/**
	 * Not final, but it is assigned only once, in the constructor. It is a font created by this
	 * window, so it is disposed in widgetDisposed.
	 */
	private Font captionFont;

	// TODO: Wrap caption label so as to be in multiple lines if needed

	public MainWindow(MainController controller, Display display) {
		// Builds the whole widget tree without showing it; open must be called afterwards.
		this.controller = controller;
		this.display = display;

		this.shell = new Shell(display);
		this.shell.setLayout(new FillLayout());
		this.shell.setImage(loadResourceImage("icons/Main.png"));
		this.shell.setText("SimAlbum");
		this.shell.addDisposeListener(this);

		this.sashForm = new SashForm(shell, SWT.HORIZONTAL);
		this.sashChildLeft = new Composite(sashForm, SWT.NONE);
		sashChildLeft.setLayout(new GridLayout(1, false));
		this.familyCombo = new Combo(sashChildLeft, SWT.DROP_DOWN | SWT.READ_ONLY);
		familyCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		familyCombo.setVisibleItemCount(20);
		this.familyPop = new FamilyComboPopulator(controller, familyCombo);

		this.tabLeft = new TabFolder(sashChildLeft, SWT.NONE);
		tabLeft.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tabLeft.addSelectionListener(new MainTabSelectionAdapter(controller, tabLeft));

		TabItem item = new TabItem(tabLeft, SWT.NONE);
		item.setText("Álbum");
		this.tabAlbum = new Composite(tabLeft, SWT.NONE);
		this.tabAlbum.setLayout(new FillLayout());
		item.setControl(tabAlbum);

		// SWT.VIRTUAL lets the table create rows on demand rather than all at once, and
		// FULL_SELECTION highlights the whole row.
		this.tableAlbum = new Table(tabAlbum, SWT.VIRTUAL | SWT.FULL_SELECTION);
		TableColumn tCol1 = new TableColumn(tableAlbum, SWT.LEFT);
		tCol1.setText("Foto");
		TableColumn tCol2 = new TableColumn(tableAlbum, SWT.NONE);
		tCol2.setText("Texto");
		// Hooked to the tab composite's move and resize events and given the 55-pixel thumbnail
		// column width.
		tabAlbum.addControlListener(new OneFixedOneResizableColumnTableAdapter(tabAlbum, tableAlbum, tCol1, tCol2, THUMBNAIL_COLUMN_WIDTH));
		this.albumPop = new EntryTablePopulator(controller, tableAlbum, THUMBNAIL_SIZE);

		item = new TabItem(tabLeft, SWT.NONE);
		item.setText("Todas");
		this.tabAll = new Composite(tabLeft, SWT.NONE);
		this.tabAll.setLayout(new FillLayout());
		item.setControl(tabAll);
		this.tableAll = new Table(tabAll, SWT.VIRTUAL | SWT.FULL_SELECTION);
		tCol1 = new TableColumn(tableAll, SWT.LEFT);
		tCol1.setText("Foto");
		tCol2 = new TableColumn(tableAll, SWT.NONE);
		tCol2.setText("Archivo");
		tabAll.addControlListener(new OneFixedOneResizableColumnTableAdapter(tabAll, tableAll, tCol1, tCol2, THUMBNAIL_COLUMN_WIDTH));
		this.allPop = new EntryTablePopulator(controller, tableAll, THUMBNAIL_SIZE);

		this.sashChildRight = new Composite(sashForm, SWT.NONE);
		sashChildRight.setLayout(new GridLayout(1, false));

		this.toolBar = new ToolBar(sashChildRight, SWT.FLAT);
		toolBar.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false, 1, 1));
		this.toolOpen = new ToolItem(toolBar, SWT.PUSH);
		toolOpen.setImage(loadResourceImage("icons/Open.gif"));
		toolOpen.setToolTipText("Buscar partidas...");
		// Separators need no field: their position comes from creation order.
		new ToolItem(toolBar, SWT.SEPARATOR);
		this.toolPrev = new ToolItem(toolBar, SWT.PUSH);
		toolPrev.setImage(loadResourceImage("icons/Left.gif"));
		toolPrev.setToolTipText("Anterior");
		this.toolNext = new ToolItem(toolBar, SWT.PUSH);
		toolNext.setImage(loadResourceImage("icons/Right.gif"));
		toolNext.setToolTipText("Siguiente");
		new ToolItem(toolBar, SWT.SEPARATOR);
		this.toolZoomIn = new ToolItem(toolBar, SWT.PUSH);
		toolZoomIn.setImage(loadResourceImage("icons/ZoomIn.gif"));
		toolZoomIn.setToolTipText("Acercar");
		this.toolZoomOut = new ToolItem(toolBar, SWT.PUSH);
		toolZoomOut.setImage(loadResourceImage("icons/ZoomOut.gif"));
		toolZoomOut.setToolTipText("Alejar");
		this.toolZoomFit = new ToolItem(toolBar, SWT.PUSH);
		toolZoomFit.setImage(loadResourceImage("icons/Fit.gif"));
		toolZoomFit.setToolTipText("Ajustar");
		this.toolZoomOrig = new ToolItem(toolBar, SWT.PUSH);
		toolZoomOrig.setImage(loadResourceImage("icons/Original.gif"));
		toolZoomOrig.setToolTipText("Zoom original");
		new ToolItem(toolBar, SWT.SEPARATOR);
		this.toolSave = new ToolItem(toolBar, SWT.PUSH);
		toolSave.setImage(loadResourceImage("icons/Save.gif"));
		toolSave.setToolTipText("Guardar imagen como...");
		this.toolExport = new ToolItem(toolBar, SWT.PUSH);
		toolExport.setImage(loadResourceImage("icons/Album.gif"));
		toolExport.setToolTipText("Exportar álbum a Web como...");
		new ToolItem(toolBar, SWT.SEPARATOR);
		this.toolHelp = new ToolItem(toolBar, SWT.PUSH);
		toolHelp.setImage(loadResourceImage("icons/Help.gif"));
		toolHelp.setToolTipText("Acerca de...");

		// The handler is not stored; it stays reachable through the listeners it registers on the
		// toolbar items.
		new MainToolbarHandler(controller, toolOpen, toolPrev, toolNext, 
				toolZoomIn, toolZoomOut, toolZoomFit, toolZoomOrig, toolSave, toolExport, toolHelp);

		this.image = new ImageCanvas(sashChildRight, SWT.NONE);
		image.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		new ImageHandler(controller, image);

		this.caption = new Label(sashChildRight, SWT.CENTER | SWT.WRAP);
		caption.setText("");
		caption.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 1, 1));
		// The caption font is derived from the label's default font: the first FontData entry,
		// with bold added and the height raised by 4 points. For example, a 9-point default
		// becomes 13-point bold.
		FontData srcFont = caption.getFont().getFontData()[0];
		srcFont.setStyle(srcFont.getStyle() | SWT.BOLD);
		srcFont.setHeight(srcFont.getHeight() + 4); // TODO: Calculate a better default size
		this.captionFont = new Font(display, srcFont);
		caption.setFont(captionFont);

		// Weights 2 and 6 split the sash width 1:3. In the default 800-pixel-wide window the left
		// side gets about 200 pixels and the right side about 600, less the sash and window trim.
		sashForm.setWeights(new int[] { 2, 6 });
		tabLeft.pack();
		shell.setSize(800, 600); // Default window size
	}

	/*
	 * MAIN INTERFACE
	 */
	
	public void open() {
		// Order matters: onLoad runs while the shell is still hidden, and onShow runs only after
		// shell.open().
		controller.onLoad(this);
		
		shell.open();
		
		controller.onShow(this);
	}
	
	public Shell getShell() {
		return shell;
	}

	public void setNeighbourhoods(Map<String, Neighbourhood> neighbourhoods) {
		// Only the map's values reach the combo populator; the keys are not used.
		familyPop.setNeighbourhoods(neighbourhoods.values());
	}

	public void selectMainTab(MainTab tab) {
		// The tab is switched first, and the controller is told afterwards. By then
		// getCurrentEntryPopulator already returns the table for the new tab.
		tabLeft.setSelection(tab.getIndex());
		
		switch (tab) {
		case ALBUM:
			controller.onAlbumTabSelected();
			break;
		case ALL:
			controller.onAllTabSelected();
			break;
		}
	}
	
	public void setAlbumTableContents(Neighbourhood neighbourhood, Family family, Entry album[]) {
		albumPop.setEntries(neighbourhood, family, album);
	}

	public void setAllTableContents(Neighbourhood neighbourhood, Family family, Entry album[]) {
		allPop.setEntries(neighbourhood, family, album);
	}

	/**
	 * A null file clears the canvas; otherwise the canonical path is loaded and the image is
	 * fitted to the canvas. getCanonicalPath can throw an IOException, which passes on to the
	 * caller.
	 */
	public void setImage(File file) throws IOException {
		if (file == null) {
			image.clearImage();
		} else {
			image.loadImage(file.getCanonicalPath());
			image.fitCanvas();
		}
	}

	public void setImageCaption(String text) {
		caption.setText(text);
		// pack sizes the label to the new text, and laying out the parent then repositions it in
		// the grid.
		caption.pack();
		caption.getParent().layout();
	}

	/**
	 * Every call creates a new Image that the caller must dispose. Those set on the shell and on
	 * the toolbar items are freed in widgetDisposed.
	 */
	protected Image loadResourceImage(String name) {
		// Names resolve from the classpath root, so "icons/Open.gif" is looked up as
		// "/icons/Open.gif".
		InputStream in = getClass().getResourceAsStream("/" + name);
		if (in == null) {
			// Not on the classpath: fall back to loading it as a file
			return new Image(display, name);
		}
		// The stream is closed whether or not decoding succeeds. A failure to close is ignored, so
		// it cannot replace the returned image or the decoding error.
		try {
			return new Image(display, in);
		} finally {
			try { in.close(); } catch (IOException e) { /* ignore */ }
		}
	}

	public void imageZoomIn() {
		image.zoomIn();
	}
	public void imageZoomOut() {
		image.zoomOut();
	}
	public void imageFit() {
		image.fitCanvas();
	}
	public void imageZoomOriginal() {
		image.showOriginal();
	}

	public void clearAll() {
		familyPop.clear();
		albumPop.clear();
		allPop.clear();
		image.clearImage();
		caption.setText("");
	}
	
	protected EntryTablePopulator getCurrentEntryPopulator() {
		// Maps the selected tab index back to its populator, matching MainTab: 0 is the album
		// table and 1 is the all-entries table. Any other index, including -1 when no tab is
		// selected, yields null.
		switch(tabLeft.getSelectionIndex()) {
		case 0:
			return albumPop;
		case 1:
			return allPop;
		default:
			return null;
		}
	}
	
	public int getCurrentEntryCount() {
		// This method and the two after it act on whichever tab is selected at call time, so the
		// same controller code navigates either table.
		return getCurrentEntryPopulator().getEntryCount();
	}
	
	public int getCurrentEntryIndex() {
		return getCurrentEntryPopulator().getSelectedEntryIndex();
	}
	
	public void setCurrentEntryIndex(int index) {
		getCurrentEntryPopulator().setSelectedEntryIndex(index);
	}
	
	public Image getCurrentImage() {
		return image.getSourceImage();
	}
	
	
	
	/*
	 * SWT CONTROLLER INTERFACE 
	 */

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// This is called once, when the shell is disposed, which includes the user closing the
		// window. Its children still stand here, so the font and images made for them are freed.
		captionFont.dispose();
		// The shell icon is freed first. The loop then frees each toolbar icon, skipping
		// separators, whose image is null, before the controller is told to unload.
		shell.getImage().dispose();
		for (ToolItem tool : toolBar.getItems()) {
			if (tool.getImage() != null) tool.getImage().dispose();
		}
		controller.onUnload(this);
	}
}
