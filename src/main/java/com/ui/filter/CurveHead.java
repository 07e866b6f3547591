/*
 * Shared constants for filter curves: the log10 values of 20 and 22000 bound the curve, and a set
 * of int codes names the filter slopes. The LK, BW and BL codes take the distinct values 0 to 22.
 * They are not ordered by slope: for example BW_06=0, BL_06=1, BW_12=2, and BW_30=16 follows
 * LK_48=15. The byte PEQ codes run 0 to 4. CurveDotStart, CurveDotEnd, Fs and Pi are not final, so
 * any code can reassign them.
 */
package com.ui.filter;

public class CurveHead {
	
	public static double CurveDotStart = Math.log10(20);  //曲线起始点
	public static double CurveDotEnd = Math.log10(22000);//曲线终止点
	public static final int LK_12 = 4;
	public static final int LK_24 = 9;
	public static final int LK_36 = 12;
	public static final int LK_48 =15;
	public static final int BW_12 = 2;
	public static final int BW_24 = 7;
	public static final int BW_36 = 10;
	public static final int BW_48 =13;
	public static final int BL_06 = 1;
	public static final int BL_12 = 3;
	public static final int BL_18 = 6;
	public static final int BL_24 = 8;
	public static final int BL_30 = 18;
	public static final int BL_36 = 11;
	public static final int BL_42 = 19;
	public static final int BL_48 =14;
	public static final int BW_06 = 0;
	public static final int BW_18 = 5;
	public static final int BW_30 = 16;
	public static final int BW_42 = 17;
	public static final int LK_18 = 20;
	public static final int LK_30 = 21;
	public static final int LK_42 = 22;
	public static final int HLP_TYPE_L = 1; //高低通 低通
	public static final int HLP_TYPE_H = 0; //高低通 高通
	public static double Fs = 48000.0d;
	public static double Pi = Math.PI;

	public static final byte PEQ_TYPE_PEQ = 0;
	public static final byte PEQ_TYPE_LOWSLV = 1;
	public static final byte PEQ_TYPE_HOWSLV = 2;
	public static final byte PEQ_TYPE_ALLPASS1 = 3;
	public static final byte PEQ_TYPE_ALLPASS2 = 4;
}
