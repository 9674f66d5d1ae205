/*
 * Collects VideoItems from parsed JSON through up to four configured paths: a single URL string, a
 * list of URL strings, a single object, and a list of objects whose fields are located by a
 * VideoPathConfig. readVideos and readVideosFromConfig run the same steps in the same order. One
 * is driven by PostPathConfig fields and the other by PathConfig getters, and both then stamp
 * every collected item with a view type. All reads go through ContentExtractor, whose readers
 * return null on failure, so a missing path adds nothing.
 */
package core.news.text;

import android.text.TextUtils;

import com.jayway.jsonpath.Predicate;

import core.news.adapter.item.VideoItem;
import core.news.data.config.PathConfig;
import core.news.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoExtractor {
    /**
     * A null type counts as web. NATIVE always gives 1040, and AUTO gives 1040 only when
     * HtmlTagExtractor.isPlayableLink accepts the link. Any other type gives 1035.
     */
    private void applyViewType(VideoItem video, String globalViewType) {
        if(video == null) return;

        if(globalViewType == null) globalViewType = PathConfig.VIDEO_VIEW_TYPE_WEB;
        switch (globalViewType) {
            case PathConfig.VIDEO_VIEW_TYPE_NATIVE:
                break;
            case PathConfig.VIDEO_VIEW_TYPE_AUTO:
                // When the link is not playable there is no break, so control falls through to
                // default and sets 1035.
                if(HtmlTagExtractor.isPlayableLink(video.getLink())) {
                    break;
                }
            default:
                video.setViewType(1035);
                return;
        }
        video.setViewType(1040);
    }

    /**
     * A missing or empty string gives null. The item carries only the link, with no id or
     * description.
     */
    public VideoItem readVideoItem(Object root, String jsonPath) {
        String videoStr;
        try {
            videoStr = ContentExtractor.readJsonPathAsString(root, jsonPath);
        } catch (Exception e) {
            return null;
        }
        if(!TextUtils.isEmpty(videoStr)) {
            VideoItem videoItem = new VideoItem();
            videoItem.setLink(videoStr);
            return videoItem;
        }
        return null;
    }

    /**
     * The url, id and desc paths are read relative to the object found at jsonPath, not the root.
     * An item is made only when the url is non-empty.
     */
    public VideoItem readVideoItemFromObject(Object root, String jsonPath, PathConfig.VideoPathConfig videoPathConfig) {
        if(videoPathConfig == null) return null;

        VideoItem videoItem = null;
        // (Predicate) null passes a one-element array holding null, not a null array.
        Object videoObj = ContentExtractor.readJsonPath(root, jsonPath, (Predicate) null);
        if(videoObj != null) {
            String videoStr = ContentExtractor.readJsonPathAsString(videoObj, videoPathConfig.url);
            if(videoStr != null && videoStr.length() > 0) {
                videoItem = new VideoItem();
                videoItem.setId(ContentExtractor.readJsonPathAsString(videoObj, videoPathConfig.id));
                videoItem.setLink(videoStr);
                videoItem.setDesc(ContentExtractor.readJsonPathAsString(videoObj, videoPathConfig.desc));
            }
        }
        return videoItem;
    }

    /**
     * A null config gives null; otherwise the result is a list, empty when nothing is found. Items
     * are added in a fixed order: single string, string list, single object, object list.
     */
    public List<VideoItem> readVideos(Object root, PathConfig.PostPathConfig postPathConfig) {
        if(postPathConfig == null) return null;

        List<VideoItem> videoItems = new ArrayList<>();
        if(postPathConfig.video_str != null) {
            VideoItem videoItem = readVideoItem(root, postPathConfig.video_str);
            if(videoItem != null) {
                videoItems.add(videoItem);
            }
        }

        if(postPathConfig.video_strs != null) {
            List<VideoItem> listedItems = readVideoList(root, postPathConfig.video_strs);
            if(listedItems != null) {
                videoItems.addAll(listedItems);
            }
        }

        if(postPathConfig.video_obj != null) {
            VideoItem videoItem = readVideoItemFromObject(root, postPathConfig.video_obj, postPathConfig.detail_video);
            if(videoItem != null) {
                videoItems.add(videoItem);
            }
        }

        if(postPathConfig.video_objs != null) {
            List<VideoItem> listedItems = readVideoListFromObject(root, postPathConfig.video_objs, postPathConfig.detail_video);
            if(listedItems != null) {
                videoItems.addAll(listedItems);
            }
        }

        // The view type is set after all sources are gathered, so every item gets the type from
        // this config.
        if(CoreUtils.isNotEmpty(videoItems)) {
            for(VideoItem videoItem : videoItems) {
                applyViewType(videoItem, postPathConfig.video_view_type);
            }
        }

        return videoItems;
    }

    /**
     * Runs the same steps and order as readVideos, with paths and view type taken from PathConfig
     * getters instead of PostPathConfig fields.
     */
    public List<VideoItem> readVideosFromConfig(Object root, PathConfig pathConfig) {
        if(pathConfig == null) return null;

        List<VideoItem> videoItems = new ArrayList<>();
        if(pathConfig.getVideoStringUrl() != null) {
            VideoItem videoItem = readVideoItem(root, pathConfig.getVideoStringUrl());
            if(videoItem != null) {
                videoItems.add(videoItem);
            }
        }

        if(pathConfig.getVideoStringUrls() != null) {
            List<VideoItem> listedItems = readVideoList(root, pathConfig.getVideoStringUrls());
            if(listedItems != null) {
                videoItems.addAll(listedItems);
            }
        }

        if(pathConfig.getVideoObj() != null) {
            VideoItem videoItem = readVideoItemFromObject(root, pathConfig.getVideoObj(), pathConfig.getVideoPathConfig());
            if(videoItem != null) {
                videoItems.add(videoItem);
            }
        }

        if(pathConfig.getVideoObjs() != null) {
            List<VideoItem> listedItems = readVideoListFromObject(root, pathConfig.getVideoObjs(), pathConfig.getVideoPathConfig());
            if(listedItems != null) {
                videoItems.addAll(listedItems);
            }
        }

        if(CoreUtils.isNotEmpty(videoItems)) {
            for(VideoItem videoItem : videoItems) {
                applyViewType(videoItem, pathConfig.getVideoViewType());
            }
        }

        return videoItems;
    }

    /**
     * Returns null when the path yields nothing or an empty list. Otherwise it returns link-only
     * items, skipping null and empty strings, so a list of only blanks gives an empty list.
     */
    public List<VideoItem> readVideoList(Object root, String jsonPath) {
        List<VideoItem> videoItems = new ArrayList<VideoItem>();
        List<String> videos;
        try {
            // The JSON value is assigned unchecked to List<String>, so each element is expected to
            // be a string.
            videos = ContentExtractor.readJsonPath(root, jsonPath);
        } catch (Exception e) {
            return null;
        }

        if(CoreUtils.isNotEmpty(videos)) {
            for(String video : videos) {
                if(!TextUtils.isEmpty(video)) {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setLink(video);
                    videoItems.add(videoItem);
                }
            }
            return videoItems;
        }

        return null;
    }

    /**
     * Works like readVideoList, but each non-null element is an object read through the url, id
     * and desc paths. Elements without a non-empty url are skipped. videoPathConfig must be
     * non-null whenever the list has a non-null element.
     */
    public List<VideoItem> readVideoListFromObject(Object root, String jsonPath, PathConfig.VideoPathConfig videoPathConfig) {
        List<VideoItem> videoItems = new ArrayList<VideoItem>();
        List<Object> videoObjs;
        try {
            videoObjs = ContentExtractor.readJsonPath(root, jsonPath);
        } catch (Exception e) {
            return null;
        }

        if(CoreUtils.isNotEmpty(videoObjs)) {
            for(Object videoObj : videoObjs) {
                if(videoObj != null) {
                    String videoStr = ContentExtractor.readJsonPathAsString(videoObj, videoPathConfig.url);
                    if(videoStr != null && videoStr.length() > 0) {
                        VideoItem videoItem = new VideoItem();
                        videoItem.setId(ContentExtractor.readJsonPathAsString(videoObj, videoPathConfig.id));
                        videoItem.setLink(videoStr);
                        videoItem.setDesc(ContentExtractor.readJsonPathAsString(videoObj, videoPathConfig.desc));
                        videoItems.add(videoItem);
                    }
                }
            }
            return videoItems;
        }

        return null;
    }
}
