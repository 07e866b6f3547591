/*
 * Holds one column's properties and values in a single string-keyed map, ColMap, which each
 * constructor fills with defaults through Inlit before setting the name or type. Getters and
 * setters read and write fixed keys in that map, so the value stored under a key must match the
 * cast its getter applies. Values come in three versions: current, default and original. setValue
 * records the value before the first change as the original, and Copy gives a new column whose map
 * starts with this one's entries.
 */
package com.ui.table;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 *  列对象，描述了列名、原始值、当前值、默认值、类型是否为空、是否只读、前缀名等一列所拥有的属性
 */
public class DataColumn {
    /**
     * Public and mutable, so a wrong-typed value put under a known key makes the matching getter's
     * cast fail.
     */
    public Map<String, Object> ColMap;

    public DataColumn() {
        Inlit();
    }

    public DataColumn(String columnName) {
        Inlit();
        ColMap.put("ColumnName", columnName);
    }

    public DataColumn(String columnName, int dataType) {
        Inlit();
        ColMap.put("ColumnName", columnName);
        ColMap.put("DataType", dataType);
    }

    /**
     * 初始化
     */
    private void Inlit() {
        ColMap = new HashMap();
        ColMap.put("ColumnName", "");
        ColMap.put("ColumnPrefix", "");
        ColMap.put("AllowNull", true);
        // DataType is a java.sql.Types code; a column holds strings unless set otherwise.
        ColMap.put("DataType", Types.VARCHAR);
        ColMap.put("DefaultValue", "");
        // Null means no change has been recorded, and setValue fills the original only while it is
        // null.
        ColMap.put("OriginalValue", null);
        ColMap.put("CurrentValue", "");
        ColMap.put("DefaultValueIsNull", true);
        ColMap.put("ReadOnly", false);
    }

    public String getColumnName() {
        return ColMap.get("ColumnName").toString();
    }

    public void setColumnName(String columnName) {
        ColMap.put("ColumnName", columnName);
    }

    public String getColumnPrefix() {
        return ColMap.get("ColumnPrefix").toString();
    }

    public void setColumnPrefix(String columnPrefix) {
        ColMap.put("ColumnPrefix", columnPrefix);
    }

    public Boolean getAllowNull() {
        return (Boolean) ColMap.get("AllowNull");
    }

    public void setAllowNull(Boolean allowNull) {
        ColMap.put("AllowNull", allowNull);
    }

    public int getDataType() {
        return (Integer) ColMap.get("DataType");
    }

    public void setDataType(int dataType) {
        ColMap.put("DataType", dataType);
    }

    public Object getValue() {
        return ColMap.get("CurrentValue");
    }

    /**
     * A null version throws NullPointerException from equals, and each of the three enum values
     * maps to one key.
     */
    public Object getValue(DataColumnVersion version) {
        if (version.equals(DataColumnVersion.Current)) {
            return ColMap.get("CurrentValue");
        } else if (version.equals(DataColumnVersion.Default)) {
            return ColMap.get("DefaultValue");
        } else if (version.equals(DataColumnVersion.Original)) {
            return ColMap.get("OriginalValue");
        }
        return null;
    }

    //仅当本列ReadOnly为false的时候才能设置值
    public void setValue(Object Value) {
        if (ColMap.get("ReadOnly").equals(false)) {
            // 原值、现值更换: the value before the first change is kept as the original until
            // AcceptChanges or RejectChanges clears it.
            if (ColMap.get("OriginalValue") == null)
                ColMap.put("OriginalValue", ColMap.get("CurrentValue"));
            // Example: a fresh column holds current "", so setValue("a") stores original "" and
            // current "a", and a later setValue("b") keeps original "".
            ColMap.put("CurrentValue", Value);
        }
    }

    public void setOriginalValue(Object originalValue) {
        ColMap.put("OriginalValue", originalValue);
    }

    public void setDefaultValue(Object defaultValue) {
        ColMap.put("DefaultValue", defaultValue);
    }

    public Boolean getDefaultValueIsNull() {
        return (Boolean) ColMap.get("DefaultValueIsNull");
    }

    public void setDefaultValueIsNull(Boolean defaultValueIsNull) {
        ColMap.put("DefaultValueIsNull", defaultValueIsNull);
    }

    public Boolean getReadOnly() {
        return (Boolean) ColMap.get("ReadOnly");
    }

    public void setReadOnly(Boolean readOnly) {
        ColMap.put("ReadOnly", readOnly);
    }

    public DataColumn Copy() {
        DataColumn newcol = new DataColumn();
        // Entries overwrite the constructor's defaults in a separate map, so setValue on one
        // column leaves the other as it is, though mutable value objects are shared.
        newcol.ColMap.putAll(ColMap);
        return newcol;
    }

}
