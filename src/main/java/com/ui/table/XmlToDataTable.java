package com.ui.table;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that loads the XML written by DataTable.GetXml: the Columns block declares the
 * columns, and each Row element holds one child per column. Values are kept as trimmed strings;
 * UpdateTableName, OldValue and RowStat are ignored.
 */
public class XmlToDataTable extends DefaultHandler {
    private DataTable table = new DataTable();
    private DataRow row = null;
    private boolean inColumns = false;
    private StringBuilder text = new StringBuilder();

    public DataTable GetTable() {
        return table;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared at every start, so text before a child element does not end up in the child's
        // value.
        text.setLength(0);
        if (qName.equals("Columns")) {
            inColumns = true;
        } else if (qName.equals("Row")) {
            // Columns are known by now, so the new row carries every column with value "".
            row = table.NewRow();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text may arrive in several pieces.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Trimmed, so the whitespace between elements reads as "".
        String value = text.toString().trim();
        text.setLength(0);
        if (qName.equals("Columns")) {
            inColumns = false;
        } else if (inColumns) {
            if (qName.equals("FieldName")) {
                table.ColumnsAdd(new DataColumn(value));
            }
        } else if (qName.equals("Row")) {
            // The row is added only once all its fields are set.
            table.RowsAdd(row);
            row = null;
        } else if (row != null) {
            row.setValue(qName, value);
        }
    }
}
