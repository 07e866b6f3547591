/*
 * Booster level per index; Copy overwrites the argument's fields in place.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class M_Booster implements Serializable {
   public byte Index=0;
   public short Value=0;//[0~200] ==[-10.0~10.0]
   public void Copy(M_Booster bt) {
 	  bt.Index=this.Index;
 	  bt.Value=this.Value;
   }
}
