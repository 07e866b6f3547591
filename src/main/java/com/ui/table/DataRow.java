package com.ui.table;

import java.util.HashMap;
import java.util.Map;

/**
 *  行对象，存储了一行中所有的列值，以及行的状态
 */
public class DataRow {
    private DataRowState RowState;
    /**
     * Keyed by column name, like the table's column map.
     */
    private Map<String, DataColumn> Columns = new HashMap();

    public DataRow() {

    }

    public DataRow(Map<String, DataColumn> columns) {

        if (columns != null) {
            for (String key : columns.keySet()) {
                // Each row gets its own column copies, so setting values on a row does not change
                // the table's columns.
                Columns.put(key, columns.get(key).Copy());
            }
        }
    }


    /**
     * @return 返回列属性的map，key为列名
     */
    public Map<String, DataColumn> getColumns() {
        return Columns;
    }

    /**
     * @return 返回行状态
     */
    public DataRowState getRowState() {
        return RowState;
    }

    /**
     * 设置行状态DataRowState
     *
     * @param rowState
     */
    public void setRowState(DataRowState rowState) {
        RowState = rowState;
    }


    /**
     * 删除，就是状态上的更改，并将当前值记为原值
     */
    public void delete() {
        if (Columns != null) {
            for (Map.Entry<String, DataColumn> entry : Columns.entrySet()) {
                // Records the value being deleted as the original, which GetXml emits as OldValue
                // for RowStat 3.
                Columns.get(entry.getKey()).setOriginalValue(entry.getValue().getValue());
            }
        }
        RowState = DataRowState.Deleted;
    }

    /**
     * 确认修改，清空原值并将行状态设为Unchanged
     */
    public void AcceptChanges() {
        if (Columns == null) return;
        for (DataColumn column : Columns.values()) {
            // After this, GetXml would throw on Modified or Deleted state, but the state is also
            // reset to Unchanged.
            column.setOriginalValue(null);
        }
        RowState = DataRowState.Unchanged;
    }

    /**
     * 拒绝修改，恢复原值
     */
    public void RejectChanges() {
        if (Columns == null) return;
        for (DataColumn column : Columns.values()) {
            Object v = column.getValue(DataColumnVersion.Original);
            if (v != null) {
                // setValue keeps the original it already holds, which the next line clears;
                // read-only columns are left unchanged.
                column.setValue(v);//恢复原值
            }
            column.setOriginalValue(null);
        }
        RowState = DataRowState.Unchanged;
    }

    /**
     * 清除,将所有的原值和现值设置为空
     */
    public void clear() {
        if (Columns == null) return;
        for (DataColumn column : Columns.values()) {
            // setValue may first copy the current value into OriginalValue, so the following line
            // is needed to clear it.
            column.setValue(null);
            column.setOriginalValue(null);
        }
    }

    /**
     * 为某一列填入列值
     *
     * @param columnname 列名
     * @param value      列值
     */
    public void setValue(String columnname, Object value) {
        // Throws NullPointerException for an unknown column name.
        Columns.get(columnname).setValue(value);
    }

    /**
     * 根据列名返回列值
     *
     * @param columnname 列名
     * @return 列值
     */
    public Object getValue(String columnname) {
        return Columns.get(columnname).getValue();
    }

    /**
     * 根据列名和列版本，选出对应的列值
     *
     * @param columnname 列名
     * @param ver        列版本
     * @return 列值
     */
    public Object getValue(String columnname, DataColumnVersion ver) {
        return Columns.get(columnname).getValue(ver);
    }

}
