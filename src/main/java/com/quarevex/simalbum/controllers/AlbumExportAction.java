/*
 * Exports a family's album as HTML pages built from a template file the user picks. run asks for
 * the template and opens it along with an optional sibling per-photo template, wraps each album
 * entry with its index, asks for an output folder, then writes index.htm and one page per photo.
 * parseTemplate replaces $name and $photo.name variables and repeats %photo loops once per entry.
 * The album, the template readers and dstPath are shared fields, so loadTemplate, loadAlbum and
 * askForOutput must run before any output is written.
 */
package com.quarevex.simalbum.controllers;

import com.quarevex.simalbum.model.Entry;
import com.quarevex.simalbum.model.Family;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class AlbumExportAction implements Runnable {
	protected final static char VARIABLE_CHAR = '$';
	protected final static char LOOP_CHAR = '%';
	protected final Shell parent;
	protected final Family family;
	protected ImageEntry[] album;
	protected BufferedReader template;
	protected BufferedReader photoTemplate;
	protected File dstPath;
	
	/**
	 * Pairs an album entry with its zero-based position, which names its output files. It
	 * remembers where its images were copied, so repeated template references copy each image only
	 * once.
	 */
	class ImageEntry {
		public final Entry entry;
		public final int index;
		protected File copiedTo = null;
		protected File thumbCopiedTo = null;
		
		public ImageEntry(Entry entry, int index) {
			this.entry = entry;
			this.index = index;
		}
		
		/**
		 * Copies the snapshot into dstPath as photo_N.jpg on the first call only.
		 */
		public File getFile() {
			if (copiedTo != null) return copiedTo;
			File src = entry.getSnapshotFile();
			File dst = new File(dstPath, "photo_" + Integer.toString(index) + ".jpg");
			// ImageSaveAction reports copy errors in its own dialog and does not throw, so the
			// file is returned even when copying failed.
			ImageSaveAction action = new ImageSaveAction(parent, src, dst);
			action.run();
			copiedTo = dst;
			return dst;
		}
		
		/**
		 * Copies the thumbnail into dstPath as thumb_N.jpg on the first call only.
		 */
		public File getThumbnailFile() {
			if (thumbCopiedTo != null) return thumbCopiedTo;
			File src = entry.getThumbnailFile();
			File dst = new File(dstPath, "thumb_" + Integer.toString(index) + ".jpg");
			ImageSaveAction action = new ImageSaveAction(parent, src, dst);
			action.run();
			thumbCopiedTo = dst;
			return dst;
		}
		
		/**
		 * Matches the file name outputPhotoFiles writes for this entry, so links from
		 * $photo.page_url point at real pages.
		 */
		public String getPageUrl() {
			return "photo_" + index + ".htm";
		}
	}
	
	public AlbumExportAction(Shell parent, Family family) 
	{
		this.parent = parent;
		this.family = family;
	}
	
	@Override
	public void run() {
		File templateBase = askForTemplate();
		if (templateBase == null) return;
		try {
			loadTemplate(templateBase);
		} catch (FileNotFoundException e) {
			showError("Archivo no encontrado");
			return;
		} catch (UnsupportedEncodingException e) {
			showError(e.getLocalizedMessage());
			return;
		}
		loadAlbum(family);
		// An empty album stops before the output folder is asked for; every return from here on
		// closes the template readers opened above.
		if (album.length == 0) {
			showError("Este album no tiene fotos");
			try { closeTemplate(); } catch (IOException e) { /* ignore */ }
			return;
		}
		dstPath = askForOutput();
		if (dstPath == null) {
			try { closeTemplate(); } catch (IOException e) { /* ignore */ }
			return;
		}
		try {
			outputMainFile();
		} catch (IOException e) {
			showError(e.getLocalizedMessage());
			try { closeTemplate(); } catch (IOException ex) { /* ignore */ }
			return;
		}
		// photoTemplate is null when no sibling photo template was found, and then only index.htm
		// is written.
		if (photoTemplate != null) {
			try {
				outputPhotoFiles();
			} catch (IOException e) {
				showError(e.getLocalizedMessage());
			}
		}
		try {
			closeTemplate();
		} catch (IOException e) { /* ignore */ }
	}

	protected File askForTemplate() {
		FileDialog dialog = new FileDialog(parent, SWT.OPEN);
		dialog.setText("Escoge la plantilla a usar");
		try {
			// The dialog starts in a bundled templates folder when one is found; if it cannot be
			// resolved, the default start folder is kept.
			String templatePath = getOSTemplatePath();
			if (templatePath != null) {
				dialog.setFilterPath(templatePath);
			}
		} catch (IOException e) { /* ignore */ }
		dialog.setFilterNames(new String[] { "Archivos HTML" });
		dialog.setFilterExtensions(new String[] { "*.htm; *.html" });
		String template = dialog.open();
		if (template == null) return null;
		return new File(template);
	}
	
	protected File askForOutput() {
		DirectoryDialog dirChooser = new DirectoryDialog(parent, SWT.NONE);
		dirChooser.setText("Exportar álbum");
		dirChooser.setMessage("Escoge la carpeta donde guardar los archivos del álbum.");
		String dirname = dirChooser.open();
		if (dirname == null) return null;
		return new File(dirname);
	}
	
	protected void loadAlbum(Family family) {
		Entry[] origAlbum = family.getAlbumEntries();
		album = new ImageEntry[origAlbum.length];
		for (int i = 0; i < album.length; i++) {
			album[i] = new ImageEntry(origAlbum[i], i);
		}
	}
	
	protected void loadTemplate(File template) 
		throws FileNotFoundException, UnsupportedEncodingException {
		String templateName = template.getName();
		// Builds the per-photo template name by inserting "foto." before the last dotted part:
		// album.html gives album.foto.html, a.b.html gives a.b.foto.html, and plantilla gives
		// foto.plantilla.
		StringTokenizer nameExt = new StringTokenizer(templateName, ".");
		String templatePhotoName;
		if (nameExt.hasMoreTokens()) {
			StringWriter templatePhotoNameWriter = 
				new StringWriter(templateName.length() + 5);
			String ext = nameExt.nextToken();
			while (nameExt.hasMoreTokens()) {
				templatePhotoNameWriter.write(ext);
				templatePhotoNameWriter.write(".");
				ext = nameExt.nextToken();
			}
			templatePhotoNameWriter.write("foto.");
			templatePhotoNameWriter.write(ext);
			templatePhotoName = templatePhotoNameWriter.toString();
		} else {
			templatePhotoName = null;
		}
		if (templatePhotoName != null) {
			File templatePhoto = new File(template.getParentFile(), templatePhotoName);
			// A missing photo template is not an error; photoTemplate stays null and per-photo
			// pages are skipped.
			try {
				photoTemplate = new BufferedReader(new InputStreamReader(
					new FileInputStream(templatePhoto), "UTF-8"));
			} catch (FileNotFoundException e) { /* ignore */ }
		}
		this.template = new BufferedReader(new InputStreamReader(
			new FileInputStream(template), "UTF-8"));
	}
	
	protected void closeTemplate() throws IOException {
		if (this.template != null) {
			this.template.close();
		}
		if (this.photoTemplate != null) {
			this.photoTemplate.close();
		}
		this.template = this.photoTemplate = null;
	}
	
	protected void outputMainFile() throws IOException {
		File dst = new File(dstPath, "index.htm");
		// If the user declines to overwrite, the existing file stays, createNewFile below fails,
		// and the IOException stops the export before any photo page is written.
		if (dst.exists()) {
			MessageBox msg = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			msg.setText("Exportar álbum");
			msg.setMessage("El archivo '" + dst.getName() + "' ya existe; "
					+ "si continuas se sobreescribirán los archivos. "
					+ "¿Continuar?");
			if (msg.open() == SWT.YES) {
				dst.delete();
			}
		}
		if (!dst.createNewFile()) 
			throw new IOException("El archivo '" + dst.getName() + "' ya existe o no puede crearse");
		BufferedWriter out = new BufferedWriter(
			new OutputStreamWriter(new FileOutputStream(dst), "UTF-8"));
		parseTemplate(template, out);
		out.close();
	}
	
	protected void outputPhotoFiles() throws IOException {
		// The photo template is read into a string once because each page needs a fresh reader
		// over the same text.
		StringWriter templateWriter = new StringWriter();
		char[] buf = new char[1024];
		for (int c = photoTemplate.read(buf); c != -1; c = photoTemplate.read(buf)) {
			templateWriter.write(buf, 0, c);
		}
		String template = templateWriter.toString();
		
		for (int i = 0; i < album.length; i++) {
			File dst = new File(dstPath, album[i].getPageUrl());
			// Unlike index.htm, existing photo pages are replaced without asking.
			if (dst.exists()) {
				dst.delete();
			}
			if (!dst.createNewFile()) 
				throw new IOException("El archivo '" + dst.getName() + "' ya existe o no puede crearse");
			BufferedWriter out = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(dst), "UTF-8"));
			BufferedReader br = new BufferedReader(new StringReader(template));
			// Passing the entry as photo lets $photo.* variables resolve anywhere in the page, not
			// only inside a %photo loop.
			parseTemplate(br, out, album[i]);
			out.close();
		}
	}
	
	protected void parseTemplate(BufferedReader in, BufferedWriter out) 
		throws IOException
	{
		parseTemplate(in, out, null);
	}
	
	protected void parseTemplate(BufferedReader in, BufferedWriter out,
		ImageEntry photo) throws IOException 
	{
		// Reads one character at a time; only $ and % start markup, and everything else is copied
		// unchanged.
		for (int c = in.read(); c != -1; c = in.read()) {
			switch (c) {
			case VARIABLE_CHAR:
				boolean ignore = true;
				String varName = parseVariableName(in);
				// One part is an album variable; two parts with the prefix photo is a per-photo
				// one, so $photo.title on photo_2.htm writes entry 2's name. Anything unresolved
				// is written back as typed, including $photo.* in index.htm outside a loop, where
				// photo is null.
				String[] parts = varName.split("\\.");
				switch (parts.length) {
				case 1:
					String result = getVariable(parts[0]);
					if (result != null) {
						ignore = false;
						out.write(result);
					}
					break;
				case 2:
					if ("photo".equals(parts[0])) {
						result = getPhotoVariable(photo, parts[1]);
						if (result != null) {
							ignore = false;
							out.write(result);
						}
					}
					break;
				}
				if (ignore) {
					out.write(VARIABLE_CHAR);
					out.write(varName);
				}
				break;
			case LOOP_CHAR:
				ignore = true;
				varName = parseVariableName(in);
				// Only %photo opens a loop, whose body runs up to the pair %}; a lone % inside the
				// body is kept as text. If input ends before %}, none of the body is written.
				if ("photo".equals(varName)) {
					ignore = false;
					StringWriter subTemplate = new StringWriter();
					for (c = in.read(); c != -1; c = in.read()) {
						if (c == LOOP_CHAR) {
							/* "%}" closes the loop */
							in.mark(2);
							if (in.read() == '}') {
								doPhotoSubTemplate(subTemplate.toString(), out);
								break;
							} else {								
								in.reset();
							}
						}			
						subTemplate.write(c);
					}
				}
				
				if (ignore) {
					out.write(LOOP_CHAR);
					out.write(varName);
				}
				
				break;
			default:
				out.write(c);
				break;
			}
		}
	}
	
	protected void doPhotoSubTemplate(String template, BufferedWriter out)
		throws IOException
	{
		// Each repetition parses a fresh reader over the body with the next entry, giving the body
		// rendered once per photo in album order.
		for (int i = 0; i < album.length; i++) {
			BufferedReader br = new BufferedReader(new StringReader(template));
			parseTemplate(br, out, album[i]);
		}
	}
	
	protected String parseVariableName(BufferedReader in) 
		throws IOException {
		StringWriter sw = new StringWriter();
		// The mark is renewed after each accepted character, so the first character outside
		// letters, digits, dot and underscore is pushed back for the caller to read. The name may
		// be empty.
		in.mark(2);
		for (int c = in.read(); c != -1; c = in.read()) {
			if (Character.isLetterOrDigit(c) || c == '.' || c == '_') {
				sw.append((char) c);
				in.mark(2);
			} else {
				in.reset();
				break;
			}
		}
		return sw.toString();
	}
	
	protected String getVariable(String name) {
		if ("family".equals(name)) {
			return family.getName();
		} else if ("title".equals(name)) {
			return family.getAlbumTitle();
		} else if ("neighbourhood".equals(name)) {
			return family.getNeighbourhoodName();
		} else if ("lot_name".equals(name)) {
			return family.getLotName();
		} else if ("photo_count".equals(name)) {
			return Integer.toString(album.length);
		} else {
			return null;
		}
	}
	
	protected String getPhotoVariable(ImageEntry photo, String name) {
		if (photo == null) return null;
		if ("index".equals(name)) {
			return Integer.toString(photo.index);
		} else if ("title".equals(name)) {
			return photo.entry.getName();
		} else if ("thumb_url".equals(name)) {
			// Reading thumb_url or url copies the image into the output folder on first use, so
			// only images the template refers to are exported.
			return photo.getThumbnailFile().getName();
		} else if ("url".equals(name)) {
			return photo.getFile().getName();
		} else if ("page_url".equals(name)) {
			return photo.getPageUrl();
		} else {
			return null;
		}
	}
	
	protected String getOSTemplatePath() throws IOException 
	{
		// Looks first for a templates folder under the working directory, then for
		// resources/templates in the parent of the folder named by the BASEDIR environment
		// variable. Returns null when neither exists.
		File curDir = new File(".");
		File test = new File(curDir, "templates");
		if (test.exists()) return test.getCanonicalPath();
		String baseDir = System.getenv("BASEDIR");
		if (baseDir == null) return null;
		File appDir = new File(baseDir).getParentFile();
		test = new File(appDir, "resources");
		test = new File(test, "templates");
		if (test.exists()) return test.getCanonicalPath();
		return null;
	}
	
	protected void showError(String message) {
		MessageBox msg = new MessageBox(parent, SWT.ICON_WARNING);
		msg.setText("Exportar álbum");
		msg.setMessage(message);
		msg.open();
	}
}
