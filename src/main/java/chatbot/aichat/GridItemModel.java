/*
 * Data for one grid cell: an icon resource, a display name and a selection flag that starts false.
 */
package chatbot.aichat;

public class GridItemModel {
    public int icon;
    public String name;
    public boolean selected;

    public GridItemModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
        this.selected = false;
    }
}
