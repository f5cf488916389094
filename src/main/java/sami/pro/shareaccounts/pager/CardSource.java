/*
 * Lets CardScaleListener read cards by pager position, along with the base elevation and the page
 * count, from either adapter.
 */
package sami.pro.shareaccounts.pager;

import androidx.cardview.widget.CardView;

public interface CardSource {
    CardView getCardView (int position);
    float getBaseElevation();
    int getCount();
}
