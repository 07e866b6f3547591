package com.ui.table;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Common {
    /**
     * 将单行row转为xml
     *
     * @param row 行对象DataRow
     * @return 返回xml
     */
    public static String DataRowToXml(DataRow row) {
        StringBuilder sb = new StringBuilder();
        // Every row is written under the fixed table name "dt1", whatever table it came from.
        sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?><DataTable TableName=\"dt1\"><UpdateTableName>dt1</UpdateTableName>");
        String costr = "<Columns>";
        // Starts as the Added state, so a row in Unchanged, Detached or no state at all (a new row
        // never added to a table) is still written with RowStat 1.
        String rowstr = "<Rows><Row RowStat=\"1\">";

        //根据行状态设置RowStat
        if (DataRowState.Added.equals(row.getRowState())) {
            rowstr = "<Rows><Row RowStat=\"1\">";
        } else if (DataRowState.Modified.equals(row.getRowState())) {
            rowstr = "<Rows><Row RowStat=\"2\">";
        } else if (DataRowState.Deleted.equals(row.getRowState())) {
            rowstr = "<Rows><Row RowStat=\"3\">";
        }

        //对每一列进行操作
        Map<String, DataColumn> Columns = row.getColumns();

        // Column order follows HashMap key iteration, so the order of Columns and of the row
        // fields is not the insertion order.
        for (String key : Columns.keySet()) {
            //列名
            costr += "<Column><FieldName ColType=\"string\">" + TextUtils.htmlEncode(Columns.get(key).getColumnName()) + "</FieldName></Column>";//获取列名

            //拼接oldstr，原值为空就使用当前值，否则使用原值
            String oldstr = "";
            // An empty or null original value falls back to the current value, so an untouched
            // column reports OldValue equal to its value.
            if (Columns.get(key).getValue(DataColumnVersion.Original) == null
                    || Columns.get(key).getValue(DataColumnVersion.Original).toString().equals("")) {
                // Values are escaped, so quote, ampersand and angle characters stay text; the column
                // name is also the element name and goes in as it is.
                oldstr = " OldValue=\"" + TextUtils.htmlEncode(String.valueOf(Columns.get(key).getValue())) + "\"";
            } else {
                oldstr = " OldValue=\"" + TextUtils.htmlEncode(Columns.get(key).getValue(DataColumnVersion.Original).toString()) + "\"";
            }

            //字段信息
            rowstr += "<" + Columns.get(key).getColumnName() + oldstr +
                    ">" + TextUtils.htmlEncode(String.valueOf(Columns.get(key).getValue())) +
                    "</" + Columns.get(key).getColumnName() + ">";
        }
        costr += "</Columns>";
        rowstr += "</Row></Rows>";
        sb.append(costr);
        sb.append(rowstr);
        sb.append("</DataTable>");

        return sb.toString();
    }

    /**
     * 从流中读取xml字符，并装载到DataTable中
     *
     * @param stream xml输入流
     * @return 装载后的DataTable，解析失败时为null
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static DataTable readXmlToTable(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
        DataTable dt = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 禁止解析外部实体
            try {
                // External entities are turned off before the parser is built; features set after
                // newSAXParser would not apply to it.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException | SAXException ignored) {
                // 解析器不支持这些特性时保持默认设置
            }
            SAXParser parser = factory.newSAXParser();
            XmlToDataTable saxxml = new XmlToDataTable();
            // The handler collects the table while parsing; GetTable is read only after parse
            // returns.
            parser.parse(stream, saxxml);
            dt = saxxml.GetTable();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dt;
    }
}
