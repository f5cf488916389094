/*
 * Shows the VIP products as cards in a ViewPager and serves those cards to CardScaleListener
 * through CardSource. setItems supplies parallel lists of ProductInfo and SkuDetails, where index
 * i of each must describe the same product. instantiateItem inflates a card, binds its text and
 * buy button, records the CardView at its position and takes the base elevation from the first
 * card; destroyItem clears that slot back to null. The buy button passes the card's SkuDetails to
 * PurchaseHelper.purchase.
 */
package sami.pro.shareaccounts.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import sami.pro.shareaccounts.R;
import sami.pro.shareaccounts.billing.PurchaseHelper;
import sami.pro.shareaccounts.billing.ProductInfo;
import sami.pro.shareaccounts.billing.Sku;

public class AppCardAdapter extends PagerAdapter implements CardSource {

    private float elevation;
    /**
     * Titles are picked by pager position, not by SKU, so this order must match the order of the
     * items passed to setItems.
     */
    private int[] titles = {
            R.string.title_vip_24,
            R.string.title_vip_48,
            R.string.title_vip_72,
    };
    /**
     * Three body lines per product; bindItem chooses the set by matching the item's SKU string.
     */
    private int[] contentsVip24 = {
            R.string.content_vip24_1,
            R.string.content_vip24_2,
            R.string.content_vip24_3,
    };

    private int[] contentsVip48 = {
            R.string.content_vip48_1,
            R.string.content_vip48_2,
            R.string.content_vip48_3,
    };

    private int[] contentsVip72 = {
            R.string.content_vip72_1,
            R.string.content_vip72_2,
            R.string.content_vip72_3,
    };

    private List<SkuDetails> skuDetails = new ArrayList<>();
    private List<ProductInfo> items = new ArrayList<>();
    private List<CardView> cardViews = new ArrayList<>();

    private PurchaseHelper helper;

    public AppCardAdapter(PurchaseHelper helper) {
        this.helper = helper;
    }

    private void bindItem(final ProductInfo item, final View v, final SkuDetails details, int position){
        TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
        TextView contentTextView = (TextView) v.findViewById(R.id.contentTextView);
        TextView contentTextView2 = (TextView) v.findViewById(R.id.contentTextView2);
        TextView contentTextView3 = (TextView) v.findViewById(R.id.contentTextView3);
        ImageView iconImageView = (ImageView) v.findViewById(R.id.ic_best_value);

        Button buttonAppbar = (Button) v.findViewById(R.id.buyButton);

        buttonAppbar.setText(item.getLabel());

        buttonAppbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.purchase(details);
            }
        });

        // position indexes titles directly, so it must be 0, 1 or 2.
        titleTextView.setText(titles[position]);

        // At most one of these three checks matches. An unknown SKU leaves the three content views
        // as they were inflated.
        if (item.getSku().equals(Sku.SKU_VIP24.getSku())) {
            contentTextView.setText(contentsVip24[0]);
            contentTextView2.setText(contentsVip24[1]);
            contentTextView3.setText(contentsVip24[2]);
        }

        if (item.getSku().equals(Sku.SKU_VIP48.getSku())) {
            contentTextView.setText(contentsVip48[0]);
            contentTextView2.setText(contentsVip48[1]);
            contentTextView3.setText(contentsVip48[2]);
        }

        if (item.getSku().equals(Sku.SKU_VIP72.getSku())) {
            contentTextView.setText(contentsVip72[0]);
            contentTextView2.setText(contentsVip72[1]);
            contentTextView3.setText(contentsVip72[2]);
        }

        // The ic_best_value image is shown only at position 1. INVISIBLE, unlike GONE, keeps its
        // space in the layout on the other cards.
        if (position == 1) {
            iconImageView.setVisibility(View.VISIBLE);
        } else {
            iconImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public CardView getCardView(int position) {
        return cardViews.get(position);
    }

    @Override
    public float getBaseElevation() {
        return elevation;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Writing null instead of removing the slot keeps later indices aligned with pager
        // positions, and CardScaleListener skips null cards.
        cardViews.set(position, null);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.adapter, container, false);

        container.addView(view);
        bindItem(items.get(position), view, skuDetails.get(position), position);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);

        // The first inflated card's elevation becomes the base for all cards, and later cards
        // reuse it.
        if (elevation == 0) {
            elevation = cardView.getCardElevation();
        }

        // Matches the largest elevation CardScaleListener sets, base plus 7 times base.
        cardView.setMaxCardElevation(elevation * 8);
        cardViews.set(position, cardView);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Adds an empty slot alongside each item, so cardViews stays as long as items.
     */
    public void addItem(ProductInfo item) {
        cardViews.add(null);
        items.add(item);
    }


    /**
     * Both lists are kept by reference. cardViews is only padded upward here, never shortened.
     */
    public void setItems(List<ProductInfo> prII, List<SkuDetails> prSD) {
        items = prII;
        skuDetails = prSD;
        while (cardViews.size() < items.size()) {
            cardViews.add(null);
        }
        notifyDataSetChanged();
    }
}
