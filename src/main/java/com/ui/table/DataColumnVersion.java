/*
 * Selects which stored value DataColumn.getValue returns: default, original or current.
 */
package com.ui.table;

public enum DataColumnVersion {
    Default, Original, Current
}
