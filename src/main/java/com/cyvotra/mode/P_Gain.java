/*
 * Channel gain, mute and phase, all zero when created; Gain counts tenths, so -65 means -6.5.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class P_Gain implements Serializable {
   /**
    * Pinned so serialized gains still load after compatible class changes.
    */
   private static final long serialVersionUID = 2638616798061149962L;
   public short Gain=0;//[-400~120] ==[-40.0~12.0]
   public byte Mute=0;//[0~1]
   public byte Phase=0;//[0~1]
   
   
   /**
    * copy to gain
    * @param gain
    */
   public void Copy(P_Gain gain) {
	  gain.Gain=this.Gain;
	  gain.Mute=this.Mute;
	  gain.Phase=this.Phase;
  }

}
