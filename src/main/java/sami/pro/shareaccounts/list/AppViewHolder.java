/*
 * Minimal RecyclerView holder that keeps only the row view passed to its constructor.
 */
package sami.pro.shareaccounts.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AppViewHolder extends RecyclerView.ViewHolder {

    public AppViewHolder(View view) {
        super(view);
    }
}
