/*
 * Plain holder for one selectable entry: text, position, visibility, selection flag, index, colour
 * and a free Tag object.
 */
package com.ui.filter;

public class Item {
    public int Type = 0;
    public String Name = null;
    public boolean IsSelect = false;
    public Object Tag = null;
    public String Text = "";
    public boolean Visible = true;
    public float X= 0;
    public float Y =0;
    public int Index = 0;

    public int BackColor = 0;
}
