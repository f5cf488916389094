/*
 * Plain holder for one catalog app: id, display name, image resource and two colors.
 * AppCatalog.loadApps fills it through the setters.
 */
package sami.pro.shareaccounts.catalog;

public class AppEntry {
    int id;
    /**
     * Drawable resource ID from app_imgs, or -1 when that entry had none.
     */
    int imageRes;
    int rowColor;
    String name;
    int toolbarColor;

    public int getId() {
        return id;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getName() {
        return name;
    }

    public int getRowColor() {
        return rowColor;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRowColor(int rowColor) {
        this.rowColor = rowColor;
    }

    public void setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
    }
}
