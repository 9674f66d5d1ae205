package core.news.item;

import core.news.data.base.BaseFlexItem;

/**
 * Flex item for a fallback app: title, description and source (its market link) live in the base
 * fields; the action name labels the call-to-action.
 */
public class OtherAppItem extends BaseFlexItem {
    private String actionName;
    private String packageName;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionLabel() {
        return actionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "OtherAppItem{" +
                "mTitle='" + mTitle + '\'' +
                ", mSource='" + mSource + '\'' +
                '}';
    }
}
