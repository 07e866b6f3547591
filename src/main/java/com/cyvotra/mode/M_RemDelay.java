/*
 * Remote on and off delay times; Copy returns a new instance holding both.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class M_RemDelay implements Serializable{
	public short TimeOff;//[10~1500]
	public short TimeOn;//[10~1500]

	public M_RemDelay Copy() {
		M_RemDelay md = new M_RemDelay();
		md.TimeOn = this.TimeOn;
		md.TimeOff = this.TimeOff;
		return md;
	}
}
