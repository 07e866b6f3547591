/*
 * Checks the app's device model helpers under Robolectric. They build the default model for a
 * product id from the bundled product table, find the left/right link partner of an output,
 * convert delay units and serialise objects. Each test starts from a fresh model for product
 * 0xF101, held in the static CsysMess.Dm. One test sends the full write queue through the frame
 * parsers to show that every changed setting survives the trip.
 */
package com.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cyvotra.comm.AmAnalFun;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.DevMess;
import com.ui.table.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
public class CCommonTest {

    @Before
    public void setUp() throws Exception {
        // The product table goes into CsysMess.DeviceDt before the model is built, because
        // InlitDevMess parses the product rows held there.
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("devs_app.xml");
        CsysMess.DeviceDt = Common.readXmlToTable(in);
        CsysMess.Dm = CCommon.InlitDevMess((short) 0xF101);
    }

    @After
    public void tearDown() {
        // LrLink is static, so a test that turns it on would otherwise leave it on for the tests
        // after it.
        CCommon.LrLink = false;
    }

    @Test
    public void inlitDevMessBuildsKnownProductOnly() {
        DevMess dm = CsysMess.Dm;
        assertNotNull(dm);
        int n = dm.ChGainList.size();
        assertEquals(n, dm.OutModeList.size());
        assertEquals(n, dm.MixList.size());
        String last = "Out" + (n - 1);
        // Reads the last output's band at Out0's last band index, so the last output must have at
        // least as many bands as Out0.
        assertNotNull(dm.EqList.get(last).get(dm.EqList.get("Out0").size() - 1));
        assertNotNull(dm.DevPw.PwChars);
        assertEquals(3, dm.BoosterList.get((byte) 3).Index);
        // An id with no product row gives null instead of a model.
        assertNull(CCommon.InlitDevMess((short) 0x1234));
    }

    @Test
    public void linkPartnerIsOtherSideWithSameSiteAndSpeaker() {
        setMode("Out0", 0, 1, 1);
        setMode("Out1", 0, 2, 1);
        // With LrLink off, no output has a partner and the result is the empty string.
        assertEquals("", CCommon.FindLinkChannel("Out0"));
        CCommon.LrLink = true;
        assertEquals("Out1", CCommon.FindLinkChannel("Out0"));
        assertEquals("Out0", CCommon.FindLinkChannel("Out1"));
        // The same site and the opposite side are not enough: a different speaker breaks the
        // pairing.
        setMode("Out1", 0, 2, 2);
        assertEquals("", CCommon.FindLinkChannel("Out0"));
    }

    @Test
    public void delayUnitsConvertBothWays() {
        // 1 ms converts to 34.3 cm, which is sound travelling at 343 m/s, while "ms" returns the
        // value unchanged.
        assertEquals(34.3f, CCommon.MsToOther(1, "cm"), 0.001f);
        assertEquals(2.5f, CCommon.MsToOther(2.5f, "ms"), 0.0f);
        assertEquals(3.0f, CCommon.OtherToMs(CCommon.MsToOther(3.0f, "in"), "in"), 0.001f);
        assertEquals(1.0f, CCommon.OtherToMs(34.3f, "cm"), 0.001f);
    }

    @Test
    public void fullWriteQueueParsesBackIntoModel() {
        CsysMess.Dm.ChGainList.get("Out1").Gain = -600;
        CsysMess.Dm.EqList.get("Out1").get(2).Gain = 350;
        CsysMess.Dm.LpList.get("Out0").Fc = 3000;
        CsysMess.Dm.MixList.get("Out0").get("In1").Gain = 42;
        Queue<byte[]> queue = CCommon.SetDevAllData((byte) 0);

        // A fresh default model, so the asserted values can only come from parsing the queued
        // frames.
        CsysMess.Dm = CCommon.InlitDevMess((short) 0xF101);
        for (byte[] frame : queue) {
            // The function code is little-endian in bytes 4 and 5, so bytes 0x02, 0x03 give 0x302.
            // Frames with any other code are skipped.
            int fun = (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8;
            if (fun == 0x302) AmAnalFun.AnalChGains(frame);
            if (fun == 0x702) AmAnalFun.AnalEqs(frame);
            if (fun == 0xB02) AmAnalFun.AnalChLps(frame);
            if (fun == 0x1902) AmAnalFun.AnalMixs(frame);
        }
        assertEquals(-600, CsysMess.Dm.ChGainList.get("Out1").Gain);
        assertEquals(350, CsysMess.Dm.EqList.get("Out1").get(2).Gain);
        assertEquals(3000, CsysMess.Dm.LpList.get("Out0").Fc);
        assertEquals(42, CsysMess.Dm.MixList.get("Out0").get("In1").Gain);
    }

    @Test
    public void byteArrayToObjectReadsSerialisedObjectAndRejectsOtherBytes() throws Exception {
        SysSet set = new SysSet();
        set.BleMac = "00:11:22:33:44:55";
        SysSet back = (SysSet) CCommon.byteArrayToObject(CCommon.objectToByteArray(set));
        assertEquals("00:11:22:33:44:55", back.BleMac);
        // Bytes that are not a serialised object, and an empty array, both give null rather than
        // an exception.
        assertNull(CCommon.byteArrayToObject(new byte[]{1, 2, 3, 4}));
        assertNull(CCommon.byteArrayToObject(new byte[0]));
    }

    private void setMode(String key, int site, int side, int spk) {
        CsysMess.Dm.OutModeList.get(key).Site = (byte) site;
        CsysMess.Dm.OutModeList.get(key).Side = (byte) side;
        CsysMess.Dm.OutModeList.get(key).Spk = (byte) spk;
    }
}
