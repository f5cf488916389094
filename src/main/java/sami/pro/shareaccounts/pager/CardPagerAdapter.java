/*
 * Fragment-based CardSource that holds five CardFragment pages, created in the constructor, with a
 * fixed base elevation given by the caller. instantiateItem replaces the stored fragment with the
 * one FragmentStatePagerAdapter actually attaches, so getCardView reads the card of the live
 * fragment.
 */
package sami.pro.shareaccounts.pager;

import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends FragmentStatePagerAdapter implements CardSource{
    private List<CardFragment> fragments;
    private float baseElevation;

    public CardPagerAdapter(FragmentManager fm, float baseElevation) {
        super(fm);
        fragments = new ArrayList<>();
        this.baseElevation = baseElevation;

        for (int i = 0; i < 5; ++i) {
            addFragment(new CardFragment());
        }
    }

    @Override
    public CardView getCardView(int position) {
        return fragments.get(position).getCardView();
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // A fragment restored from saved state is a different instance from the one created in the
        // constructor. Without this line, getCardView would return a card that is not on screen.
        fragments.set(position, (CardFragment) fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    public void addFragment(CardFragment fragment) {
        fragments.add(fragment);
    }
}
