/*
 * Fills a Combo with each neighbourhood followed by its families, and keeps a matching array of
 * item data so that a selected index can be mapped back to model objects. On a selection, the
 * controller is told whether a neighbourhood or a family was chosen.
 */
package com.quarevex.simalbum.views;

import com.quarevex.simalbum.controllers.MainController;
import com.quarevex.simalbum.model.Family;
import com.quarevex.simalbum.model.Neighbourhood;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class FamilyComboPopulator implements Listener {
	public enum ComboItemType {
		NEIGHBOURHOOD,
		FAMILY,
	};
	
	/**
	 * Tags a combo row as a neighbourhood heading or a family within that neighbourhood.
	 */
	class FamilyComboItemData {
		protected final ComboItemType type;
		protected Neighbourhood neighbourhood;
		protected Family family;
		
		public FamilyComboItemData(Neighbourhood neighbourhood) {
			this.type = ComboItemType.NEIGHBOURHOOD;
			this.neighbourhood = neighbourhood;
		}
		
		public FamilyComboItemData(Neighbourhood neighbourhood, Family family) {
			this.type = ComboItemType.FAMILY;
			this.neighbourhood = neighbourhood;
			this.family = family;
		}
		
		public ComboItemType getType() {
			return type;
		}
		
		public Neighbourhood getNeighbourhood() {
			return neighbourhood;
		}
		
		public Family getFamily() {
			return family;
		}
		
		@Override
		public String toString() {
			// An empty name is replaced by a placeholder; for a family, the placeholder includes
			// its hex id.
			switch (type) {
			case NEIGHBOURHOOD:
				String name = neighbourhood.getName();
				if (name.length() == 0) {
					name = "(barrio Maxis desconocido)";
				}
				return name;
			case FAMILY:
				name = family.getName();
				if (name.length() == 0) {
					name = "(familia Maxis " + family.getIdHex() + ")";
				}
				// The leading spaces indent families under their neighbourhood in the list.
				return "   " + name;
			}
			return "(algo raro)";
		}
	}
	
	protected final MainController controller;
	protected final Combo combo;
	protected FamilyComboItemData[] data;
	
	public FamilyComboPopulator(MainController controller, Combo combo) {
		this.controller = controller;
		this.combo = combo;
		combo.addListener(SWT.Selection, this);
	}

	
	public void setNeighbourhoods(Collection<Neighbourhood> neighbourhoods) {
		// Without clearing first, the new rows would be added after the old ones, and indices
		// would no longer match data.
		if (data != null) {
			clear();
		}
		
		ArrayList<FamilyComboItemData> newData;
		newData = new ArrayList<FamilyComboItemData>();
		
		Iterator<Neighbourhood> it1 = neighbourhoods.iterator();
		while (it1.hasNext()) {
			Neighbourhood neighbourhood = it1.next();
			
			FamilyComboItemData neighbourhoodItem = new FamilyComboItemData(neighbourhood);
			// Each combo.add is paired with newData.add in the same order, so combo index i always
			// matches data[i].
			combo.add(neighbourhoodItem.toString());
			newData.add(neighbourhoodItem);
			
			Iterator<Family> it2 = neighbourhood.getFamilies().iterator();
			while (it2.hasNext()) {
				Family family = it2.next();
				FamilyComboItemData familyItem = new FamilyComboItemData(neighbourhood, family);
				combo.add(familyItem.toString());
				newData.add(familyItem);
			}
		}
		
		data = newData.toArray(new FamilyComboItemData[newData.size()]);
	}

	public void handleEvent(Event event) {
		if (data == null) {
			return; /* No data initialized */
		}
		switch (event.type) {
		case SWT.Selection:
			int i = combo.getSelectionIndex();
			// An index of -1 means nothing is selected.
			if (i == -1) {
				return;
			}
			FamilyComboItemData cdata = data[i];
			switch (cdata.getType()) {
			case NEIGHBOURHOOD:
				controller.onSelectNeighbourhood(cdata.getNeighbourhood());
				break;
			case FAMILY:
				controller.onSelectFamily(cdata.getNeighbourhood(), cdata.getFamily());
				break;
			}
			break;
		}
	}
	
	/**
	 * Empties both the combo and data, so handleEvent ignores any events until new neighbourhoods
	 * are set.
	 */
	public void clear() {
		combo.removeAll();
		data = null;		
	}
}
