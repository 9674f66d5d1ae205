package core.news.item;

import core.news.data.base.BaseFlexItem;

/**
 * Flex item with a title and a source. Only the title has a getter; the source can be set but not
 * read back here.
 */
public class OtherAppItem extends BaseFlexItem {
    private String title;
    private String source;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "OtherAppItem{" +
                "mTitle='" + mTitle + '\'' +
                ", mSource='" + mSource + '\'' +
                '}';
    }
}
