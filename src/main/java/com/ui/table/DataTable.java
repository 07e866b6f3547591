package com.ui.table;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DataTable类是内存中数据的一个表示，一个表内有列和行，它描述了一个完整的表
 */
public class DataTable {

    private Map<String, DataColumn> Columns;// 列对象词典，存储了具体列名的列信息
    /**
     * Keeps column order and positions for index access; must stay in step with Columns.
     */
    private List<String> _columnNames;//列名list
    private List<DataRow> Rows;//行列表

    private String tbname;//表名称

    public DataTable() {
        Columns = new HashMap();
        _columnNames = new ArrayList();
        Rows = new ArrayList<>();
        tbname = "";
    }

    public DataTable(Map<String, DataColumn> columns) {
        // The given map is shared, not copied, so adding columns to either table changes the
        // other's map but not its _columnNames.
        Columns = columns;
        _columnNames = new ArrayList<>();
        for (String key : Columns.keySet()) {
            _columnNames.add(key);
        }
        Rows = new ArrayList<>();
        tbname = "";
    }

    /**
     * 返回表对应的所有列
     *
     * @return 列名到列对象的map
     */
    public Map<String, DataColumn> GetColumns() {
        return Columns;
    }

    /**
     * 以当前列构造新表（共享列对象），不复制行
     *
     * @return 新对象
     */
    public DataTable Clone() {
        return new DataTable(Columns);
    }

    /**
     * 添加列，并将列名放入list中；若同名列已存在则忽略
     *
     * @param column
     */
    public void ColumnsAdd(DataColumn column) {
        // Duplicates by name are skipped, so _columnNames never holds a name twice.
        if (Columns.containsKey(column.getColumnName()))
            return;
        Columns.put(column.getColumnName(), column);
        _columnNames.add(column.getColumnName());
    }

    //删除
    public void ColumnsRemove(DataColumn column) {
        Columns.remove(column.getColumnName());
        // Removes by object, i.e. by name, not by index.
        _columnNames.remove(column.getColumnName());
    }

    public void ColumnRemove(int index) {
        Columns.remove(_columnNames.get(index));
        _columnNames.remove(index);
    }


    public DataColumn GetColumn(String columnName) {
        return Columns.get(columnName);
    }

    public DataColumn GetColumn(int index) {
        return Columns.get(_columnNames.get(index));
    }

    // 返回本表对应的所有列名
    public List<String> GetColumnNames() {
        return _columnNames;
    }

    // 根据index返回索引对应的列名
    public String GetColumnName(int index) {
        return _columnNames.get(index);
    }

    // 按照现有列创建新行
    public DataRow NewRow() {
        // New rows copy the table's columns, including their current values.
        return new DataRow(Columns);
    }

    // 返回所有行信息，其类型为行的列表
    public List<DataRow> GetRows() {
        return Rows;
    }

    // 获取某一行信息
    public DataRow GetRow(int index) {
        return Rows.get(index);
    }

    /**
     * 向现有表格中添加并标记一行新建
     *
     */

    public void RowsAdd(DataRow row) {
        Rows.add(row);
        // Any prior state is overwritten; Merge, Select and direct GetRows additions keep the row's
        // own state.
        row.setRowState(DataRowState.Added);
    }

    // 根据行索引rowIndex删除指定行，当前行数为空则不执行操作
    public void RowRemove(int rowIndex) {
        if (Rows == null || Rows.size() == 0) return;
        // A bad index still throws IndexOutOfBoundsException on a non-empty list.
        Rows.remove(rowIndex);
    }

    // 清除所有行信息
    public void Clear() {
        if (Rows == null) return;
        Rows.clear();
    }

    //判断某一列名在表中是否存在
    public Boolean IsExitColumn(String columnname) {
        if (_columnNames.contains(columnname))
            return true;
        else
            return false;
    }

    //将dt的行合并到本表，列名不一致时不合并
    public void Merge(DataTable dt) {
        // Requires the same names in the same order; rows are shared, not copied.
        if (!_columnNames.equals(dt.GetColumnNames())) return;
        for (int i = 0; i < dt.GetRows().size(); i++) {
            Rows.add(dt.GetRow(i));
        }
    }

    public String GetTbname() {
        return tbname;
    }

    //设置表名
    public void SetTbname(String tbname) {
        this.tbname = tbname;
    }

    public DataTable Select(String keys, String values) {
        DataTable dt = new DataTable(Columns);
        // Keys and values are paired by position, e.g. "a,b" with "1,2" matches a=1 and b=2.
        String[] arrk = keys.split(",");
        String[] arrv = values.split(",");
        if (arrk.length != arrv.length) {
            return null;
        }
        for (int i = 0; i < Rows.size(); i++) {
            DataRow row = Rows.get(i);
            boolean succ = true;
            //只有所有键对应的列值都和传入的值一致，succ才为true，才会add
            for (int j = 0; j < arrk.length; j++) {
                // An unknown key returns null rather than an empty table.
                if (!dt._columnNames.contains(arrk[j])) {
                    return null;
                }
                //判断该行中第j个键对应列的值是否等于所给的值
                if (!row.getColumns().get(arrk[j]).getValue().equals(arrv[j]))
                    succ = false;
            }
            // The row is shared with this table, so it keeps its state.
            if (succ)
                dt.Rows.add(Rows.get(i));
        }
        return dt;
    }


    //返回xml字符串
    public String GetXml() {
        String name = tbname;
        if (name.equals("")) {
            name = "dt1";
        }

        StringBuilder sb = new StringBuilder();
        // The table name goes in the attribute, but UpdateTableName is always "dt1".
        sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?><DataTable TableName=\"" + TextUtils.htmlEncode(name) + "\"><UpdateTableName>dt1</UpdateTableName>");
        String costr = "<Columns>";
        String rowstr = "<Rows>";

        //每次循环补充一个字段名
        for (String key : Columns.keySet()) {
            costr += "<Column><FieldName ColType=\"string\">" + TextUtils.htmlEncode(key) + //获取列名
                    "</FieldName></Column>";
        }
        for (int i = 0; i < Rows.size(); i++) {
            DataRow row = Rows.get(i);
            DataRowState st = row.getRowState();
            // A Detached row, or one whose state was never set, keeps "0", the same code as Unchanged.
            String state = "0";//初始状态，四种模式
            if (DataRowState.Unchanged.equals(st)) {
                state = "0";
            } else if (DataRowState.Added.equals(st)) {
                state = "1";
            } else if (DataRowState.Modified.equals(st)) {
                state = "2";
            } else if (DataRowState.Deleted.equals(st)) {
                state = "3";
            }
            rowstr += "<Row RowStat=\"" + state + "\">";
            for (String key : Columns.keySet()) {
                // 优先取本行的列值，行中没有该列时取表的列
                DataColumn column = row.getColumns().containsKey(key) ? row.getColumns().get(key) : Columns.get(key);
                String oldvalue = "";
                // Throws NullPointerException when the current value is null, e.g. after clear.
                String value = column.getValue().toString();
                if (state.equals("2") || state.equals("3")) {
                    // Modified and Deleted rows give the original value; a column left untouched
                    // has none and gives its value, as in Common.DataRowToXml.
                    Object original = column.getValue(DataColumnVersion.Original);
                    oldvalue = original == null ? value : original.toString();
                }
                // Values are escaped; the column name is also the element name and goes in as it is.
                rowstr += "<" + key + " OldValue=\"" + TextUtils.htmlEncode(oldvalue) +
                        "\">" + TextUtils.htmlEncode(value) + "</" + key + ">";
            }
            rowstr += "</Row>";

        }
        costr += "</Columns>";
        rowstr += "</Rows>";

        sb.append(costr);
        sb.append(rowstr);
        sb.append("</DataTable>");

        return sb.toString();
    }
}
