/*
 * Serializable settings of one equalizer band. Clone copies all seven fields into a new Eq, and
 * since every field is a primitive, the copy is fully independent.
 */
package com.ui.filter;

import java.io.Serializable;

public class Eq implements Serializable {
	private static final long serialVersionUID = 2716844794508860168L;

	public float Gain;
	public byte Bypass;
	public byte Type;
	public byte Unused1;
	public byte Unused2;
	public int Fc;
	public float Q;

	public Eq Clone() {
		Eq p = new Eq();
		p.Gain = this.Gain;
		p.Bypass = this.Bypass;
		p.Fc = this.Fc;
		p.Q = this.Q;
		p.Type = this.Type;
		p.Unused1 = this.Unused1;
		p.Unused2 = this.Unused2;
		return p;
	}
}
