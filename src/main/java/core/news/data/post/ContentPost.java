/*
 * Plain holder pairing a content string with a list of video items.
 */
package core.news.data.post;

import core.news.adapter.item.VideoItem;

import java.util.List;

public class ContentPost {

    public String content;
    public List<VideoItem> videoItems;

}
