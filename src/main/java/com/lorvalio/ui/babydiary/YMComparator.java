/*
 * Compares o2 to o1 with getTime's compareTo, so the larger time value sorts first.
 */
package com.lorvalio.ui.babydiary;

import com.lorvalio.ui.model.GridItem;

import java.util.Comparator;

/**
 * Orders album pictures by their day ("yyyy年MM月dd日"), newest day first.
 */
public class YMComparator implements Comparator<GridItem> {

	@Override
	public int compare(GridItem o1, GridItem o2) {
		return o2.getTime().compareTo(o1.getTime());
	}
}
