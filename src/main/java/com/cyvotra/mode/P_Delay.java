/*
 * Delay time in tenths, so 255 means 25.5, plus bypass flag.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class P_Delay implements Serializable {
	public short Time;//[0~1000] == [0~100.0]
	public byte Bypass;//[0~1] bool
	
	public void Copy(P_Delay delay) {
		delay.Time=this.Time;
		delay.Bypass=this.Bypass;
	}
}
