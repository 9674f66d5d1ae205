/*
 * Turns post data into the flat IFlexItem row lists shown on the detail screen and creates the
 * detail fragment. buildPostItems gives a quick preview from a list post, with an optional loading
 * row. buildDetailHeader builds the header from loaded DetailPostData, and buildDetailItems joins
 * that header with videos, parsed content, images, an ad row and related posts. Content strings go
 * through HtmlTagExtractor with a TagHandler that comes from the path config's video tag map or,
 * when there is none, turns iframes into video items. The boolean and int hooks are public, so a
 * subclass changes these choices by overriding them.
 */
package core.news.nav;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import core.news.AppConfigHolder;
import core.news.item.ParcelableItem;
import core.news.adapter.item.EmptyItem;
import core.news.adapter.item.PlaceholderItem;
import core.news.adapter.item.SeparatorItem;
import core.news.adapter.item.TextItem;
import core.news.adapter.item.VideoItem;
import core.news.data.base.IFlexItem;
import core.news.data.config.PathConfig;
import core.news.data.post.DetailPost;
import core.news.data.post.DetailPostData;
import core.news.data.post.Post;
import core.news.screen.BaseFragment;
import core.news.screen.detail.fragment.DetailContentFragment;
import core.news.screen.detail.fragment.PostDetailFragment;
import core.news.text.HtmlTagExtractor;
import core.news.util.ConvertUtils;
import core.news.util.CoreUtils;
import core.news.util.ItemUtils;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.helper.StringUtil;

public class PostItemBuilder {

  // ===== DETAIL POST ====
  public BaseFragment createDetailFragment(BaseFragment parent, int fragmentIndex, Post detailPost) {
    // The post is stored as a Parcelable under "post", and the index under the full string key,
    // which any reader must match exactly.
    BaseFragment fragment = new PostDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("post", detailPost);
    bundle.putInt("vn.ants.support.v2.base.fragment_index", fragmentIndex);
    fragment.setArguments(bundle);

    return fragment;
  }

  public int getDefaultViewType() {
    return 1001;
  }

  public List<? extends IFlexItem> buildPostItems(Context context, Post src,
                                                   boolean withLoading) {

    List<IFlexItem> flexItems = new ArrayList<>();
    // A missing post, or one without a title, yields an empty list, never null.
    if(src == null || src != null && src.getTitle() == null) return flexItems;

    // Selected display fields are copied into a new Post rather than adding src itself, so setting
    // the view type and default-action flag here leaves the caller's post unchanged.
    Post detailPost = new Post();
    detailPost.setTitle(src.getTitle());

    detailPost.setCategoryName(src.getCategoryName());
    detailPost.setCreatedDate(src.getCreatedDate());
    detailPost.setUpdatedDate(src.getUpdatedDate());
    detailPost.setDisplayTime(src.getDisplayTime());

    detailPost.setDesc(src.getDesc());
    detailPost.setThumbBig(src.getThumbBig());

    detailPost.setViewType(getDefaultViewType());

    detailPost.setUseDefaultAction(true);

    flexItems.add(detailPost);

    // context is read only inside this branch, so a null context works when withLoading is false.
    if (withLoading) {
      EmptyItem loadingItem = new EmptyItem();
      loadingItem.setViewType(1706);
      loadingItem.setDesc(context.getString(R.string.loading_detail_data));

      flexItems.add(loadingItem);
    }

    return flexItems;
  }

  /**
   * Returns null, not an empty list, when the data or its post is missing, so callers must check
   * for null.
   */
  public List<? extends IFlexItem> buildDetailHeader(DetailPostData postData) {
    if (postData == null) return null;

    final Post detailPost = postData.getDetailPost();
    if (detailPost == null) return null;

    List<IFlexItem> flexItems = new ArrayList<>();

    {
      Post headerPost = new Post();
      headerPost.setTitle(detailPost.getTitle());

      headerPost.setCategoryName(detailPost.getCategoryName());
      headerPost.setCreatedDate(detailPost.getCreatedDate());
      headerPost.setUpdatedDate(detailPost.getUpdatedDate());
      headerPost.setDisplayTime(detailPost.getDisplayTime());

      headerPost.setDesc(detailPost.getDesc());
      headerPost.setThumbBig(detailPost.getThumbBig());

      headerPost.setViewType(getDefaultViewType());

      // isTagsEnabled is false in this class, so tags are copied only by a subclass that overrides
      // it.
      if (isTagsEnabled()) {
        headerPost.setTags(detailPost.getTags());
      }

      headerPost.setUseDefaultAction(true);

      flexItems.add(headerPost);
    }

    return flexItems;
  }

  public List<? extends IFlexItem> buildDetailItems(DetailContentFragment fragment,
                                                     DetailPostData postData,
                                                     List<IFlexItem> headerItems,
                                                     boolean withPlaceholder,
                                                     boolean withHeader) {
    // A fragment with no context ends the build with null before any row is made.
    Context context = fragment.getContext();
    if (context == null) return null;

    // Item order: header, videos, parsed content, images, optional placeholder, the 1656 native ad
    // item, then separator and related posts.
    List<IFlexItem> flexItems = new ArrayList<>();
    // Header rows are added only when withHeader is set and the list is non-empty.
    if (withHeader && CoreUtils.isNotEmpty(headerItems)) {
      flexItems.addAll(headerItems);
    }

    DetailPost detailPost = postData.getDetailPost();
    // An empty DetailPost stands in for a missing one, so the getters below can still be called.
    if (detailPost == null) {
      detailPost = new DetailPost();
    }

    boolean hasContent = false;
    if (CoreUtils.isNotEmpty(detailPost.getVideoItems())) {
      flexItems.addAll(detailPost.getVideoItems());
      hasContent = true;
    }

    // The post's path config id selects the config, and parseContent uses it to pick the video tag
    // handler.
    List<? extends IFlexItem> contentItems = parseContent(context, detailPost.getContent(),
            AppConfigHolder.getInstance().getPathConfig(detailPost.getPathConfigId()));
    context.getResources().getDimensionPixelSize(R.dimen.margin_normal);

    if (CoreUtils.isNotEmpty(contentItems)) {
      // drop text blocks that have no visible text
      List<IFlexItem> blankItems = new ArrayList<>();
      // For example, a TextItem holding only spaces or newlines, or null text, is marked for
      // removal, while video and image rows are kept.
      for (IFlexItem item : contentItems) {
        if (item instanceof TextItem) {
          CharSequence text = ((TextItem) item).getText();
          if (text == null || StringUtil.isBlank(text.toString())) {
            blankItems.add(item);
          }
        }
      }
      // This changes the list the extractor returned, so that list has to be modifiable.
      contentItems.removeAll(blankItems);
    }

    if (CoreUtils.isNotEmpty(contentItems)) {
      flexItems.addAll(contentItems);
      hasContent = true;
    }

    if (CoreUtils.isNotEmpty(detailPost.getImageItems())) {
      flexItems.addAll(detailPost.getImageItems());
      hasContent = true;
    }

    // With no video, content or image rows, a false withPlaceholder makes the whole result null,
    // even when header rows were added. A true withPlaceholder adds a PlaceholderItem instead.
    if (!hasContent) {
      if (!withPlaceholder) return null;

      flexItems.add(new PlaceholderItem());
    }

    if (shouldLoadTags()) {
      CoreUtils.isNotEmpty(detailPost.getTags());
    }

    // The ad row is appended after the content or placeholder in every non-null result.
    ParcelableItem adItem = new ParcelableItem();
    adItem.setViewType(1656);
    flexItems.add(adItem);

    // Related posts are set to view type 25 in place, which changes the objects held by postData.
    // Null entries skip that step but are still added after the separator.
    if (CoreUtils.isNotEmpty(postData.getRelatedPosts())) {
      for (Post post : postData.getRelatedPosts()) {
        if (post != null) {
          post.setViewType(25);
        }
      }

      flexItems.add(new SeparatorItem());
      flexItems.addAll(postData.getRelatedPosts());
    }

    return flexItems;
  }

  /**
   * Returns the tag names of the path config's video map, or null when the config or map is
   * missing or the map has no keys; parseHtmlContent passes the result to the extractor.
   */
  public String[] getVideoKeys(PathConfig pathConfig) {
    if (pathConfig != null) {
      Map<String, String> videos = pathConfig.getInVideoContent();
      if (videos != null) {
        Set<String> set = videos.keySet();
        if (set.size() > 0) {
          return set.toArray(new String[set.size()]);
        }
      }
    }

    return null;
  }

  /**
   * Passed to the extractor as ParseOptions.spanCount.
   */
  public int getSpanCount() {
    return 2;
  }

  public boolean isTagsEnabled() {
    return false;
  }

  public boolean shouldLoadTags() {
    return true;
  }

  public boolean isTitleVisible() {
    return true;
  }

  protected List<? extends IFlexItem> parseContent(Context context, String src,
                                                    PathConfig pathConfig) {
    List<? extends IFlexItem> flexItems;

    // JSON-like content goes to parseContentDefault, which in this class also parses it as HTML,
    // so both branches end in parseHtmlContent unless a subclass overrides one.
    if(ItemUtils.isJsonLike(src)) {
      flexItems = parseContentDefault(context, src, pathConfig);

    } else {
      flexItems = parseHtmlContent(context, src, pathConfig);
    }

    return flexItems;
  }

  public boolean isVideoAllowed(Context context, String src) {
    return false;
  }

  /**
   * Only the iframe fallback handler calls this. createVideoParser sets 1035 directly, so
   * overriding this changes only iframe items.
   */
  public int getVideoViewType(Context context, String videoUrl) {
    return 1035;
  }

  protected List<? extends IFlexItem> parseContentDefault(Context context, String src,
                                                           PathConfig pathConfig) {
    return parseHtmlContent(context, src, pathConfig);
  }

  protected List<? extends IFlexItem> parseHtmlContent(final Context context, String src,
                                                        PathConfig pathConfig) {
    HtmlTagExtractor.ParseOptions parseOptions = new HtmlTagExtractor.ParseOptions();
    parseOptions.spanCount = getSpanCount();

    // A handler from the path config takes priority; the iframe handler is built only when the
    // config has no video map entries.
    HtmlTagExtractor.TagHandler tagHandler = createVideoParser(pathConfig);
    if (tagHandler == null) {
      tagHandler = new HtmlTagExtractor.TagHandler() {
        @Override
        public boolean accepts(String tag, String attr) {
          if ("iframe".equalsIgnoreCase(tag)) {
            return true;
          }

          return false;
        }

        @Override
        public IFlexItem createItem(String tag, String src) {
          // An empty src or any tag other than iframe yields null. The link is URL-decoded before
          // its view type is chosen.
          if (!TextUtils.isEmpty(src)) {
            if ("iframe".equalsIgnoreCase(tag)) {
              VideoItem videoItem = new VideoItem();
              videoItem.setLink(ConvertUtils.urlDecode(src));

              videoItem.setViewType(getVideoViewType(context, videoItem.getLink()));
              return videoItem;
            }
          }

          return null;
        }
      };
    }

    HtmlTagExtractor extractor = new HtmlTagExtractor();

    List<? extends IFlexItem> flexItems = extractor.extract(src,
      tagHandler,
      parseOptions,
      getVideoKeys(pathConfig));

    return flexItems;
  }

  public HtmlTagExtractor.TagHandler createVideoParser(PathConfig pathConfig) {
    if (pathConfig != null) {
      final Map<String, String> videoContent = pathConfig.getInVideoContent();
      if (videoContent != null && videoContent.size() > 0) {
        // Shared by the two callbacks: accepts stores the built item and createItem hands it out
        // and clears the list. The extractor therefore has to call createItem after each
        // successful accepts, or a later call returns an earlier tag's item.
        final List<IFlexItem> items = new ArrayList<>();

        // the path config maps a tag to a comma-separated list of attributes holding the video link
        return new HtmlTagExtractor.MapTagHandler() {
          @Override
          public IFlexItem createItem(String tag, Map<String, String> map) {
            if (items.size() > 0) {
              IFlexItem item = items.get(0);
              items.clear();

              return item;
            }

            return null;
          }

          @Override
          public boolean accepts(String tag, Map<String, String> map) {
            // Example: an entry "video" -> "data-src, src" gives the keys "data-src" and " src",
            // trimmed to "src". The first key whose attribute value is non-empty becomes the link,
            // used as-is without the URL decoding that iframes get.
            String ks = videoContent.get(tag);
            if (!TextUtils.isEmpty(ks)) {
              String[] keys = ks.split(",");

              for (String key : keys) {
                String src = map.get(key.trim());
                if (!TextUtils.isEmpty(src)) {
                  VideoItem videoItem = new VideoItem();
                  videoItem.setLink(src);

                  videoItem.setViewType(1035);

                  items.add(videoItem);

                  return true;
                }
              }
            }

            return false;
          }
        };
      }
    }

    return null;
  }
}
