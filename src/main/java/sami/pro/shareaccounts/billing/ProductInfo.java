/*
 * Holds one purchasable product's details as five strings that the constructor stores unchanged;
 * callers read the SKU through getSku and the price, which is shown on the buy button, through
 * getLabel.
 */
package sami.pro.shareaccounts.billing;

// تفاصيل منتج الحساب المميز كما تعرض في بطاقة الشراء
public class ProductInfo {
    private String sku;
    private String title;
    private String price;
    private String description;
    private String type;

    public ProductInfo(String sku, String title, String price, String description, String type) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    // نص زر الشراء: سعر المنتج
    public String getLabel() {
        return price;
    }
}
