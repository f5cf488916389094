/*
 * Mutable record for one shared account entry: its id, account text, app id, comment, country,
 * creation time, gender icon value, a superAccount flag and an AccountViewType style. It has only
 * setters and getters, with no validation, so every value is stored exactly as passed. It declares
 * Comparable, but its comparison gives no ordering between items.
 */
package sami.pro.shareaccounts.model;

import sami.pro.shareaccounts.AccountViewType;

public class AppItem implements Comparable<AppItem>{
    private String id;
    private String label;
    private String account;
    private String appId;
    private String comment;
    private String country;
    private String createdAt;
    private int genderIcon;
    /**
     * Stays 0 until setSuperAccount is called.
     */
    private int superAccount = 0;
    private AccountViewType style;

    @Override
    public int compareTo(AppItem appItem) {
        return 0;
    }

    public String getAccount() {
        return account;
    }

    public String getAppId() {
        return appId;
    }

    public String getComment() {
        return comment;
    }

    public String getCreatedAt () {
        return createdAt;
    }

    public String getCountry () {
        return country;
    }

    public int getGenderIcon() {
        return genderIcon;
    }

    public String getId() {
        return id;
    }

    public int getSuperAccount() {
        return superAccount;
    }

    public AccountViewType getStyle() {
        return style;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGenderIcon(int genderIcon) {
        this.genderIcon = genderIcon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSuperAccount(int superAccount) {
        this.superAccount = superAccount;
    }

    public void setLabel(String tag) {
        label = tag;
    }

    public void setStyle(AccountViewType style) {
        this.style = style;
    }
}
