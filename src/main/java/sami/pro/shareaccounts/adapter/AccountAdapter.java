/*
 * Shows a mixed list of account rows, native ads and a trailing loading placeholder in a
 * RecyclerView. The items list holds AppItem, NativeAd and null entries; getItemViewType maps each
 * one to a view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * account rows and shows or hides their buttons according to the app id and the shared vipAdded
 * flag. attachScrollListener needs setLayoutManager first. It calls LoadMoreListener once near the
 * end and then stays quiet until the caller calls setLoading(false). updateLoadingItem adds or
 * removes the trailing placeholder. Button taps look their item up by position and go to the
 * AccountActionListener set through setActionListener.
 */
package sami.pro.shareaccounts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import sami.pro.shareaccounts.R;
import sami.pro.shareaccounts.AccountViewType;
import sami.pro.shareaccounts.ads.AdViewHolder;
import sami.pro.shareaccounts.loading.ProgressViewHolder;
import sami.pro.shareaccounts.model.AppItem;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * App ids whose rows show the add button; rows with any other id except -1 have it hidden during
   * binding.
   */
  private static final ArrayList<Integer> highlightIds = new ArrayList<>(
      Arrays.asList(1,2,3,4,9,18,19));
  /**
   * TYPE_SUPER_ACCOUNT and TYPE_SUPER_ACCOUNT_ROW share the value 1.
   */
  private final int TYPE_SUPER_ACCOUNT = 1;
  /**
   * View type codes returned by getItemViewType and matched in onCreateViewHolder.
   */
  private final int TYPE_ACCOUNT = 0;
  private final int TYPE_SUPER_ACCOUNT_ROW = 1;
  private final int TYPE_AD = 2;
  private final int TYPE_PROGRESS = 3;
  Context context;
  private final LoadMoreListener loadMoreListener;
  /**
   * Holds AppItem rows, NativeAd entries and null loading placeholders in display order.
   */
  private final ArrayList<Object> items;
  private AccountActionListener actionListener;
  /**
   * Set during binding by a highlighted id or the first -1 row, and read both in onBindViewHolder
   * and in the holder constructor; setAccounts does not reset it.
   */
  private boolean vipAdded;
  /**
   * True from the moment the scroll listener asks for more until the caller calls
   * setLoading(false), which keeps a fast scroll from firing onLoadMore repeatedly.
   */
  private boolean loading = false;
  private LinearLayoutManager layoutManager;
  /**
   * These three hold values from the most recent scroll event and are only used by the end-of-list
   * test.
   */
  private int visibleItemCount;
  private int totalItemCount;
  private int firstVisibleItem;

  public AccountAdapter(
      Context context,
      LoadMoreListener loadMoreListener) {
    this.context = context;
    this.items = new ArrayList<>();
    this.loadMoreListener = loadMoreListener;
  }

  /**
   * Replaces everything, ads and placeholder included, so a full refresh notice is used.
   */
  public void setAccounts(List<AppItem> items) {
    this.items.clear();
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  /**
   * With 10 items present, adding 5 inserts them at positions 10 to 14 and notifies the range (10,
   * 5).
   */
  public void appendAccounts(List<AppItem> items) {
    int start = this.items.size();
    this.items.addAll(items);
    notifyItemRangeInserted(start, items.size());
  }

  public void setLayoutManager(LinearLayoutManager layoutManager) {
    this.layoutManager = layoutManager;
  }

  public void setLoading(boolean isLoading) {
    this.loading = isLoading;
  }

  public class AccountViewHolder extends RecyclerView.ViewHolder {

    TextView reportButton, ageCountryText, dateText;
    TagGroup tagGroup;
    Button copyButton, addButton;
    CircleImageView genderIcon;

    AccountViewHolder(View itemView) {
      super(itemView);
      reportButton = itemView.findViewById(R.id.item_report);
      ageCountryText = itemView.findViewById(R.id.item_age_cuntrey);
      tagGroup = itemView.findViewById(R.id.comment_tags);
      dateText = itemView.findViewById(R.id.item_date);
      genderIcon = itemView.findViewById(R.id.icon_gender);
      addButton = itemView.findViewById(R.id.addbutton);
      copyButton = itemView.findViewById(R.id.copybutton);
      // Holders created after vipAdded became true start with the add button visible, and binding
      // may change this later.
      addButton.setVisibility(vipAdded ? View.VISIBLE : View.GONE);


      copyButton.setOnClickListener(this::onCopyClick);
      addButton.setOnClickListener(this::onAddClick);
      reportButton.setOnClickListener(this::onReportClick);
    }

    private void onCopyClick(View v) {
      // getLayoutPosition indexes items directly, which works because this holder is only created
      // for account view types.
      AppItem item = (AppItem) items.get(getLayoutPosition());
      actionListener.onCopy(item.getAccount());
    }

    private void onAddClick(View v) {
      AppItem item = (AppItem) items.get(getLayoutPosition());
      actionListener.onAdd(item);
    }

    private void onReportClick(View v) {
      AppItem item = (AppItem) items.get(getLayoutPosition());
      actionListener.onReport(item.getId());
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // A null placeholder matches neither check and falls through to TYPE_PROGRESS, and so does an
    // AppItem with an unknown style.
    Object item = items.get(position);
    if (item instanceof NativeAd) {
      Log.d("AccountAdapter", "NativeAd");
      return TYPE_AD;
    }
    if (item instanceof AppItem) {
      AppItem accountItem = (AppItem) item;
      if (accountItem.getStyle() == AccountViewType.VIEW_ACCOUNT) {
        return TYPE_ACCOUNT;
      } else if (accountItem.getStyle() == AccountViewType.VIEW_SUPER_ACCOUNT) {
        return TYPE_SUPER_ACCOUNT_ROW;
      } else {
        return TYPE_PROGRESS;
      }
    }
    return TYPE_PROGRESS;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof AccountViewHolder) {
      // Each comma in the comment string starts a new tag, so "a,b" gives two tags and an empty
      // comment gives one empty tag.
      AppItem currentItem = (AppItem) items.get(position);
      ((AccountViewHolder) holder).ageCountryText
          .setText(currentItem.getCountry());
      ((AccountViewHolder) holder).tagGroup
          .setTags(currentItem.getComment().split(","));

      ((AccountViewHolder) holder).dateText
          .setText(currentItem.getCreatedAt());
      ((AccountViewHolder) holder).genderIcon
          .setImageResource(currentItem.getGenderIcon());

      // The border is picked by comparing the gender icon with the drawables AccountApi sets.
      if (currentItem.getGenderIcon() == R.drawable.ic_man) {
        ((AccountViewHolder) holder).genderIcon.setBorderColor(Color.parseColor("#88d4e8"));
      } else if (currentItem.getGenderIcon() == R.drawable.ic_woman) {
        ((AccountViewHolder) holder).genderIcon.setBorderColor(Color.parseColor("#e9bcd7"));
      } else if (currentItem.getGenderIcon() == R.drawable.login_ic_app) {
        ((AccountViewHolder) holder).genderIcon.setBorderColor(0);
      } else {
        ((AccountViewHolder) holder).genderIcon.setBorderColor(Color.parseColor("#88d4e8"));
      }

      // The app id must parse as an int, or NumberFormatException stops binding.
      // Other rows undo what a VIP entry left on a reused holder.
      // For -1 this block leaves the buttons as they are, and the next block decides.
      if (Integer.parseInt(currentItem.getAppId()) != -1) {
        ((AccountViewHolder) holder).copyButton.setVisibility(View.VISIBLE);
        ((AccountViewHolder) holder).addButton.setText("إضافة");
      }
      // Tracing app ids: "4" is highlighted, so the add button shows and vipAdded is set; "-1"
      // enters the branch but fails the inner test, so the add button is left for the next block;
      // "7" hides the add button.
      if (highlightIds.contains(Integer.parseInt(currentItem.getAppId()))
          || Integer.parseInt(currentItem.getAppId()) == -1) {
        if(highlightIds.contains(Integer.parseInt(currentItem.getAppId()))) {
          vipAdded = true;
          ((AccountViewHolder) holder).addButton.setVisibility(View.VISIBLE);
        }
      } else {
        ((AccountViewHolder) holder).addButton.setVisibility(View.GONE);
      }

      // the first app id -1 row turns into the VIP publish entry
      if (Integer.parseInt(currentItem.getAppId()) == -1 &&
          !vipAdded) {
        ((AccountViewHolder) holder).addButton.setVisibility(View.VISIBLE);
        ((AccountViewHolder) holder).copyButton.setVisibility(View.GONE);
        // Later -1 rows skip this block because the flag is now set. A highlighted row bound
        // earlier also sets it at the earlier step, and then no -1 row becomes the VIP entry.
        vipAdded = true;
        ((AccountViewHolder) holder).addButton.setText("نشر VIP");
      }

      // Super account rows get no report button.
      if (currentItem.getSuperAccount() == 1) {
        ((AccountViewHolder) holder).reportButton.setVisibility(View.GONE);
      }
    } else if (holder instanceof AdViewHolder) {
      // The view type guarantees that this position holds a NativeAd whenever the holder is an
      // AdViewHolder.
      NativeAd nativeAd = (NativeAd) items.get(position);
      ((AdViewHolder) holder).adView.setNativeAd(nativeAd);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Super account rows use their own layout but the same AccountViewHolder, so they bind like
    // ordinary account rows.
    if (viewType == TYPE_ACCOUNT) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_account,
          parent, false);
      return new AccountViewHolder(view);
    } else if (viewType == TYPE_PROGRESS) {
      return new ProgressViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.row_progress, parent, false));
    } else if (viewType == TYPE_AD) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad,
          parent, false);
      return new AdViewHolder(view);
    } else if (viewType == TYPE_SUPER_ACCOUNT_ROW) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.row_super_account, parent, false);
      return new AccountViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_account,
          parent, false);
      return new AccountViewHolder(view);
    }
  }



  public interface LoadMoreListener {
    void onLoadMore();
  }

  /**
   * The null entry maps to TYPE_PROGRESS and so renders as the spinner row.
   */
  private void addLoadingItem() {
    items.add(null);
    notifyItemInserted(items.size() - 1);
  }


  public void setActionListener(AccountActionListener actionListener) {
    this.actionListener = actionListener;
  }

  public interface AccountActionListener {
    void onCopy(String account);
    void onReport(String id);
    void onAdd(AppItem entry);
  }

  /**
   * true posts the insertion to a Handler on the calling thread's looper, so it happens after the
   * current pass. false removes the last element at once, whatever it is, and the list must not be
   * empty.
   */
  public void updateLoadingItem(final boolean status) {
    if (status) {
      Handler handler = new Handler();
      handler.post(this::addLoadingItem);
    } else {
      items.remove(items.size() - 1);
      // After removal the size equals the removed index: with 11 items, index 10 is removed and
      // position 10 is notified.
      notifyItemRemoved(items.size());
    }
  }

  public void attachScrollListener(RecyclerView recycler) {
    recycler.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Needs setLayoutManager to have been called, because layoutManager is read here on
            // every scroll.
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (!loading) {
              // Example: 20 items, 8 visible and the first visible at position 11 gives 12 <= 12,
              // so the end counts as reached.
              boolean endHasBeenReached =
                  (totalItemCount - visibleItemCount) <= (firstVisibleItem + 1);
              if (endHasBeenReached) {
                if (loadMoreListener != null) {
                  loadMoreListener.onLoadMore();
                }
                // Set even when no listener is registered, which stops further checks until
                // setLoading(false).
                loading = true;
              }
            }
          }
        });
  }
}
