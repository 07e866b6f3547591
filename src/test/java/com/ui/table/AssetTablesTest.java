/*
 * Checks the XML tables bundled as assets and the DataTable round trip through XML. Product rows
 * in devs_app.xml must match the lists and indexes the app's readers expect, and spkset_app.xml
 * must define each speaker they name. Tables written with GetXml or DataRowToXml and encoded as
 * GB2312 must read back through Common.readXmlToTable with the same values and escaping. GetXml
 * must also record a modified row's first original values.
 */
package com.ui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetTablesTest {

    private static DataTable load(String name) throws Exception {
        // try-with-resources closes the asset stream once the table has been read.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return Common.readXmlToTable(in);
        }
    }

    @Test
    public void productRowFoundByUnsignedProid() throws Exception {
        DataTable devs = load("devs_app.xml");
        // Proids are stored unsigned: (short) 0xF101 is -3839, and masking with 0xFFFF gives
        // 61697, the key that matches.
        DataTable dev = devs.Select("proid", String.valueOf((short) 0xF101 & 0xFFFF));
        assertEquals(1, dev.GetRows().size());
        assertEquals("6", dev.GetRow(0).getValue("innum"));
        // The signed text "-3839" matches no row.
        assertEquals(0, devs.Select("proid", String.valueOf((short) 0xF101)).GetRows().size());
    }

    /** Each product row holds what InlitDevMess, ChnFragment, EqFragment and MixFragment parse. */
    @Test
    public void everyProductRowFitsItsReaders() throws Exception {
        DataTable devs = load("devs_app.xml");
        DataTable spkset = load("spkset_app.xml");
        int[] ids = {0xf101, 0xf102, 0xf103, 0xf104, 0xf105, 0xf106, 0xf107, 0xf108, 0xf109, 0xf10a, 0xf10b, 0xf111, 0xf114, 0xf115, 0xf117, 0xf118, 0xf11a};
        // The table holds exactly these 17 products and no others.
        assertEquals(ids.length, devs.GetRows().size());
        for (int id : ids) {
            DataRow row = devs.Select("proid", String.valueOf(id)).GetRow(0);
            String[] spks = row.getValue("spk").toString().split(",");
            int n = spks.length;
            // Each per-output column is a comma list with one entry per speaker in spk, so all the
            // lists line up by output index.
            for (String col : new String[]{"site", "side", "hfc", "hbp", "htype", "lfc", "lbp", "ltype"}) {
                assertEquals(col + " of " + id, n, row.getValue(col).toString().split(",").length);
            }
            for (String spk : spks) {
                assertEquals(1, spkset.Select("spk", spk).GetRows().size());
            }
            // typelist is two comma lists of equal length separated by '|'. Every htype and ltype
            // value must be an index into the first list.
            String[] sections = row.getValue("typelist").toString().split("\\|");
            List<String> types = Arrays.asList(sections[0].split(","));
            assertEquals(types.size(), sections[1].split(",").length);
            for (String t : (row.getValue("htype") + "," + row.getValue("ltype")).split(",")) {
                assertTrue(Byte.parseByte(t) < types.size());
            }
            int inum = Integer.valueOf(row.getValue("innum").toString());
            // Wrapping inputs in '|' lets a source match only at the start of an entry. With
            // "|1:In0,In1|12:In2|", source 2 does not match inside "12:In".
            String inputs = "|" + row.getValue("inputs") + "|";
            for (String src : row.getValue("insrc").toString().split(",")) {
                // Source 0 needs no inputs entry.
                if (src.equals("0")) continue;
                assertTrue(id + " src " + src, inputs.contains("|" + src + ":In"));
            }
            for (String entry : row.getValue("inputs").toString().split("\\|")) {
                for (String in : entry.split(":")[1].split(",")) {
                    // Every In index named in inputs must be below innum; for example, In3 needs
                    // an innum of at least 4.
                    assertTrue(Integer.parseInt(in.replace("In", "")) < inum);
                }
            }
        }
    }

    @Test
    public void readsBackWhatGetXmlWrites() throws Exception {
        DataTable dt = productTable();
        byte[] xml = dt.GetXml().getBytes(Charset.forName("GB2312"));

        DataTable back = Common.readXmlToTable(new ByteArrayInputStream(xml));
        // 61697 is the row's proid, and 61698 shows that Select does not simply return every row.
        DataTable found = back.Select("proid", "61697");
        assertEquals(1, found.GetRows().size());
        assertEquals("4", found.GetRow(0).getValue("innum"));
        assertEquals(0, back.Select("proid", "61698").GetRows().size());
    }

    @Test
    public void xmlCharactersInValuesReadBack() throws Exception {
        DataTable dt = new DataTable();
        dt.ColumnsAdd(new DataColumn("name"));
        DataRow row = dt.NewRow();
        // The ampersand, quotes and angle brackets must be escaped on write and restored on read.
        row.setValue("name", "Tom & \"Jerry\" <3>");
        dt.RowsAdd(row);
        DataTable back = Common.readXmlToTable(new ByteArrayInputStream(dt.GetXml().getBytes(Charset.forName("GB2312"))));
        assertEquals("Tom & \"Jerry\" <3>", back.GetRow(0).getValue("name"));
        // The column reads back typed as Types.VARCHAR.
        assertEquals(Types.VARCHAR, back.GetColumn("name").getDataType());

        // a new row, never added to a table, has no state yet
        DataRow fresh = dt.NewRow();
        fresh.setValue("name", "a<b");
        back = Common.readXmlToTable(new ByteArrayInputStream(Common.DataRowToXml(fresh).getBytes(Charset.forName("GB2312"))));
        assertEquals("a<b", back.GetRow(0).getValue("name"));
    }

    @Test
    public void selectKeepsRowStateAndTheFirstOriginalStays() {
        DataTable dt = productTable();
        DataRow row = dt.GetRow(0);
        // AcceptChanges turns the added row into an unchanged one, and Select must leave that
        // state alone.
        row.AcceptChanges();
        assertEquals(1, dt.Select("proid", "61697").GetRows().size());
        assertEquals(DataRowState.Unchanged, row.getRowState());

        row.setValue("innum", "5");
        row.setValue("innum", "6");
        // The state is set by hand after the two edits of innum.
        row.setRowState(DataRowState.Modified);
        String xml = dt.GetXml();
        // OldValue holds the value from before the first edit, "4", not the intermediate "5". The
        // unedited proid also carries an OldValue equal to its current value.
        assertTrue(xml, xml.contains("<innum OldValue=\"4\">6</innum>") && xml.contains("<proid OldValue=\"61697\">61697</proid>"));
        // RejectChanges restores that first original value.
        row.RejectChanges();
        assertEquals("4", row.getValue("innum"));
    }

    /** A table with one added row: product 61697 with 4 inputs. */
    private static DataTable productTable() {
        DataTable dt = new DataTable();
        dt.ColumnsAdd(new DataColumn("proid"));
        dt.ColumnsAdd(new DataColumn("innum"));
        DataRow row = dt.NewRow();
        row.setValue("proid", "61697");
        row.setValue("innum", "4");
        dt.RowsAdd(row);
        return dt;
    }
}
