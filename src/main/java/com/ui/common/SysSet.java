/*
 * Serializable holder for a name string and a MAC string, both empty by default.
 */
package com.ui.common;

import java.io.Serializable;

public class SysSet implements Serializable {
	
	public String BleName ="";
	public String BleMac ="";


    public SysSet()
    {
    	 BleName = "";
    	 BleMac = "";
    }
}
