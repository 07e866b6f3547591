/*
 * Checks FilterCurve's response in dB against textbook values, one curve point at a time. A
 * peaking band reaches its gain at its centre frequency. Butterworth crossovers of every listed
 * slope are 3.01 dB down at their cut-off, and Linkwitz-Riley ones are 6.02 dB down. A bypassed
 * band or filter contributes exactly nothing.
 */
package com.ui.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The response curve's maths on filters with known values. */
public class FilterCurveTest {
    @Test
    public void peakingBandHasItsGainAtItsCentreAndNoneWhenBypassed() {
        Eq eq = new Eq();
        eq.Fc = 1000;
        eq.Gain = 6;
        eq.Q = 1.41f;
        assertEquals(6.0, at(1000, eq, null), 0.01);
        // Nearly six octaves below a 1 kHz centre with Q 1.41, the band changes the response by
        // less than 0.05 dB.
        assertEquals(0.0, at(20, eq, null), 0.05);
        eq.Bypass = 1;
        assertEquals(0.0, at(1000, eq, null), 1e-9);
    }

    @Test
    public void butterworthCrossoverIsDown3dBAtItsCutOff() {
        for (int slope : new int[]{CurveHead.BW_12, CurveHead.BW_24, CurveHead.BW_36, CurveHead.BW_48}) {
            for (byte type = 0; type < 2; type++) {
                // 20·log10(1/√2) ≈ -3.01 dB, the same for every order and for both filter types.
                assertEquals("slope " + slope + " type " + type, -3.01, at(1000, null, hlp(type, slope)), 0.02);
            }
        }
    }

    @Test
    public void linkwitzRileyCrossoverIsDown6dBAtItsCutOff() {
        for (int slope : new int[]{CurveHead.LK_12, CurveHead.LK_24, CurveHead.LK_36, CurveHead.LK_48}) {
            for (byte type = 0; type < 2; type++) {
                // A Linkwitz-Riley filter is two Butterworth stages in series, so the loss at the
                // cut-off doubles to about -6.02 dB.
                assertEquals("slope " + slope + " type " + type, -6.02, at(1000, null, hlp(type, slope)), 0.02);
            }
        }
        Hlp off = hlp((byte) 1, CurveHead.LK_24);
        off.Bypass = 1;
        assertEquals(0.0, at(1000, null, off), 1e-9);
    }

    private static Hlp hlp(byte type, int slope) {
        Hlp h = new Hlp();
        h.Type = type;
        h.Slope = slope;
        h.Fc = 1000;
        return h;
    }

    /** The response in dB at hz of one band and/or one crossover filter (one curve point). */
    private static double at(double hz, Eq band, Hlp filter) {
        // A bypassed crossover stands in when none is given, so the point reflects only the band.
        Hlp none = new Hlp();
        none.Bypass = 1;
        double[] out = new double[1];
        FilterCurve.FilterCurve(band == null ? new Eq[0] : new Eq[]{band}, band == null ? 0 : 1,
                new Hlp[]{filter == null ? none : filter}, 1, out, 1, hz, 20000);
        return out[0];
    }
}
