package com.quarevex.simalbum.views;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * When the composite holding the table is resized, the first column keeps its fixed width and
 * the second one fills the rest of the table's client width.
 */
public class OneFixedOneResizableColumnTableAdapter extends ControlAdapter {
	protected final Composite composite;
	protected final Table table;
	protected final TableColumn fixedColumn;
	protected final TableColumn resizableColumn;
	protected final int fixedWidth;
	
	public OneFixedOneResizableColumnTableAdapter(Composite composite, Table table,
			TableColumn fixedColumn, TableColumn resizableColumn, int fixedWidth) {
		this.composite = composite;
		this.table = table;
		this.fixedColumn = fixedColumn;
		this.resizableColumn = resizableColumn;
		this.fixedWidth = fixedWidth;
	}
	
	@Override
	public void controlResized(ControlEvent e) {
		// The composite is resized before its layout resizes the table, so lay it out first.
		composite.layout();
		fixedColumn.setWidth(fixedWidth);
		resizableColumn.setWidth(Math.max(0, table.getClientArea().width - fixedWidth));
	}
}
