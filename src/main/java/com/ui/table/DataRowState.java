/*
 * Row states; the XML writers encode Unchanged, Added, Modified and Deleted as RowStat 0 to 3.
 */
package com.ui.table;

public enum DataRowState {
    Added, Deleted, Detached, Modified, Unchanged,
}
