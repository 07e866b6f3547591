/*
 * Delay position pair and distance unit; Copy returns a new instance with X, Y and Mode.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class P_DelayMode implements Serializable {

	public short X;// [30.7,-1,5,...30.5,30.6]
	public short Y;// [34.6,34.7,-1,5,...34.5]
	public byte Mode;//[0:m,1:ft,2:ms]
	
	public P_DelayMode Copy() {
		P_DelayMode md = new P_DelayMode();
		md.X = this.X;
		md.Y = this.Y;
		md.Mode = this.Mode;
		return md;
	}
}
