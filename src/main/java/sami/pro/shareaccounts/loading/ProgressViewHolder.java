/*
 * Wraps the loading row's view in a RecyclerView holder and adds no fields or binding of its own.
 */
package sami.pro.shareaccounts.loading;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// صف التحميل في آخر القائمة أثناء جلب الصفحة التالية
public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressViewHolder(View view) {
        super(view);
    }
}
