/*
 * Main output gain, mute and phase; Copy writes all three into the argument.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 主输出增益
 *
 */
public class M_Gain implements Serializable {
	public short Gain;//[-400~0] ==[-40.0~0.0]
	public byte Mute;//[0~1]
	public byte Phase;//[0~1]
	
	public void Copy(M_Gain gain) {
		gain.Gain=this.Gain;
		gain.Mute=this.Mute;
		gain.Phase=this.Phase;
	}
	
}
