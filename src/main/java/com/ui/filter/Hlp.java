/*
 * Holds one filter's settings as serializable public fields, and Clone copies each of them into a
 * new Hlp; every field is a primitive, so the copy shares nothing with the source.
 */
package com.ui.filter;

import java.io.Serializable;

public class Hlp  implements Serializable {

    private static final long serialVersionUID = 1762366080448005887L;
    public double Fc;
    public int Slope;
    public byte Bypass;
    public byte Type;
    public byte Unuse2;
    public Hlp Clone(){
        Hlp f = new Hlp();
        f.Fc = this.Fc;
        f.Slope=  this.Slope;
        f.Bypass = this.Bypass;
        f.Type = this.Type;
        f.Unuse2 = this.Unuse2;
        return f;
    }
}
