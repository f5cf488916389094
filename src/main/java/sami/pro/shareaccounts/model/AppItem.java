package sami.pro.shareaccounts.model;

import sami.pro.shareaccounts.AccountViewType;

public class AppItem implements Comparable<AppItem>{
    private String name;
    private String label;
    private String description;
    private String link;
    private String imageUrl;
    private String category;
    private String shareUrl;
    private int rowColor;
    private int count = 0;
    private AccountViewType style;

    @Override
    public int compareTo(AppItem appItem) {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl () {
        return shareUrl;
    }

    public String getCategory () {
        return category;
    }

    public int getRowColor() {
        return rowColor;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public AccountViewType getStyle() {
        return style;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRowColor(int rowColor) {
        this.rowColor = rowColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String tag) {
        label = tag;
    }

    public void setStyle(AccountViewType style) {
        this.style = style;
    }
}
