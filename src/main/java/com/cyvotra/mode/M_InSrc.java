package com.cyvotra.mode;

import java.io.Serializable;

public class M_InSrc implements Serializable {
	/**
	 * Codes above 127 do not fit a signed byte, so 145 is stored as -111 and 146 as -110.
	 */
	public byte InSrc1;//[0:Off, 1:AUX_1, 2:AUX_2, 3:AUX_3, 4:AUX_4, 5:AUX_5, 6:AUX_6, 7:AUX_7, 8:AUX_8, 33:A_IIS_1, 41:A_AUXIN, 42:BT, 43:I-2-I, 44:I2S, 45:Aes/ebu, 46:HDMI, 64:A_MIC1, 65:A_OPT, 66:A_COAX, 67:MIX_1, 68:MIX_2, 69:A_AEC, 70:A_TW, 73:A_DANTE, 81:VCA, 82:AO_L, 145:DSP, 146:CRS]
	public byte InSrc2;//[0:Off, 1:AUX_1, 2:AUX_2, 3:AUX_3, 4:AUX_4, 5:AUX_5, 6:AUX_6, 7:AUX_7, 8:AUX_8, 33:A_IIS_1, 41:A_AUXIN, 42:BT, 43:I-2-I, 44:I2S, 45:Aes/ebu, 46:HDMI, 64:A_MIC1, 65:A_OPT, 66:A_COAX, 67:MIX_1, 68:MIX_2, 69:A_AEC, 70:A_TW, 73:A_DANTE, 81:VCA, 82:AO_L, 145:DSP, 146:CRS]
	
	/**
	 * Writes into src; 0 in InSrc2 means no second source.
	 */
	public void Copy(M_InSrc src) {
		src.InSrc1=this.InSrc1;
		src.InSrc2=this.InSrc2;
	}
}
