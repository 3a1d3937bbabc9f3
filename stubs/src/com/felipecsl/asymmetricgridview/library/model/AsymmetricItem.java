/*
 * Small working replacement for the 1.x AsymmetricGridView library (the served 2.0.1 has another
 * API): an item that spans columns and rows of the grid.
 */
package com.felipecsl.asymmetricgridview.library.model;

public interface AsymmetricItem {
	int getColumnSpan();

	int getRowSpan();
}
