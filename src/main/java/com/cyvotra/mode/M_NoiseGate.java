/*
 * Noise gate threshold and bypass; Copy returns a new instance instead of filling one.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class M_NoiseGate implements Serializable {
	public short Thd;//[60~120] ==[-60~-120]
	public byte Bypass;//[0:OFF,1:ON]
	
	public M_NoiseGate  Copy() {
		M_NoiseGate md = new M_NoiseGate();
		md.Thd = this.Thd;
		md.Bypass = this.Bypass;
		return md;
	}
	
}
