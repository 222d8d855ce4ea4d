/*
 * Builds a CardConfigInfo from a position code, a card flag and an optional CardStyle. The Context
 * is only null-checked and used for the dip-to-pixel conversion. The position picks the card type,
 * and the style supplies the radius, color and top and bottom margins; the start and end margins
 * always stay 0.
 */
package com.dianping.shield.dynamic.utils;

import android.content.Context;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.shield.component.utils.ColorUtils;
import com.dianping.shield.dynamic.model.vc.CardStyle;
import com.dianping.shield.node.cellnode.CardConfigInfo;

public class CardUtil {
    public static CardConfigInfo createCardConfigInfo(Context context, CardStyle cardStyle, int position, boolean isCard) {
        // A null context returns null instead of a config, so callers have to handle a null
        // result.
        if (context == null) {
            return null;
        }
        int radius = 0;
        int backgroundColor = 0;
        int topMargin = 0;
        int bottomMargin = 0;
        int startMargin = 0;
        int endMargin = 0;
        CardConfigInfo.CardType cardType = CardConfigInfo.CardType.NONE;
        if (isCard) {
            // Maps the position codes -1, 1, 2, 3 and 4 to AUTO, TOP, MIDDLE, BOTTOM and SINGLE.
            // Any other code, such as 0 or 5, leaves the type NONE even though isCard is true.
            switch (position) {
                case -1:{
                    cardType = CardConfigInfo.CardType.AUTO;
                    break;
                }
                case 1:{
                    cardType = CardConfigInfo.CardType.TOP;
                    break;
                }
                case 2:{
                    cardType = CardConfigInfo.CardType.MIDDLE;
                    break;
                }
                case 3:{
                    cardType = CardConfigInfo.CardType.BOTTOM;
                    break;
                }
                case 4:{
                    cardType = CardConfigInfo.CardType.SINGLE;
                    break;
                }
            }
            if (cardStyle != null) {
                // Negative values in cardStyle fall back to 0. Only the radius goes through
                // ViewUtils.dip2px; the top and bottom margins are passed on as given.
                radius = cardStyle.radius >= 0 ? ViewUtils.dip2px(context, cardStyle.radius) : 0;

                // A null color string leaves the color at 0 without calling ColorUtils.
                backgroundColor = cardStyle.backgroundColor != null ? ColorUtils.parseColorOrZero(cardStyle.backgroundColor) : 0;

                topMargin = cardStyle.topMargin >= 0 ? cardStyle.topMargin : 0;

                bottomMargin = cardStyle.bottomMargin >= 0 ? cardStyle.bottomMargin : 0;
            }
        }
        // When isCard is false, every numeric field is 0 and the type is NONE, whatever position
        // and cardStyle hold. With isCard true and a null cardStyle, the type is still set but the
        // other values stay 0.
        return new CardConfigInfo(radius, backgroundColor, topMargin, bottomMargin, startMargin, endMargin, cardType, isCard);
    }
}
