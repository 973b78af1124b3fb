/*
 * Copies an image file to a destination using a FileChannel transfer; the destination is either
 * given to the constructor or picked by the user in a save dialog. Errors are shown in message
 * boxes rather than thrown, so callers cannot tell from run whether the copy succeeded.
 */
package com.quarevex.simalbum.controllers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class ImageSaveAction implements Runnable 
{
	protected final Shell parent;
	protected File src;
	protected File dst;
	
	public ImageSaveAction(Shell parent, File src)
	{
		this.parent = parent;
		this.src = src;
		this.dst = null;
	}
	
	/**
	 * No dialog is shown; the image is copied straight to <code>dst</code>.
	 */
	public ImageSaveAction(Shell parent, File src, File dst) 
	{
		this.parent = parent;
		this.src = src;
		this.dst = dst;
	}
	
	@Override
	public void run() {
		// In dialog mode, a cancelled dialog, a declined overwrite or a creation error leaves dst
		// null, and nothing is copied.
		if (dst == null) {
			try {
				String filename = getDestinationFilename();
				if (filename == null) return;
				dst = createDestinationFile(filename);
			} catch (IOException e) {
				showError("No se ha podido crear el archivo.");
			}
		}
		if (dst == null) return;
		
		/* Copy file */
		try {
			FileChannel srcChan, dstChan;
			try {
				srcChan = new FileInputStream(src).getChannel();
			} catch (FileNotFoundException e) {
				showError("No se ha podido leer el archivo de imágen.");
				return;
			}
			try {
				dstChan = new FileOutputStream(dst).getChannel();
			} catch (FileNotFoundException e) {
				// The source channel is already open, so it is closed before returning when the
				// destination cannot be opened.
				srcChan.close();
				showError("No se ha podido escribir en el archivo.");
				return;
			}
			try {
				// Copies the whole source from position zero. FileOutputStream has already emptied
				// any existing destination, so an older, longer file leaves no trailing bytes.
				dstChan.transferFrom(srcChan, 0, srcChan.size());
			} finally {
				srcChan.close();
				dstChan.close();
			}
		} catch (IOException e) {
			showError("Ha habido un problema al guardar la imágen.");
		}
	}
	
	protected String getDestinationFilename() {
		FileDialog dialog = new FileDialog(parent, SWT.SAVE);
		dialog.setText("Guardar imágen como");
		dialog.setFileName(src.getName());
		dialog.setFilterNames(new String[] { "Imágenes JPEG" });
		dialog.setFilterExtensions(new String[] { "*.jpg" });
		return dialog.open();
	}

	protected File createDestinationFile(String filename) throws IOException {
		File dst = new File(filename);
		// createNewFile returns false when the file already exists, and the user then decides
		// whether to replace it; declining returns null.
		if (dst.createNewFile()) return dst;
		
		if (dst.exists()) {
			MessageBox msg = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			msg.setText("Guardar imagen");
			msg.setMessage("La imágen " + dst.getName() + 
				" ya existe, ¿sobreescribir?");
			if (msg.open() == SWT.YES) {
				dst.delete();
				dst.createNewFile();
				return dst;
			}
		}
		
		return null;
	}
	
	protected void showError(String message) {
		MessageBox msg = new MessageBox(parent, SWT.ICON_WARNING);
		msg.setText("Guardar imagen");
		msg.setMessage(message);
		msg.open();
	}
}
