/*
 * Contract for view holders that reload their content on request, as FbNativeSmallHolder does.
 */
package core.news.apps.ad;

public interface RefreshableViewHolder {
    void refresh();
}
