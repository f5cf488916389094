/*
 * Lists AppEntry rows, each with a name, an icon and a background colour, and reports a tapped
 * row's adapter position to an AppClickListener. Entries are only ever appended through addApps,
 * and the caller maps the position back to its own data.
 */
package sami.pro.shareaccounts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sami.pro.shareaccounts.R;
import sami.pro.shareaccounts.catalog.AppEntry;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

  public class AppViewHolder extends RecyclerView.ViewHolder {

    ImageView iconView;
    TextView nameText;
    LinearLayout layoutRow;

    public AppViewHolder(View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.nameapp);
      iconView = itemView.findViewById(R.id.imageapp);
      layoutRow = itemView.findViewById(R.id.layout_row_app);
      itemView.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View v) {
      // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being removed
      // or laid out, and the listener receives it unchanged.
      listener.onAppSelected(getAdapterPosition());
    }
  }

  private final AppClickListener listener;
  private final ArrayList<AppEntry> apps;

  public AppAdapter(AppClickListener listener) {
    this.listener = listener;
    this.apps = new ArrayList<>();

  }

  @Override
  public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app,
        parent, false);
    return new AppViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return apps.size();
  }

  /**
   * Appends the given entries after any already held, and the list keeps its earlier rows.
   */
  public void addApps(ArrayList<AppEntry> apps) {
    this.apps.addAll(apps);
    notifyItemRangeInserted(0, this.apps.size());
  }

  @Override
  public void onBindViewHolder(AppViewHolder holder, int position) {
    AppEntry currentApp = apps.get(position);
    holder.nameText.setText(currentApp.getName());
    holder.iconView.setImageResource(currentApp.getImageRes());
    // getRowColor is passed to setBackgroundColor, so it is used as a colour int rather than a
    // resource id.
    holder.layoutRow.setBackgroundColor(currentApp.getRowColor());
  }

  public interface AppClickListener {
    void onAppSelected(int position);
  }
}
