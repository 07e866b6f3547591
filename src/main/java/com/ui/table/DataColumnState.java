/*
 * States a column can be marked with, named like the row states.
 */
package com.ui.table;

public enum DataColumnState {
    Added, Deleted, Detached, Modified, Unchanged,
}
