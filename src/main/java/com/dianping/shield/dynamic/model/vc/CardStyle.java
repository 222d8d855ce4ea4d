package com.dianping.shield.dynamic.model.vc;

/**
 * How a cell is drawn as a card: corner radius (dp), background color, and top and bottom
 * margins; a negative value is not set.
 */
public class CardStyle {

    public int radius = -1;
    public String backgroundColor;
    public int topMargin = -1;
    public int bottomMargin = -1;
}
