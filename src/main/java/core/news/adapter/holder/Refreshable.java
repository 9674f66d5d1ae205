/*
 * Single-method interface; implementers define what release() does.
 */
package core.news.adapter.holder;

public interface Refreshable {
    public void release();
}
