/*
 * Checks FavoriteIntentUtils.buildIntent on three favourites built from bare model objects. A deal
 * without a uri gives a VIEW intent whose deal link carries its id and stid. A poi whose showType
 * is mall gives a merchant link that repeats its id and name as the shopping-centre fields. An
 * article without a uri gives null.
 */
package com.sankuai.android.favorite.rx.util;

import android.content.Intent;

import com.sankuai.android.favorite.rx.model.Favorite;
import com.sankuai.android.favorite.rx.model.FavoriteArticle;
import com.sankuai.android.favorite.rx.model.FavoriteDeal;
import com.sankuai.android.favorite.rx.model.FavoritePoi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FavoriteIntentUtilsTest {

    @Test
    public void aDealWithoutUriOpensItsBuiltLinkAMallItsShoppingCenterAndAnArticleWithoutUriNothing() {
        Favorite deal = new Favorite();
        deal.type = "deal";
        deal.deal = new FavoriteDeal();
        deal.deal.dealId = 5;
        deal.deal.stid = "s1";
        Intent intent = FavoriteIntentUtils.buildIntent(deal);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // did=5 and stid=s1 come from the fields set above. The category is never set and appears
        // as the literal text null.
        assertEquals("iexampleapp://www.exampleapp.example/deal?did=5&category=null&stid=s1", intent.getDataString());

        Favorite mall = new Favorite();
        mall.type = "poi";
        mall.poi = new FavoritePoi();
        mall.poi.poiId = 8;
        mall.poi.name = "plaza";
        mall.poi.showType = "mall";
        // poiId 8 fills both id and shopping_center_id, and the name plaza fills
        // shopping_center_name. ct_poi is unset and shows as null, and the category id is -1.
        assertEquals("iexampleapp://www.exampleapp.example/merchant?id=8&ct_poi=null&showtype=mall&shopping_center_id=8"
                        + "&shopping_center_name=plaza&shopping_center_cate_id=-1",
                FavoriteIntentUtils.buildIntent(mall).getDataString());

        Favorite article = new Favorite();
        article.type = "article";
        article.article = new FavoriteArticle();
        // Only the type and an empty article are set, so buildIntent returns null rather than an
        // intent.
        assertNull(FavoriteIntentUtils.buildIntent(article));
    }
}
