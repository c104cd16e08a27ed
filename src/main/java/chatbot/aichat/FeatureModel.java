package chatbot.aichat;

/**
 * One row of the upgrade sheet's feature list, bound by FeatureAdapter.
 */
public class FeatureModel {
    public String title;
    public String description;
    public int icon;

    public FeatureModel(String title, String description, int icon) {
        this.title = title;
        this.description = description;
        this.icon = icon;
    }
}
