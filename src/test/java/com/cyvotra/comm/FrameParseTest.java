/*
 * Builds frames with AmFunBuild and feeds them to the AmAnalFun parsers, checking what lands in
 * the shared CsysMess.Dm model. Each set frame has its command code overwritten with the matching
 * get or name code, so the parser reads it as the amplifier's answer. The tests cover a
 * multi-channel gain echo, a truncated gain frame and a saved preset name.
 */
package com.cyvotra.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyvotra.mode.P_Gain;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

public class FrameParseTest {
    /**
     * Product id placed in each built frame; the BleOptTest amplifier reports the same id.
     */
    private static final short ID = (short) 0xF101;

    @Before
    public void setUp() {
        // CsysMess.Dm is static and shared, so each test starts from a fresh model holding only
        // Out0 and Out1; a new P_Gain has gain 0, which the truncated-frame test relies on.
        CsysMess.Dm = new DevMess();
        CsysMess.Dm.ChGainList.put("Out0", new P_Gain());
        CsysMess.Dm.ChGainList.put("Out1", new P_Gain());
    }

    /**
     * Out0 gets gain -1234 and phase 0, Out1 gets gain -1235 and phase 1, and both are muted, so
     * every field shows which channel it came from.
     */
    private static HashMap<String, P_Gain> gains() {
        HashMap<String, P_Gain> list = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            P_Gain g = new P_Gain();
            g.Gain = (short) (-1234 - i);
            g.Mute = 1;
            g.Phase = (byte) i;
            list.put("Out" + i, g);
        }
        return list;
    }

    @Test
    public void multiGainSetEchoedUnderGetCodeFillsModel() {
        // Pins the exact bytes of a channel-3 gain query; the false flag returns the frame without
        // sending it.
        assertArrayEquals(new byte[]{0x55, (byte) 0xFF, 0x01, (byte) 0xF1, 0x01, 0x02, 0x02, 0x00, 0x00, 0x03, (byte) 0xFD, (byte) 0xFF},
                AmFunBuild.ChGainGet(ID, (byte) 0, (byte) 3, false));

        byte[] frame = AmFunBuild.ChGainMultiSet(ID, (byte) 0, gains(), false);
        frame[5] = 0x02; // 0x0302 -> 0x0202
        AmAnalFun.AnalChGains(frame);

        P_Gain out1 = CsysMess.Dm.ChGainList.get("Out1");
        assertEquals(-1235, out1.Gain);
        assertEquals(1, out1.Mute);
        assertEquals(1, out1.Phase);
        assertEquals(-1234, CsysMess.Dm.ChGainList.get("Out0").Gain);
    }

    @Test
    public void truncatedGainFrameIsRefused() {
        byte[] frame = AmFunBuild.ChGainSet(ID, (byte) 0, (byte) 1, gains().get("Out1"), false);
        frame[5] = 0x02; // 0x0301 -> 0x0201
        // Cut to 13 bytes, which is shorter than the full frame: the parser must ignore it, so
        // Out1 keeps the 0 set in setUp.
        AmAnalFun.AnalChGain(Arrays.copyOf(frame, 8 + 5));
        assertEquals(0, CsysMess.Dm.ChGainList.get("Out1").Gain);

        AmAnalFun.AnalChGain(frame);
        assertEquals(-1235, CsysMess.Dm.ChGainList.get("Out1").Gain);
    }

    @Test
    public void savedPresetNameFillsTwentyBytesAndReadsBack() {
        byte[] frame = AmFunBuild.PstSave(ID, (byte) 3, "Caf\u00e9 Bass", false);
        // The length is the same for any name shorter than the field, so a short name is padded
        // rather than sent with fewer bytes.
        assertEquals(10 + 21, frame.length);
        frame[4] = 0x03; // 0x0105 -> 0x0103
        // With the save code turned into the name-reply code, the parser puts the name into slot
        // 3, the slot it was saved under.
        AmAnalFun.AnalPstName(frame);
        assertEquals("Caf\u00e9 Bass", CsysMess.Dm.PstNames[3]);
    }
}
