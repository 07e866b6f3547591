/*
 * One EQ band; Copy overwrites all five fields of the argument. Gain -35 stands for -3.5, Q 141
 * for 1.41.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class P_Eq implements Serializable {
	public short Gain;//[-120~120]  ==[-12.0~12.0]
	public short Fc;//[textarr(num 矢量)[20~20000]] 
	public byte Bypass;//Value:[0~1] bool
	public short Q;//Value:[2~700]  ==[0.20~7.00]
	public byte Type;//Value:[1:Shelv,2:P_EQ,3:All]
	
	public void Copy(P_Eq eq) {
		eq.Fc=this.Fc;
		eq.Gain=this.Gain;
		eq.Q=this.Q;
		eq.Type=this.Type;
		eq.Bypass=this.Bypass;
	}
	
}
