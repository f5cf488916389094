/*
 * Lists the three VIP product IDs as enum constants. getSku returns the string used in billing
 * queries and in card matching.
 */
package sami.pro.shareaccounts.billing;

public enum Sku {
    SKU_VIP24("sami.pro.shareaccounts.vip24"),
    SKU_VIP48("sami.pro.shareaccounts.vip48"),
    SKU_VIP72("sami.pro.shareaccounts.vip72");

    private String sku;

    private Sku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
