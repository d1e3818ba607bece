package de.dortaren.sf.framework.goodies;

import javax.swing.event.ListDataEvent;

/**
 * This class represents a changes in the contents of a ListModel.
 */
public class ListDataSortedEvent extends ListDataEvent {
	private int[] positions;
	
	/**
	 * 
	 * @param source the source of the event
	 * @param positions the changes in order (by array)
	 */
	public ListDataSortedEvent(Object source, int[] positions) {
		// Type 0 is CONTENTS_CHANGED over 0 to positions.length-1; an empty array gives -1 as the
		// upper bound.
		super(source, 0, 0, positions.length-1);
		this.positions = positions;
	}

	public int[] getPositions() {
		return positions;
	}
}
