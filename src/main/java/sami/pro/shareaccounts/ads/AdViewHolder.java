/*
 * Holds one native-ad row for a RecyclerView. The constructor finds the TemplateView in the
 * inflated row and styles it with the app's primary color as the main background, so callers only
 * need to load an ad into adView.
 */
package sami.pro.shareaccounts.ads;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;

import sami.pro.shareaccounts.R;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public TemplateView adView;

    public AdViewHolder(View view) {
        super(view);
        adView = (TemplateView) view.findViewById(R.id.my_template);
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                .withMainBackgroundColor(new ColorDrawable(view.getResources().getColor(R.color.colorPrimary)))
                .build();
        adView.setStyles(styles);
    }
}
