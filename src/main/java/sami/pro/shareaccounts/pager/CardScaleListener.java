/*
 * Enlarges and raises the card being scrolled toward in a ViewPager and shrinks and lowers the one
 * being left, reading cards and the base elevation from a CardSource. The constructor registers
 * this object as the page change listener, and only onPageScrolled does any work. Scaling applies
 * only when scaleEnabled is true, while elevation always changes.
 */
package sami.pro.shareaccounts.pager;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

public class CardScaleListener implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private float lastOffset;

    private ViewPager pager;

    private boolean scaleEnabled;
    private CardSource source;

    public CardScaleListener (ViewPager pager, CardSource source) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        this.source = source;
    }

    @Override
    public void transformPage(View view, float v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float realOffset;
        int nextPosition;
        float baseElevation = source.getBaseElevation();

        // The scroll direction decides which of the two visible cards grows and which shrinks
        if (lastOffset > positionOffset) {
            nextPosition = position + 1;
            realOffset = 1 - positionOffset;
        } else {
            nextPosition = position;
            position = position + 1;
            realOffset = positionOffset;
        }

        // Both indices must be within the source. On the last page, one of the indices is past the
        // end, so the update is skipped, and so is the update of lastOffset.
        if (position <= source.getCount() - 1 && nextPosition <= source.getCount() - 1) {
            CardView nextCard = source.getCardView(nextPosition);
            if (nextCard != null) {
                if (scaleEnabled) {
                    // Example: with realOffset 0.25, nextCard gets scale 1.075 and elevation 6.25
                    // times base, while curCard gets 1.025 and 2.75 times base. Elevation always
                    // stays between base and 8 times base.
                    float scale = (float) ((1 - realOffset) * 0.1 + 1);
                    nextCard.setScaleX(scale);
                    nextCard.setScaleY(scale);
                }
                nextCard.setCardElevation(baseElevation * 7 * (1 - realOffset) + baseElevation);
            }

            CardView curCard = source.getCardView(position);
            if (curCard != null) {
                if (scaleEnabled) {
                    float scale = (float) (realOffset * 0.1 + 1);
                    curCard.setScaleX(scale);
                    curCard.setScaleY(scale);
                }
                curCard.setCardElevation(baseElevation + 7 * baseElevation * realOffset);
            }

            lastOffset = positionOffset;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
