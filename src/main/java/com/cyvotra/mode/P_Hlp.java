package com.cyvotra.mode;

import java.io.Serializable;

public class P_Hlp implements Serializable {
	
	/**
	 * Cutoff in the range 20 to 20000.
	 */
	public short Fc;//[textarr(num 矢量)[20~20000]]
	public byte Bypass;//[0~1] bool
	/**
	 * Codes 100 to 102 sit apart from the 1 to 17 range.
	 */
	public byte Type;//[Not Used=0, 1:12db, 2:18db, 3:24db, 4:All, 5:L_R, 6:BUT3, 7:BUT4, 8:BUT5, 9:Bessel 1, 10:Bessel 2, 11:Linkwitz, 12:Butterworth, 13:Bessel 3, 14:Bessel 4, 15:LR 1, 16:LR 2, 17:LR 3, 100:-6db, 101:-18db, 102:Custom]
	
	/**
	 * Copies into hlp and returns nothing.
	 */
	public void Copy(P_Hlp hlp) {
		hlp.Fc=this.Fc;
		hlp.Type=this.Type;
		hlp.Bypass=this.Bypass;
	}
	
}
