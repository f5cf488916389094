/*
 * Fragment page holding a single card. When its view is created, it finds the CardView and sets
 * the max elevation to eight times the current elevation, which leaves room for the raise
 * CardScaleListener applies. getCardView returns null until onCreateView has run.
 */
package sami.pro.shareaccounts.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import sami.pro.shareaccounts.R;

public class CardFragment extends Fragment {
    private CardView cardView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adapter, container, false);

        cardView = (CardView) view.findViewById(R.id.cardView);
        cardView.setMaxCardElevation(cardView.getCardElevation() * 8);

        return view;
    }

    public CardView getCardView() {
        return cardView;
    }
}
