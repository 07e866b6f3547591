/*
 * Source attenuation step; a stored 3 stands for -3.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class M_SrcAtten implements Serializable {
	public byte Value;//[0~10] ==[0~-10]
	
	public void Copy(M_SrcAtten atten) {
		atten.Value=this.Value;
	}
	
}
