package com.dianping.shield.node.cellnode;

/**
 * How a cell's rows are drawn as a card: corner radius and margins in pixels, background color,
 * and where the row stands in the card.
 */
public class CardConfigInfo {

    /** Where a row stands in its card; AUTO from its place in the section, NONE for no card. */
    public enum CardType {
        NONE, AUTO, TOP, MIDDLE, BOTTOM, SINGLE
    }

    public final int radius;
    public final int backgroundColor;
    public final int topMargin;
    public final int bottomMargin;
    public final int startMargin;
    public final int endMargin;
    public final CardType cardType;
    public final boolean isCard;

    public CardConfigInfo(int radius, int backgroundColor, int topMargin, int bottomMargin, int startMargin, int endMargin, CardType cardType, boolean isCard) {
        this.radius = radius;
        this.backgroundColor = backgroundColor;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.startMargin = startMargin;
        this.endMargin = endMargin;
        this.cardType = cardType;
        this.isCard = isCard;
    }
}
