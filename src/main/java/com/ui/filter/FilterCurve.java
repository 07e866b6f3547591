/*
 * Computes a plotted magnitude response, in dB, for a chain of parametric EQ bands followed by
 * crossover high-pass and low-pass bands, evaluating transfer functions at plot points rather than
 * filtering samples. The entry method stores the log-frequency span in CurveHead's static fields
 * and fills a linear power-gain buffer with 1. PeqCurve and HlpCurve then multiply in the squared
 * magnitude of every active section at each point. The coefficient builders write 5-value blocks
 * (b0 b1 b2 a1 a2) into caller-supplied arrays, which the evaluators read as (b0 + b1 z^-1 + b2
 * z^-2)/(1 + a1 z^-1 + a2 z^-2). The evaluators read the span from shared static state, so they
 * place points correctly only after FilterCurve has set it.
 */
package com.ui.filter;

public class FilterCurve {
    /**
     * Fills HzRespDB[0..DotInHor-1] with the combined response of iPeqSections PEQ bands and
     * XoverBands crossover bands at DotInHor log-spaced points. DotInHor must not exceed 4096 (the
     * local buffer) or HzRespDB's length, and FreqStart and FreqEnd must be positive for log10 to
     * be finite. Point i sits at 10^(log10(FreqStart) +
     * i*(log10(FreqEnd)-log10(FreqStart))/DotInHor), so 20 to 20000 Hz with 3 points gives 20, 200
     * and 2000 Hz; the last point is one step below FreqEnd.
     */
    public static void FilterCurve(Eq[] PeqBand,int iPeqSections,Hlp[] CrossConfig,int XoverBands,double [] HzRespDB, int DotInHor, double FreqStart,double FreqEnd)
    {
        int i;
        // Linear power gain per point (|H|², not dB), fixed at 4096 entries whatever DotInHor is.
        double[] FilterCurveGain = new double[4096];

        // PeqCurve and HlpCurve read these static fields to place every point, so they must be set
        // before either pass runs; they keep these values after this call returns.
        CurveHead.CurveDotStart =  Math.log10(FreqStart);
        CurveHead.CurveDotEnd =  Math.log10(FreqEnd);

        // Every active point starts at unity power gain so each band's factor can be multiplied
        // in; entries past DotInHor stay 0 and are never read.
        for(i = 0; i<DotInHor;i++)
            FilterCurveGain[i] = 1f;

        // Both passes only multiply into the same buffer, so swapping them changes the result only
        // by rounding.
        PeqCurve(PeqBand,iPeqSections,FilterCurveGain,DotInHor);
        HlpCurve(CrossConfig,XoverBands,FilterCurveGain,DotInHor);

        //(10*log10(y)
        for (int inty=0;inty < DotInHor;inty++)
        {
            // 10*log10 of a power ratio is the same as 20*log10 of the magnitude: a power gain of
            // 4 (magnitude 2) gives about 6.02 dB, and a gain of 0 gives negative infinity. The
            // value is narrowed to float before it is stored.
            HzRespDB[inty] = ((float)(Math.log10(FilterCurveGain[inty])*10.0));
        }
    }

    /**
     * Multiplies curveGain by the squared magnitude |H(e^jw)|² of each non-bypassed PEQ biquad
     * at every plot point. Bypass == 1 skips a band entirely.
     */
    private static void PeqCurve(Eq[] PeqBand, int iSections,double[] curveGain,int DotInHor)
    {
        int inty,intx;
        // Holds one band's coefficients from DAPBiquad and is reused for every band, so each
        // design must overwrite all five entries.
        double[] b = new double[5];
        double p0,p1,p2,p0re,p0im,p1re,p1im,p0m,p1m;
        double w, inc;

        // Bands are taken in array order; iSections must not exceed PeqBand's length.
        for (inty = 0;inty<iSections;inty++)
        {
            if (PeqBand[inty].Bypass != 1) {
                // Numerator lands in b[0..2] and the denominator terms a1, a2 in b[3..4], in the
                // form the loop below evaluates.
                DAPBiquad(PeqBand[inty].Fc, PeqBand[inty].Gain, PeqBand[inty].Q, PeqBand[inty].Type, b);

                p0 = b[0];
                p1 = b[1];
                p2 = b[2];

                for (intx = 0; intx < DotInHor; intx++) {
                    // Frequency of this point in Hz, taken from the span FilterCurve stored; the
                    // exponent steps by (end-start)/DotInHor decades, e.g. 3 decades over 300
                    // points is 0.01 decade per point.
                    inc = Math.pow(10f, (intx * (CurveHead.CurveDotEnd - CurveHead.CurveDotStart) / DotInHor + CurveHead.CurveDotStart));

                    // Normalised angular frequency in radians per sample, where Fs/2 maps to Pi.
                    w = (2d * CurveHead.Pi * inc / CurveHead.Fs);

                    // Numerator b0 + b1 e^-jw + b2 e^-2jw split into real and imaginary parts; p1m
                    // is its squared magnitude, so no square root is needed.
                    p1re = p0 + p1 * Math.cos(w) + p2 * Math.cos(2d * w);
                    p1im = -p1 * Math.sin(w) - p2 * Math.sin(2d * w);
                    p1m = (p1re) * (p1re) + p1im * p1im;

                    // Denominator 1 + a1 e^-jw + a2 e^-2jw, using the signs left by DAPBiquad's
                    // final negation.
                    p0re = 1.0d + b[3] * Math.cos(w) + b[4] * Math.cos(2d * w);
                    p0im = -b[3] * Math.sin(w) - b[4] * Math.sin(2d * w);
                    p0m = p0re * p0re + p0im * p0im;


                    // Multiplying power ratios cascades the bands: two bands each giving a power
                    // factor of about 2 (+3 dB) at a point combine to about 4, i.e. +6 dB.
                    curveGain[intx] *= p1m / p0m;
                }
            }
        }

    }

    /**
     * Designs one second-order section for a PEQ band: wc is the centre or corner frequency in Hz,
     * gain is in dB and Q sets the width. Results go to coef[0..2] as the numerator and coef[3..4]
     * as a1 and a2 for a denominator whose leading term is 1.
     */
    private static void DAPBiquad(double wc, double gain, double Q, byte type, double[] coef)
    {
        double  w0, cs, sn, alpha, A, sqrtA, a0;

        // A is the square root of the linear amplitude gain: gain 6 dB gives A ≈ 1.413 and A² ≈
        // 1.995. A peaking section reaches magnitude A² at wc, so the plotted peak equals gain;
        // gain 0 gives A = 1.
        A = Math.pow(10d, (gain / 40d));

        // Digital angular frequency of wc; no tangent prewarp is applied here, unlike the
        // crossover builders.
        w0 = CurveHead.Pi *2 *wc/CurveHead.Fs;

        cs = Math.cos(w0);
        sn = Math.sin(w0);
        // Lower Q widens the band through a larger alpha: Q = 0.707 at w0 = Pi/2 gives alpha ≈
        // 0.707. Q must be non-zero or alpha becomes infinite.
        alpha = sn / (Q * 2.0d);

        switch( type )
        {
            // Every term is divided by 1 + alpha/A so the denominator starts at 1. With A = 1 the
            // numerator and denominator match term for term, giving a factor of exactly 1 at every
            // frequency.
            case CurveHead.PEQ_TYPE_PEQ: // Peaking
                coef[0] = ((1 + alpha * A) / (1 + (alpha / A)));
                coef[1] = ((-2 * cs) / (1 + (alpha / A)));
                coef[2] = ((1 - (alpha * A)) / (1 + (alpha / A)));
                // In every case entries 3 and 4 are stored as -a1 and -a2; the negation after the
                // switch turns them into the a1 and a2 the evaluators expect.
                coef[3] = ((2 * cs) / (1 + (alpha / A)));
                coef[4] = (-((1 - (alpha / A)) / (1 + (alpha / A))));
                break;
            case CurveHead.PEQ_TYPE_LOWSLV: // Low shelf
                // Dividing by a0 makes the denominator start at 1. Summing the terms at 0 Hz gives
                // 4A²(1-cs) over 4(1-cs), so the low shelf has magnitude A² there.
                sqrtA = Math.sqrt(A);
                a0 = (A + 1) + (A - 1) * cs + 2 * sqrtA * alpha;
                coef[0] = (A * ((A + 1) - (A - 1) * cs + 2 * sqrtA * alpha)) / a0;
                coef[1] = (2 * A * ((A - 1) - (A + 1) * cs)) / a0;
                coef[2] = (A * ((A + 1) - (A - 1) * cs - 2 * sqrtA * alpha)) / a0;
                coef[3] = (2 * ((A - 1) + (A + 1) * cs)) / a0;
                coef[4] = -((A + 1) + (A - 1) * cs - 2 * sqrtA * alpha) / a0;
                break;
            // Mirror of the low shelf with the sign of cs swapped, so the magnitude A² moves to
            // Fs/2.
            case CurveHead.PEQ_TYPE_HOWSLV: // High shelf
                sqrtA = Math.sqrt(A);
                a0 = (A + 1) - (A - 1) * cs + 2 * sqrtA * alpha;
                coef[0] = (A * ((A + 1) + (A - 1) * cs + 2 * sqrtA * alpha)) / a0;
                coef[1] = (A * -2 * ((A - 1) + (A + 1) * cs)) / a0;
                coef[2] = (A * ((A + 1) + (A - 1) * cs - 2 * sqrtA * alpha)) / a0;
                coef[3] = (-2 * ((A - 1) - (A + 1) * cs)) / a0;
                coef[4] = -((A + 1) - (A - 1) * cs - 2 * sqrtA * alpha) / a0;
                break;
            case CurveHead.PEQ_TYPE_ALLPASS1:
                // First-order all-pass: numerator (c, 1) and, after the final negation,
                // denominator (1, c) with c = -2.7^(-w0). Because each is the other reversed, the
                // magnitude is 1 at every frequency and only phase changes, which this curve does
                // not plot. For w0 = 0.5, c ≈ -0.61.
                coef[0] = -Math.pow(2.7, -w0);
                coef[1] = 1;
                coef[2] = 0;
                coef[3] = -coef[0];
                coef[4] = 0;
                break;
            case CurveHead.PEQ_TYPE_ALLPASS2: // All-pass
                // The numerator (1-alpha, -2cs, 1+alpha)/a0 is the denominator reversed, so this
                // section also contributes a factor of 1 on the plot.
                a0 = 1 + alpha;
                coef[0] = (1 - alpha) / a0;
                coef[1] = (-2 * cs) / a0;
                coef[2] = (1 + alpha) / a0;
                coef[3] = (2 * cs) / a0;
                coef[4] = -(1 - alpha) / a0;
                break;
            default:
                break;
        }

        // The evaluators compute 1 + coef[3] e^-jw + coef[4] e^-2jw, so the -a values stored above
        // must be flipped here, or the wrong denominator would be evaluated.
        coef[3] = 0 - coef[3];       // Denominator Coefficient (-a)
        coef[4] = 0 - coef[4];

    }

    /**
     * Multiplies curveGain by the squared magnitude of every section of each non-bypassed
     * crossover band. Type 0 builds a high-pass and Type 1 a low-pass. Slope selects the family
     * and order together with the number of 5-coefficient sections to evaluate.
     */
    private static void HlpCurve(Hlp[] XoverBand, int iSections,double[] curveGain,int DotInHor)
    {
        // Up to four blocks of five coefficients (b0 b1 b2 a1 a2 at offsets 0, 5, 10, 15). The
        // array is reused for every band and never cleared, so sections must equal the number of
        // blocks the chosen builder wrote.
        double[] filtercoef = new double[20];
        int i, j;
        int intx;
        double p0, p1, p2, p0re, p0im, p1re, p1im, p0m, p1m;
        double w, inc;
        // Number of 5-coefficient blocks to evaluate for the current band; declared outside the
        // band loop, so its value carries from one band to the next.
        int sections=0;

        for (i = 0;i<iSections;i++)
        {
            // Only Bypass == 1 skips; any other value is evaluated.
            if (XoverBand[i].Bypass != 1) {
                // The slope constant's number divided by 6 is the order handed to the builder
                // (BW_36 gives 6). For BW and BL the block count is that order halved and rounded
                // up, so order 3 gives one second-order and one first-order block.
                if (XoverBand[i].Type == CurveHead.HLP_TYPE_H) {
                    switch (XoverBand[i].Slope) {
                        case CurveHead.BW_06:
                            // BW slopes pass 0 and BL slopes pass 1 as but0bes1, choosing the
                            // first or second parameter table.
                            DAPBesAndButHPF(1, XoverBand[i].Fc, filtercoef, 0);
                            sections = 1;
                            break;
                        case CurveHead.BL_06:
                            DAPBesAndButHPF(1, XoverBand[i].Fc, filtercoef, 1);
                            sections = 1;
                            break;
                        case CurveHead.BW_12:
                            DAPBesAndButHPF(2, XoverBand[i].Fc, filtercoef, 0);
                            sections = 1;
                            break;
                        case CurveHead.BL_12:
                            DAPBesAndButHPF(2, XoverBand[i].Fc, filtercoef, 1);
                            sections = 1;
                            break;
                        case CurveHead.LK_12:
                            // Builds two identical first-order blocks, which is why this order-2
                            // slope needs 2 sections rather than 1.
                            DAPLinkwitzHPF(2, XoverBand[i].Fc, filtercoef);
                            sections = 2;
                            break;
                        case CurveHead.BW_18:
                            DAPBesAndButHPF(3, XoverBand[i].Fc, filtercoef, 0);
                            sections = 2;
                            break;
                        case CurveHead.BL_18:
                            DAPBesAndButHPF(3, XoverBand[i].Fc, filtercoef, 1);
                            sections = 2;
                            break;
                        case CurveHead.BW_24:
                            DAPBesAndButHPF(4, XoverBand[i].Fc, filtercoef, 0);
                            sections = 2;
                            break;
                        case CurveHead.BL_24:
                            DAPBesAndButHPF(4, XoverBand[i].Fc, filtercoef, 1);
                            sections = 2;
                            break;
                        case CurveHead.LK_24:
                            DAPLinkwitzHPF(4, XoverBand[i].Fc, filtercoef);
                            sections = 2;
                            break;
                        case CurveHead.BW_36:
                            DAPBesAndButHPF(6, XoverBand[i].Fc, filtercoef, 0);
                            sections = 3;
                            break;
                        case CurveHead.BL_36:
                            DAPBesAndButHPF(6, XoverBand[i].Fc, filtercoef, 1);
                            sections = 3;
                            break;
                        case CurveHead.LK_36:
                            DAPLinkwitzHPF(6, XoverBand[i].Fc, filtercoef);
                            sections = 3;
                            break;
                        case CurveHead.BW_48:
                            DAPBesAndButHPF(8, XoverBand[i].Fc, filtercoef, 0);
                            sections = 4;
                            break;
                        case CurveHead.BL_48:
                            DAPBesAndButHPF(8, XoverBand[i].Fc, filtercoef, 1);
                            sections = 4;
                            break;
                        case CurveHead.LK_48:
                            DAPLinkwitzHPF(8, XoverBand[i].Fc, filtercoef);
                            sections = 4;
                            break;
                        case CurveHead.BW_30:
                            DAPBesAndButHPF(5, XoverBand[i].Fc, filtercoef, 0);
                            sections = 3;
                            break;
                        case CurveHead.BW_42:
                            DAPBesAndButHPF(7, XoverBand[i].Fc, filtercoef, 0);
                            sections = 4;
                            break;
                        case CurveHead.BL_30:
                            DAPBesAndButHPF(5, XoverBand[i].Fc, filtercoef, 1);
                            sections = 3;
                            break;

                        case CurveHead.BL_42:
                            DAPBesAndButHPF(7, XoverBand[i].Fc, filtercoef, 1);
                            sections = 4;
                            break;
                        case CurveHead.LK_18:
                            DAPLinkwitzHPF(3, XoverBand[i].Fc, filtercoef);
                            sections = 2;
                            break;
                        case CurveHead.LK_30:
                            DAPLinkwitzHPF(5, XoverBand[i].Fc, filtercoef);
                            sections = 3;
                            break;
                        case CurveHead.LK_42:
                            DAPLinkwitzHPF(7, XoverBand[i].Fc, filtercoef);
                            sections = 4;
                            break;
                        default:
                            break;
                    }
                } else if (XoverBand[i].Type == CurveHead.HLP_TYPE_L) {
                    // Same slope-to-order-and-count table as the high-pass branch; when adding a
                    // slope, keep the section counts in both switches equal to the blocks the
                    // builder writes.
                    switch (XoverBand[i].Slope) {
                        case CurveHead.BW_06:
                            DAPBesAndButLPF(1, XoverBand[i].Fc, filtercoef, 0);
                            sections = 1;
                            break;
                        case CurveHead.BL_06:
                            DAPBesAndButLPF(1, XoverBand[i].Fc, filtercoef, 1);
                            sections = 1;
                            break;
                        case CurveHead.BW_12:
                            DAPBesAndButLPF(2, XoverBand[i].Fc, filtercoef, 0);
                            sections = 1;
                            break;
                        case CurveHead.BL_12:
                            DAPBesAndButLPF(2, XoverBand[i].Fc, filtercoef, 1);
                            sections = 1;
                            break;
                        case CurveHead.LK_12:
                            DAPLinkwitzLPF(2, XoverBand[i].Fc, filtercoef);
                            sections = 2;
                            break;
                        case CurveHead.BW_18:
                            DAPBesAndButLPF(3, XoverBand[i].Fc, filtercoef, 0);
                            sections = 2;
                            break;
                        case CurveHead.BL_18:
                            DAPBesAndButLPF(3, XoverBand[i].Fc, filtercoef, 1);
                            sections = 2;
                            break;
                        case CurveHead.BW_24:
                            DAPBesAndButLPF(4, XoverBand[i].Fc, filtercoef, 0);
                            sections = 2;
                            break;
                        case CurveHead.BL_24:
                            DAPBesAndButLPF(4, XoverBand[i].Fc, filtercoef, 1);
                            sections = 2;
                            break;
                        case CurveHead.LK_24:
                            DAPLinkwitzLPF(4, XoverBand[i].Fc, filtercoef);
                            sections = 2;
                            break;
                        case CurveHead.BW_36:
                            DAPBesAndButLPF(6, XoverBand[i].Fc, filtercoef, 0);
                            sections = 3;
                            break;
                        case CurveHead.BL_36:
                            DAPBesAndButLPF(6, XoverBand[i].Fc, filtercoef, 1);
                            sections = 3;
                            break;
                        case CurveHead.LK_36:
                            DAPLinkwitzLPF(6, XoverBand[i].Fc, filtercoef);
                            sections = 3;
                            break;
                        case CurveHead.BW_48:
                            DAPBesAndButLPF(8, XoverBand[i].Fc, filtercoef, 0);
                            sections = 4;
                            break;
                        case CurveHead.BL_48:
                            DAPBesAndButLPF(8, XoverBand[i].Fc, filtercoef, 1);
                            sections = 4;
                            break;
                        case CurveHead.LK_48:
                            DAPLinkwitzLPF(8, XoverBand[i].Fc, filtercoef);
                            sections = 4;
                            break;
                        case CurveHead.BW_30:
                            DAPBesAndButLPF(5, XoverBand[i].Fc, filtercoef, 0);
                            sections = 3;
                            break;
                        case CurveHead.BW_42:

                            DAPBesAndButLPF(7, XoverBand[i].Fc, filtercoef, 0);
                            sections = 4;
                            break;
                        case CurveHead.BL_30:
                            DAPBesAndButLPF(5, XoverBand[i].Fc, filtercoef, 1);
                            sections = 3;
                            break;

                        case CurveHead.BL_42:
                            DAPBesAndButLPF(7, XoverBand[i].Fc, filtercoef, 1);
                            sections = 4;
                            break;

                        case CurveHead.LK_18:
                            DAPLinkwitzLPF(3, XoverBand[i].Fc, filtercoef);
                            sections = 2;

                            break;
                        case CurveHead.LK_30:
                            DAPLinkwitzLPF(5, XoverBand[i].Fc, filtercoef);
                            sections = 3;
                            break;
                        case CurveHead.LK_42:
                            DAPLinkwitzLPF(7, XoverBand[i].Fc, filtercoef);
                            sections = 4;
                            break;
                        default:
                            break;
                    }
                }

                // Uses the same frequency grid and magnitude evaluation as PeqCurve, applied to
                // the block at offset j*5; cascading k blocks multiplies k power ratios.
                for (j = 0; j < sections; j++) {
                    p0 = filtercoef[0+j*5]; //b0 b1 b2 a1 a2 cal params
                    p1 = filtercoef[1+j*5];
                    p2 = filtercoef[2+j*5];

                    for (intx = 0; intx < DotInHor; intx++) {
                        // Recomputed per block with the same formula as PeqCurve, so crossover and
                        // PEQ factors land on identical frequencies.
                        inc = Math.pow(10f, (intx * (CurveHead.CurveDotEnd - CurveHead.CurveDotStart) / DotInHor + CurveHead.CurveDotStart));

                        w = (2d * CurveHead.Pi * inc / CurveHead.Fs);

                        p1re = p0 + p1 * Math.cos(w) + p2 * Math.cos(2d * w);
                        p1im = -p1 * Math.sin(w) - p2 * Math.sin(2d * w);
                        p1m = (p1re) * (p1re) + p1im * p1im;

                        // The crossover builders already store a1 and a2 for a leading 1, so there
                        // is no negation step like DAPBiquad's.
                        p0re = 1.0d + filtercoef[3+j*5] * Math.cos(w) + filtercoef[4+j*5] * Math.cos(2d * w);
                        p0im = -filtercoef[3+j*5] * Math.sin(w) - filtercoef[4+j*5] * Math.sin(2d * w);
                        p0m = p0re * p0re + p0im * p0im;


                        // A block at -3 dB at this point (power ratio about 0.5) halves the
                        // accumulated gain.
                        curveGain[intx] *= p1m / p0m;
                    }
                }
            }

        }
    }



    /**
     * Bilinear transform of k/(s + k) with k = Q*AlWarpFreq, written to coef[index..index+4]. At 0
     * Hz the gain is 2k/(k+2) over 2k/(k+2), i.e. 1, and at Fs/2 the numerator cancels to 0. With
     * Q = 1 the corner is the prewarped requested frequency; a larger Q moves it up.
     */
    private static void GeneralLPF1stOrder(double AlWarpFreq, double Q, double[] coef,int index)
    {
        double k = Q * AlWarpFreq;
        double k_plus_2 = k +2d;

        coef[index+0] = (k / (k_plus_2));			// b0
        coef[index+1] = coef[index+0];			// b1
        coef[index+2] = (0.0);					// b2
        // a1 = (k-2)/(k+2) has magnitude below 1 for any k > 0, so the pole stays inside the unit
        // circle.
        coef[index+3] = ((k - 2.0) / (k_plus_2));	// a1
        coef[index+4] = (0.0);                  // a2
    }

    /**
     * Bilinear transform of om/(s² + Q*AlWarpFreq*s + om) with om = AlWarpFreq². Q is the s-term
     * coefficient, so larger values damp more: at the corner the magnitude is 1/Q, e.g. Q =
     * 1.41421 gives about 0.707 (-3 dB). The numerator is zero at Fs/2, and numerator and
     * denominator both sum to 4*om/temp at 0 Hz, giving unity there.
     */
    private static void GeneralLPF2ndOrder(double AlWarpFreq, double Q, double[] coef,int index)
    {
        double om = AlWarpFreq * AlWarpFreq;
        double k = 2.0 * Q * AlWarpFreq;
        // temp is the z^0 denominator term; dividing every coefficient by it makes the stored
        // denominator start at 1.
        double temp = 4.0 + k + om;

        coef[index+0] = (om / (temp));				//b0
        coef[index+1] = (2.0 * coef[0+index]);		//b1
        coef[index+2] = (coef[0+index]);				//b2
        coef[index+3] = ((2.0 * (om - 4.0)) / (temp));  //a1
        coef[index+4] = (((4.0 - k + om) / (temp)));    //a2
    }

    /**
     * Bilinear high-pass s/(s + p) with p = AlWarpFreq/Q, scaled through c1, which must be
     * AlWarpFreq²/2 as the callers pass it. Q = 1 puts the corner at AlWarpFreq, and a larger Q
     * moves it down, the opposite of the low-pass builder. Gain is 0 at 0 Hz (b0 + b1 = 0) and 1
     * at Fs/2, where numerator and denominator both equal 2*Q*AlWarpFreq/temp.
     */
    private static void GeneralHPF1stOrder(double AlWarpFreq, double c1, double Q, double[] coef,int index)
    {
        // Q is overwritten with Q*AlWarpFreq; below this line it no longer holds the caller's
        // value.
        Q = AlWarpFreq * Q;
        double temp = c1 + Q;

        coef[index+0] = (Q / temp);				// b0
        coef[index+1] = (-coef[0+index]);		// b1
        coef[index+2] = (0.0);				// b2
        coef[index+3] = (-( (Q - c1) / temp));	// a1
        coef[index+4] = (0.0);				// a2
    }

    /**
     * With c1 = AlWarpFreq²/2 this equals the bilinear form of s²/(s² + Q*AlWarpFreq*s + om), so Q
     * is again the damping term and the corner magnitude is 1/Q. The numerator (1, -2, 1)*b0 is
     * zero at 0 Hz, and at Fs/2 numerator and denominator both reach 4*om/temp, giving unity.
     */
    private static void GeneralHPF2ndOrder(double AlWarpFreq, double c1, double Q, double[] coef,int index)
    {
        double om = AlWarpFreq * AlWarpFreq;
        double k =  c1 * Q * AlWarpFreq;
        double c1Sq = c1 * c1;

        double temp = c1Sq + k + om;


        coef[index+0] = (om / temp);
        coef[index+1] = (-2.0 * coef[0+index]);

        coef[index+2] = (coef[0+index]);
        coef[index+3] = (-2.0 * ( om - c1Sq) /temp);
        coef[index+4] = (((c1Sq - k + om) /temp));
    }

    /**
     * Fills coef with ceil(order/2) low-pass blocks for orders 1 to 8: second-order blocks first
     * at offsets 0, 5 and 10, then a first-order block for odd orders. Other orders write nothing.
     * but0bes1 = 0 picks the first parameter set and any other value the second; coef needs 20
     * entries for orders 7 and 8.
     */
    private static void DAPBesAndButLPF(int order,double frequency, double[] coef,int but0bes1)
    {
        double WarpFreq = 2 *CurveHead.Pi * frequency / (CurveHead.Fs);
        double AlWarpFreq;
        double[] BesAndButParam = new double[4];
        // Prewarp AlWarpFreq = 2*tan(WarpFreq/2) so the bilinear blocks put their corner exactly
        // at frequency. frequency = Fs/4 gives WarpFreq = Pi/2 and AlWarpFreq = 2; as frequency
        // nears Fs/2 the tangent grows without bound, so it must stay below that.
        AlWarpFreq = 2.0 *  Math.tan(WarpFreq/2.0);

        switch (order)
        {
            case 1:
                // Order 1 uses parameter 1 whatever but0bes1 is, putting the -3 dB point at
                // frequency.
                GeneralLPF1stOrder(AlWarpFreq,1,coef,0);
                break;
            case 2:
                // but0bes1 picks between two parameter sets, with 0 selecting the first. Each
                // value is handed to the section builder as its Q argument, so changing a value
                // moves that section's damping.
                if (but0bes1 == 0)
                    BesAndButParam[0] = 1.41421356237309;
                else
                    BesAndButParam[0] = 1.73205080756888;

                GeneralLPF2ndOrder(AlWarpFreq,BesAndButParam[0], coef, 0);
                break;
            case 3:
                if (but0bes1 == 0) {
                    BesAndButParam[0] = 1.00000000000000;
                    BesAndButParam[1] = 1.00000000000000;
                } else {
                    BesAndButParam[0] = 1.49128077169616;
                    BesAndButParam[1] = 0.94160002653321;
                }
                // Odd orders end with a first-order block whose parameter scales its corner (k =
                // param*AlWarpFreq).
                GeneralLPF2ndOrder(AlWarpFreq,BesAndButParam[0], coef,0);
                GeneralLPF1stOrder(AlWarpFreq,BesAndButParam[1], coef,5);
                break;
            case 4:
                if (but0bes1 == 0) {
                    BesAndButParam[0] = 0.76536686473018;
                    BesAndButParam[1] = 1.84775906502257;
                } else {
                    BesAndButParam[0] = 1.31442234334377;
                    BesAndButParam[1] = 1.80951759357649;
                }
                // The evaluator multiplies the blocks, so the order in which they are placed in
                // coef does not change the plotted curve.
                GeneralLPF2ndOrder(AlWarpFreq,BesAndButParam[0], coef,0);
                GeneralLPF2ndOrder(AlWarpFreq,BesAndButParam[1], coef,5);
                break;
            case 5:
                if (but0bes1 == 0) {
                    BesAndButParam[0] = 0.618033988749893;
                    BesAndButParam[1] = 1.61803398874989;
                    BesAndButParam[2] = 1.00000000000000;
                } else {
                    BesAndButParam[0] = 1.70310723873760;
                    BesAndButParam[1] = 1.18115188922384;
                    BesAndButParam[2] = 0.92644207738776;
                }
                GeneralLPF2ndOrder(AlWarpFreq,BesAndButParam[0], coef,0);
                GeneralLPF2ndOrder(AlWarpFreq,BesAndButParam[1], coef, 5);
                GeneralLPF1stOrder(AlWarpFreq,BesAndButParam[2], coef,10);
                break;
            case 6:
                if (but0bes1 == 0) {
                    BesAndButParam[0] = 0.51763809020504;
                    BesAndButParam[1] = 1.41421356237309;
                    BesAndButParam[2] = 1.93185165257814;
                } else {
                    BesAndButParam[0] = 1.81878136609445;
                    BesAndButParam[1] = 1.59930837166566;
                    BesAndButParam[2] = 1.07710536333862;
                }
                GeneralLPF2ndOrder(AlWarpFreq,BesAndButParam[0],coef, 0);
                GeneralLPF2ndOrder(AlWarpFreq,BesAndButParam[1],coef, 5);
                GeneralLPF2ndOrder(AlWarpFreq,BesAndButParam[2], coef,10);
                break;
            case 7:
                if (but0bes1 == 0) {
                    BesAndButParam[0] = 0.44504186791263;
                    BesAndButParam[1] = 1.24697960371747;
                    BesAndButParam[2] = 1.80193773580484;
                    BesAndButParam[3] = 1.00000000000000;
                } else {
                    BesAndButParam[0] = 1.76000586830467;
                    BesAndButParam[1] = 1.50547108681864;
                    BesAndButParam[2] = 0.993383451334464;
                    BesAndButParam[3] = 0.919487155649029;
                }
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[0],coef,0);
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[1],coef, 5);
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[2],coef, 10);
                GeneralLPF1stOrder(AlWarpFreq, BesAndButParam[3],coef,15);
                break;

            case 8:
                if (but0bes1 == 0) {
                    BesAndButParam[0] = 0.39018064403226;
                    BesAndButParam[1] = 1.11114046603920;
                    BesAndButParam[2] = 1.66293922460509;
                    BesAndButParam[3] = 1.96157056080646;
                } else {
                    BesAndButParam[0] = 1.81936630933058;
                    BesAndButParam[1] = 1.69465016047187;
                    BesAndButParam[2] = 1.42227636169708;
                    BesAndButParam[3] = 0.92434808250642;
                }
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[0],coef,0);
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[1],coef, 5);
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[2],coef,10);
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[3], coef,15);
                break;

            default:
                break;
        }
    }

    /**
     * High-pass counterpart with the same parameter tables and block layout. c1 =
     * AlWarpFreq*tan(WarpFreq/2) equals AlWarpFreq²/2, the scaling the General HPF builders need
     * to put each block's corner at frequency.
     */
    private static void DAPBesAndButHPF(int order,double frequency, double[] coef,int but0bes1)
    {
        double WarpFreq = 2 *  CurveHead.Pi * frequency / ( CurveHead.Fs);
        double AlWarpFreq;
        double c1;
        double[] BesAndButParam = new double[4];

        AlWarpFreq = 2 *  Math.tan(WarpFreq/2);
        c1 = AlWarpFreq * Math.tan(WarpFreq/2);

        switch (order)
        {
            case 1:
                // Parameter 1.0 puts the first-order corner at frequency, as the low-pass order 1
                // does.
                GeneralHPF1stOrder(AlWarpFreq, c1, 1.0, coef,0);
                break;
            case 2:
                if (but0bes1 == 0)
                    BesAndButParam[0] = 1.41421356237309;
                else
                    BesAndButParam[0] = 1.73205080756888;

                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0], coef, 0);
                break;
            case 3:
                if (but0bes1 == 0) {
                    BesAndButParam[0] = 1.00000000000000;
                    BesAndButParam[1] = 1.00000000000000;
                } else {
                    BesAndButParam[0] = 1.49128077169616;
                    BesAndButParam[1] = 0.94160002653321;
                }
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0], coef, 0);
                // The trailing first-order block divides AlWarpFreq by its parameter, so a
                // parameter below 1 moves this high-pass corner above frequency.
                GeneralHPF1stOrder(AlWarpFreq, c1, BesAndButParam[1], coef, 5);
                break;
            case 4:
                if (but0bes1 == 0) {
                    BesAndButParam[0] = 0.76536686473018;
                    BesAndButParam[1] = 1.84775906502257;
                } else {
                    BesAndButParam[0] = 1.31442234334377;
                    BesAndButParam[1] = 1.80951759357649;
                }
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0], coef, 0);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[1], coef, 5);
                break;
            case 5:
                if (but0bes1 == 0) {
                    BesAndButParam[0] = 0.618033988749893;
                    BesAndButParam[1] = 1.61803398874989;
                    BesAndButParam[2] = 1.00000000000000;
                } else {
                    BesAndButParam[0] = 1.70310723873760;
                    BesAndButParam[1] = 1.18115188922384;
                    BesAndButParam[2] = 0.92644207738776;
                }
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0],coef, 0);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[1],coef, 5);
                GeneralHPF1stOrder(AlWarpFreq, c1, BesAndButParam[2],coef, 10);
                break;
            case 6:
                if (but0bes1 == 0) {
                    BesAndButParam[0] = 0.51763809020504;
                    BesAndButParam[1] = 1.41421356237309;
                    BesAndButParam[2] = 1.93185165257814;

                } else {
                    BesAndButParam[0] = 1.81878136609445;
                    BesAndButParam[1] = 1.59930837166566;
                    BesAndButParam[2] = 1.07710536333862;

                }
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0],coef, 0);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[1], coef,5);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[2],coef,10);
                break;
            case 7:
                if (but0bes1 == 0) {
                    BesAndButParam[0] = 0.44504186791263;
                    BesAndButParam[1] = 1.24697960371747;
                    BesAndButParam[2] = 1.80193773580484;
                    BesAndButParam[3] = 1.00000000000000;
                } else {
                    BesAndButParam[0] = 1.76000586830467;
                    BesAndButParam[1] = 1.50547108681864;
                    BesAndButParam[2] = 0.993383451334464;
                    BesAndButParam[3] = 0.919487155649029;
                }
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0], coef, 0);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[1],coef, 5);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[2], coef,10);
                GeneralHPF1stOrder(AlWarpFreq, c1, BesAndButParam[3],coef,15);
                break;

            case 8:
                if ( but0bes1 == 0) {
                    BesAndButParam[0] = 0.39018064403226;
                    BesAndButParam[1] = 1.11114046603920;
                    BesAndButParam[2] = 1.66293922460509;
                    BesAndButParam[3] = 1.96157056080646;
                } else {
                    BesAndButParam[0] = 1.81936630933058;
                    BesAndButParam[1] = 1.69465016047187;
                    BesAndButParam[2] = 1.42227636169708;
                    BesAndButParam[3] = 0.92434808250642;
                }
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0], coef,0);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[1],coef,5);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[2], coef,10);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[3],coef,15);
                break;

            default:
                break;
        }
    }

    /**
     * Builds low-pass blocks for orders 2 to 8 from fixed parameters, with no family switch; other
     * orders write nothing. Orders 2, 4 and 8 design half the blocks and copy them, so the result
     * is that half's response squared. Order 2 is two first-order blocks each -3 dB at frequency,
     * giving -6 dB there; order 4 stacks two second-order blocks that are each -3 dB at frequency.
     */
    private static void DAPLinkwitzLPF(int order, double frequency, double[] coef)
    {
        double WarpFreq = 2 *  CurveHead.Pi * frequency / ( CurveHead.Fs);
        double AlWarpFreq = 2 *  Math.tan(WarpFreq/2);
        double[] BesAndButParam = new double[4];

        switch (order)
        {
            case 2:
                GeneralLPF1stOrder(AlWarpFreq,1,coef,0);
                // The copy must follow the build, because block 1 duplicates block 0 value by
                // value.
                for(int i = 0; i < 5; i++) coef[5+i] = coef[i];
                break;
            case 3:
                BesAndButParam[0] = 1.41421356237309;
                BesAndButParam[1] = 1.00000000000000;
                GeneralLPF2ndOrder(AlWarpFreq,BesAndButParam[0], coef, 0);
                GeneralLPF1stOrder(AlWarpFreq,BesAndButParam[1], coef, 5);
                break;

            case 4:
                BesAndButParam[0] = 1.41421356237309;
                GeneralLPF2ndOrder(AlWarpFreq,BesAndButParam[0], coef, 0);
                for(int i = 0; i < 5; i++) coef[5+i] = coef[i];
                break;

            case 5:
                BesAndButParam[0] = 0.76536686473018;
                BesAndButParam[1] = 1.84775906502257;
                BesAndButParam[2] = 1.00000000000000;

                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[0], coef, 0);
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[1], coef, 5);
                GeneralLPF1stOrder(AlWarpFreq, BesAndButParam[2],coef,10);
                break;
            case 6:
                // Order 6 and the odd orders use distinct blocks instead of a duplicated half.
                BesAndButParam[0] = 0.76536686473018;
                BesAndButParam[1] = 1.84775906502257;
                BesAndButParam[2] = 1.41421356237309;

                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[0], coef, 0);
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[1], coef, 5);
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[2],coef, 10);
                break;

            case 7:
                BesAndButParam[0] = 0.51763809020504;
                BesAndButParam[1] = 1.41421356237309;
                BesAndButParam[2] = 1.93185165257814;
                BesAndButParam[3] = 1.00000000000000;

                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[0], coef, 0);
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[1], coef, 5);
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[2], coef,10);
                GeneralLPF1stOrder(AlWarpFreq, BesAndButParam[3], coef, 15);
                break;
            case 8:
                // Builds a two-block set in slots 0..9, then duplicates it into slots 10..19, so
                // the four blocks are that pair twice.
                BesAndButParam[0] = 0.76536686473018;
                BesAndButParam[1] = 1.84775906502257;

                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[0], coef, 0);
                GeneralLPF2ndOrder(AlWarpFreq, BesAndButParam[1], coef, 5);
                // Both copies read blocks 0 and 1, so they must run after both builder calls.
                for(int i = 0; i < 5; i++)
                {
                    coef[10+i] = coef[i];
                    coef[15+i] = coef[5+i];
                }
                break;

            default:
                break;

        }
    }

    /**
     * High-pass counterpart of DAPLinkwitzLPF with the same parameters, copies and block counts;
     * c1 = AlWarpFreq²/2 feeds the General HPF builders.
     */
    private static void DAPLinkwitzHPF(int order,double frequency, double[] coef)
    {
        double WarpFreq = 2 *   CurveHead.Pi * frequency / ( CurveHead.Fs);
        double AlWarpFreq = 2 *   Math.tan(WarpFreq/2);
        double c1 = AlWarpFreq * Math.tan(WarpFreq/2);
        double[] BesAndButParam = new double[4];


        switch ( order)
        {
            case 2:
                GeneralHPF1stOrder(AlWarpFreq, c1, 1.0,coef, 0);
                // Two identical first-order high-pass blocks, each -3 dB at frequency, for -6 dB
                // there in total.
                for(int i = 0; i < 5; i++) coef[5+i] = coef[i];
                break;

            case 3:
                BesAndButParam[0] = 1.41421356237309;
                BesAndButParam[1] = 1.00000000000000;


                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0], coef, 0);
                GeneralHPF1stOrder(AlWarpFreq, c1, BesAndButParam[1], coef,5);
                break;

            case 4:
                BesAndButParam[0] = 1.41421356237309;

                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0], coef, 0);
                // Duplicates the single second-order block so its response is squared.
                for(int i = 0; i < 5; i++) coef[5+i] = coef[i];
                break;

            case 5:
                BesAndButParam[0] = 0.76536686473018;
                BesAndButParam[1] = 1.84775906502257;
                BesAndButParam[2] = 1.00000000000000;

                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0], coef, 0);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[1], coef, 5);
                GeneralHPF1stOrder(AlWarpFreq, c1, BesAndButParam[2], coef, 10);
                break;
            case 6:
                BesAndButParam[0] = 0.76536686473018;
                BesAndButParam[1] = 1.84775906502257;
                BesAndButParam[2] = 1.41421356237309;

                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0], coef, 0);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[1], coef, 5);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[2], coef,10);
                break;

            case 7:
                BesAndButParam[0] = 0.51763809020504;
                BesAndButParam[1] = 1.41421356237309;
                BesAndButParam[2] = 1.93185165257814;
                BesAndButParam[3] = 1.00000000000000;

                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0], coef, 0);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[1], coef, 5);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[2], coef,10);
                GeneralHPF1stOrder(AlWarpFreq, c1, BesAndButParam[3], coef, 15);
                break;
            case 8:
                BesAndButParam[0] = 0.76536686473018;
                BesAndButParam[1] = 1.84775906502257;

                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[0], coef, 0);
                GeneralHPF2ndOrder(AlWarpFreq, c1, BesAndButParam[1], coef, 5);
                // Copies blocks 0 and 1 into 2 and 3; both builder calls above must finish first.
                for(int i = 0; i < 5; i++)
                {
                    coef[10+i] = coef[i];
                    coef[15+i] = coef[5+i];
                }
                break;

            default:
                break;

        }

    }
}
