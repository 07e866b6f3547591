package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 输出通道模式
 *
 */
public class M_OutMode implements Serializable{
	/**
	 * Byte code for the mounting layout; see the list.
	 */
	public byte Site;//[0:Full Range;1:Plate in Ceil.;2:Plate on Ceil.;3:Culm. Cubic;]
	public byte Side;//[0:Single;1:Stereo;]
	public byte Spk;  //[0:16Ω;1:8Ω;]
	
	/**
	 * Returns a new object and leaves this one unchanged.
	 */
	public M_OutMode Copy() {
		M_OutMode md = new M_OutMode();
		md.Site = this.Site;
		md.Side = this.Side;
		md.Spk = this.Spk;
		return md;
	}
	
}
