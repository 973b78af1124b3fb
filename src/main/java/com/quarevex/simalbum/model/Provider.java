package com.quarevex.simalbum.model;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class Provider {
	protected final String GAME_DIR_PREFERENCE = "SaveGameDir";
	protected final Shell shell;
	protected Preferences prefs;
	
	protected String savedGameDir;
	
	protected HashMap<String, Neighbourhood> neighbourhoods;
	
	protected String mapVersion;
	protected String mapAuthor;
	
	protected final HashMap<String, String> neighbourhoodMap;
	protected final HashMap<String, HashMap<Long,String> > familyMap; 
	
	public Provider(Shell shell) {
		this.prefs = Preferences.userNodeForPackage(getClass());
		this.mapVersion = null;
		this.mapAuthor = null;
		this.shell = shell;
		this.neighbourhoodMap = new HashMap<String,String>();
		this.familyMap = new HashMap<String,HashMap<Long,String> >();
		
		// Translations must load before the first scan, because onUpdatedFamily reads them while
		// update() runs.
		readMaxisMap();

		savedGameDir = getSavedGameDir();
		// Only a preference saved earlier skips the dialog. A cancelled dialog saves nothing, so
		// the user is asked again on the next start.
		if (savedGameDir == null) {
			savedGameDir = getDefaultSavedGameDir();
			if (savedGameDir != null) {
				setSavedGameDir(savedGameDir);
			}
		}
		update();
	}
	
	protected void readMaxisMap() {
		MaxisMapParser p = new MaxisMapParser(this);
		try {
			p.parse();
		} catch (Exception e) {
			e.printStackTrace();
			// TODO Abort
		}		
	}
	
	protected String getSavedGameDir() {
		return prefs.get(GAME_DIR_PREFERENCE, null);
	}
	
	protected void setSavedGameDir(String dir) {
		prefs.put(GAME_DIR_PREFERENCE, dir);
	}
	
	protected String getDefaultSavedGameDir() {
		DirectoryDialog dirChooser = new DirectoryDialog(shell, SWT.NONE);
		dirChooser.setText("Carpeta de partidas");
		dirChooser.setMessage("Escoge la carpeta Los Sims 2 donde tienes tus partidas (normalmente en Mis Documentos)");
		return dirChooser.open();
	}
	
	public boolean requestNewSavedGameDir() {
		DirectoryDialog dirChooser = new DirectoryDialog(shell, SWT.NONE);
		dirChooser.setText("Carpeta de partidas");
		dirChooser.setMessage("Escoje la carpeta Los Sims 2 donde tienes tus partidas (normalmente en Mis Documentos)");
		String dirname = dirChooser.open();
		
		if (dirname != null) {
			this.savedGameDir = dirname;
			// Rescans before saving the preference. On cancel the old directory and data are kept.
			update();
			setSavedGameDir(dirname);
			return true;
		} else {
			return false;
		}
	}
	
	public void update() {
		// Rebuilt from scratch on every call. Maps handed out earlier by getNeighbourhoods keep
		// their old contents.
		this.neighbourhoods = new HashMap<String, Neighbourhood>();
		
		/*
		 * First scan the top-level Storytelling dir, then each neighbourhood's
		 */
		File dir = new File(savedGameDir, "Storytelling");
		scanStorytellingDir(dir);
		
		dir = new File(savedGameDir, "Neighborhoods");
		if (dir.isDirectory()) {
			String[] files = dir.list();
			for (int i = 0; i < files.length; i++) {
				File file = new File(dir, files[i]);
				if (file.isDirectory()) {
					File story = new File(new File(dir, files[i]), "Storytelling");
					scanStorytellingDir(story);
				}
			}			
		}
	}
	
	protected void scanStorytellingDir(File dir) {
		if (!dir.isDirectory()) return;
		
		String[] files = dir.list(new WebEntryFilter());
		for (int i = 0; i < files.length; i++) {
			File file = new File(dir, files[i]);
			if (file.isFile()) {
				scanXMLFile(file);
			}
		}
	}
	
	/**
	 * A file that fails to parse is logged and skipped, so the rest of the scan goes on.
	 */
	protected void scanXMLFile(File file) {
		WebEntryParser parser = new WebEntryParser(file, this);
		try {
			parser.parse();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Ignoring " + file.getName());
		}		
	}
	
	/**
	 * Called to create a new {@link Family} for a web entry file.
	 * @param file The web entry file being parsed.
	 * @return The created instance.
	 */
	public Family onNewFamily(File file) throws IOException {
		// The family's path is the web entry file's directory, and its snapshots are looked up
		// there.
		return new Family(file.getParent());
	}
	
	/**
	 * Called when some {@literal Family} Entry fields have been updated.
	 * @param family The updated instance.
	 */
	public void onUpdatedFamily(Family family) {
		String neighbourhoodName = family.getNeighbourhoodName();
		// Family maps are keyed by the game's neighbourhood name, so they are looked up before renaming
		HashMap<Long,String> neighFamilyMap = familyMap.get(neighbourhoodName);

		// Map neighbourhoodName
		String neighbourhoodTranslated = neighbourhoodMap.get(neighbourhoodName);		
		if (neighbourhoodTranslated != null) {
			neighbourhoodName = neighbourhoodTranslated;
			family.setNeighbourhoodName(neighbourhoodName);
		}
		
		// Set Family title
		if (neighFamilyMap != null) {
			String familyTranslated = neighFamilyMap.get(family.getId());
			if (familyTranslated != null) {
				family.setName(familyTranslated);
			}
		}
		
		// Grouped by translated name, so families whose neighbourhood names translate alike share
		// one neighbourhood.
		Neighbourhood neighbourhood = neighbourhoods.get(neighbourhoodName);
		if (neighbourhood == null) {
			neighbourhood = new Neighbourhood();
			neighbourhood.setName(neighbourhoodName);
			neighbourhoods.put(neighbourhoodName, neighbourhood);
		}
		
		if (family.lotId == 0) { // No lot: this is the neighbourhood album
			// FIXME Detect this by .lotName?
			neighbourhood.setNeighbourhoodAlbum(family);
		} else { // Regular family
			neighbourhood.putFamily(family);
		}
	}
	
	/**
	 * Called to create a new {@link AlbumEntry} for a web entry file.
	 * @param file The web entry file being parsed.
	 * @return The created instance.
	 */
	public AlbumEntry onNewAlbumEntry(File file) throws IOException {
		// Album entries also resolve their files in the web entry file's directory.
		return new AlbumEntry(file.getParent());
	}
	
	/**
	 * Called when some {@link AlbumEntry} fields have been updated.
	 * @param entry The updated instance.
	 */
	public void onUpdatedAlbumEntry(Family family, AlbumEntry entry) {
		family.addAlbumEntry(entry);
	}	
	
	public void setMaxisMapInUse(String version, String author) {
		// Absent attributes get defaults here. Null fields mean no map was read, and the getters
		// report that case separately.
		if (version == null) {
			mapVersion = "1";
		} else {
			mapVersion = version;
		}
		if (author == null) {
			mapAuthor = "desconocido";
		} else {
			mapAuthor = author;
		}
	}
	
	public String getMaxisMapAuthor() {
		if (mapAuthor == null) return "nadie";
		return mapAuthor;
	}
	
	public String getMaxisMapVersion() {
		if (mapVersion == null) return "(ninguno)";
		return mapVersion;
	}
	
	public void addNeighbourhoodMap(String match, String translation) {
		// Adds an empty family map only if none exists, keeping entries from Family elements
		// parsed earlier. A repeated match replaces its translation.
		neighbourhoodMap.put(match, translation);
		if (!familyMap.containsKey(match)) {
			familyMap.put(match, new HashMap<Long,String>());
		}
	}
	
	public void addFamilyMap(String matchNeighbourhood, Long matchFamily, String translation) {
		// Creates the per-neighbourhood map on first use. A repeated family id replaces its
		// translation.
		if (!familyMap.containsKey(matchNeighbourhood)) {
			HashMap<Long,String> f = new HashMap<Long,String>();
			f.put(matchFamily,translation);
			familyMap.put(matchNeighbourhood, f);
		} else {
			familyMap.get(matchNeighbourhood).put(matchFamily,translation);
		}
	}
	
	public Map<String,Neighbourhood> getNeighbourhoods() {
		return neighbourhoods;
	}
	
	public Set<String> getNeighbourhoodNames() {
		return neighbourhoods.keySet();
	}
}
