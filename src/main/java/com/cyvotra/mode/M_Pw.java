/*
 * GetPw decodes the bytes in the platform charset and trims padding, giving "" when unset.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class M_Pw implements Serializable {
	public byte[] PwChars;
	
	public String GetPw() {
		if (this.PwChars==null) return "";
		return new String(this.PwChars).trim();
	}
	
}
