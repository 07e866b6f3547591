/*
 * Gain of one input-to-output mix point; Copy overwrites the argument.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class M_Mix implements Serializable {
	public byte Gain;//[-48~0] ==[-48~0]
	
	public void Copy(M_Mix mix) {
		mix.Gain=this.Gain;
	}
	
}
