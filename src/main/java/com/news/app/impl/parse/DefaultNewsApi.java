/*
 * Loads news lists, post details and related posts from remote providers described by JSON
 * configuration, and turns the responses into Post objects. loadFallbackContent tries the provider
 * configs in order. For each one it builds the request with paging state from CacheManager,
 * fetches it through fetchList, applies the cleanup rules, parses the JSON with JsonPath and
 * returns the first non-empty list. While buildPost builds list items, it stores any inline detail
 * in the DccStore and flags the post, so loadDetailPost later reads the detail from the store
 * instead of fetching it. Otherwise, detail and related requests fill {placeholders} in configured
 * URLs through resolveParam and parse the responses with the post's PathConfig.
 */
package com.news.app.impl.parse;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jayway.jsonpath.Configuration;

import core.news.adapter.item.ImageItem;
import core.news.adapter.item.VideoItem;
import core.news.api.DataProvider;
import core.news.api.ParamNativeMethod;
import core.news.database.DccStore;
import core.news.database.NewsDbManager;
import core.news.data.BaseDetailPostData;
import core.news.data.ContentData;
import core.news.data.config.AppConfig;
import core.news.data.config.DataProviderConfig;
import core.news.data.config.PathConfig;
import core.news.data.post.ContentPost;
import core.news.data.post.DetailPost;
import core.news.data.post.DetailPostData;
import core.news.data.post.Post;
import core.news.AppConfigHolder;
import core.news.apps.AdInjector;
import core.news.net.JsonUtil;
import core.news.log.AppLog;
import core.news.cache.CacheManager;
import core.news.text.ContentExtractor;
import core.news.text.VideoExtractor;
import core.news.util.ConvertUtils;
import core.news.util.CoreUtils;
import core.news.util.ItemUtils;
import core.news.util.ParamUtils;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultNewsApi implements DataProvider {
    /**
     * Reads the app configuration JSON from the api_config string resource and deserializes it
     * into AppConfig through JsonUtil.Reader.
     */
    @Override
    public AppConfig getAppConfig(Context context) {
        String content = context.getString(R.string.api_config);
        JsonUtil.Reader<AppConfig> reader = new JsonUtil.Reader<>();
        reader.setTargetClass(AppConfig.class);
        reader.setJson(content);
        return reader.read();
    }

    /**
     * Path configs are keyed by id. A TypeToken carries the full Map<String, PathConfig> type,
     * because a Class object cannot express generic type arguments.
     */
    @Override
    public Map<String, PathConfig> getPathConfigs(Context context) {
        String pathContent = context.getString(R.string.api_config_path);
        JsonUtil.Reader<Map<String, PathConfig>> reader = new JsonUtil.Reader<>();
        reader.setTargetType(new TypeToken<Map<String, PathConfig>>() {
        }.getType());
        reader.setJson(pathContent);
        return reader.read();
    }

    /**
     * Returns null on any null argument, on a missing provider or path config, or when no content
     * can be produced. The result is cast unchecked to the caller's T.
     */
    @Override
    public <T extends BaseDetailPostData> T loadDetailPost(Context context, Post postItem, Bundle config) {
        if (context == null || postItem == null || config == null) {
            return null;
        }
        // Both configs are found through the ids that buildPostWithConfig stamped on the post
        // while the list was parsed.
        DataProviderConfig dataProviderConfig = AppConfigHolder.getInstance().getDataProviderConfig(postItem.getDataProviderId());
        if (dataProviderConfig == null) {
            AppLog.log("loadNewsDetail ignored. No dataProviderConfig found for this post: " + postItem);
            return null;
        }
        PathConfig pathConfig = AppConfigHolder.getInstance().getPathConfig(postItem.getPathConfigId());
        if (pathConfig == null) {
            AppLog.log("loadNewsDetail ignored. No pathConfig found for this post: " + postItem);
            return null;
        }

        Gson gson = new Gson();

        // detail content cached while parsing the post list
        if (postItem.isHasCacheDetail()) {
            DetailPostData detailPostData = new DetailPostData();
            // Round-tripping through JSON copies the list post's fields into a new DetailPost.
            DetailPost detailPost = gson.fromJson(gson.toJson(postItem), DetailPost.class);
            DccStore dccDb = NewsDbManager.getInstance().getDccStore();
            if (dccDb != null) {
                ContentPost cachedContent = dccDb.findDccPost(postItem.getId());
                if (cachedContent == null) {
                    detailPostData = null;
                } else {
                    String detailStr = cachedContent.content;
                    // Content that does not look like JSON is treated as HTML and cleaned with the
                    // resolveDetailData rules before it is shown.
                    if (!ItemUtils.isJsonLike(detailStr)) {
                        detailStr = ContentExtractor.cleanHtml(detailStr, pathConfig.getResolveDetailData());
                    }
                    if (TextUtils.isEmpty(detailStr)) {
                        detailPostData = null;
                    } else {
                        detailPost.setContent(detailStr);
                        detailPost.setVideoItems(cachedContent.videoItems);
                        detailPostData.setDetailPost(detailPost);
                    }
                }

            } else {
                detailPostData = null;
            }
            return (T) detailPostData;

        } else {
            String url = dataProviderConfig.getDetailUrl();
            if (url == null || url.length() < 1) {
                AppLog.log("loadNewsDetail ignored. No detail url found for this post: " + postItem);
                return null;
            }
            if (url.contains("{")) {
                Pattern pattern = Pattern.compile("\\{+.+?\\}");
                Matcher matcher = pattern.matcher(url);
                while (matcher.find()) {
                    String m = matcher.group();
                    if (m != null && m.length() > 1) {
                        String key = m.substring(1, m.length() - 1);
                        String originalKey = key;
                        key = resolveParam(postItem, key);
                        originalKey = "\\{" + originalKey + "\\}";
                        if (key != null) {
                            url = url.replaceAll(originalKey, key);
                        }
                    }
                }
            }

            AppLog.log("loadNewsDetail resolved detail url: " + url);
            // fetchDetail picks POST or GET from the provider config. A null body ends the load
            // with null.
            String detailStr = fetchDetail(url, postItem, dataProviderConfig);
            if (detailStr == null) {
                return null;
            }

            // Global cleanup rules run on the raw response text before any parsing, so they can
            // repair or reshape it into parseable JSON.
            if (!TextUtils.isEmpty(pathConfig.getResolveGlobalData())) {
                detailStr = ContentExtractor.applyCleanupRules(detailStr, pathConfig.getResolveGlobalData());
            }
            DetailPostData detailPostData = new DetailPostData();
            DetailPost detailPost = gson.fromJson(gson.toJson(postItem), DetailPost.class);

            // Full-HTML mode uses the whole response as the content. No JSON parsing is done, so
            // images, videos, post fields and related posts are not extracted.
            if (pathConfig.isFullHtmlContent()) {
                detailStr = ContentExtractor.cleanHtml(detailStr, pathConfig.getResolveDetailData());
                detailPost.setContent(detailStr);
                detailPostData.setDetailPost(detailPost);
                return (T) detailPostData;
            }

            // Parsed once with JsonPath's default provider. Every path read below (content, post
            // fields, images, videos, related list) works on this object.
            Object dataWithPathObj = Configuration.defaultConfiguration().jsonProvider().parse(detailStr);
            String detailContentPath = pathConfig.getDetailContent();
            String contentStr = ContentExtractor.readJsonPathAsString(dataWithPathObj, detailContentPath);
            if (!ItemUtils.isJsonLike(contentStr)) {
                contentStr = ContentExtractor.cleanHtml(contentStr, pathConfig.getResolveDetailData());
            }
            detailPost.setContent(contentStr);

            // applyPostFields sets source and dates from the detail response on the Post passed
            // in, when the path config defines a post section.
            PathConfig.PostPathConfig post = pathConfig.getResolvePost();
            if (post != null) {
                applyPostFields(context, dataWithPathObj, postItem, post);
            }
            // The image list is read only to get its size. Each ImageItem is then built by index
            // through buildImageItem, and items without a link are dropped.
            if (!TextUtils.isEmpty(pathConfig.getDetailContentImages())) {
                AppLog.log("Parsing images...");
                List<Object> listOfImgsStr = (List<Object>) ContentExtractor.readJsonPath(dataWithPathObj, pathConfig.getDetailContentImages());
                if (CoreUtils.isNotEmpty(listOfImgsStr)) {
                    List<ImageItem> imgs = new ArrayList<>();
                    for (int i = 0; i < listOfImgsStr.size(); i++) {
                        ImageItem img = ContentExtractor.buildImageItem(context, dataWithPathObj, i, pathConfig, null);
                        if (img != null && !TextUtils.isEmpty(img.getLink())) {
                            imgs.add(img);
                        }
                    }
                    detailPost.setImageItems(imgs);
                }
            }

            List<VideoItem> videos = parseVideosByPath(context, dataWithPathObj, pathConfig);
            if (CoreUtils.isNotEmpty(videos)) {
                detailPost.setVideoItems(videos);
            }
            detailPostData.setDetailPost(detailPost);
            // Related posts are taken from the detail response only when no separate related URL
            // is configured. With a related URL, loadRelatedPosts fetches them instead.
            if (dataProviderConfig.getRelatedUrl() == null) {
                List<? extends Post> list = parsePostsAt(context, dataWithPathObj, pathConfig.getRelatedPostList(), dataProviderConfig, pathConfig.getRelatedPostConfig());
                if (CoreUtils.isNotEmpty(list)) {
                    detailPostData.setRelatedPosts(list);
                }
            }
            return (T) detailPostData;
        }
    }

    /**
     * Each field is set only when its path yields a non-null string, so missing values keep what
     * the post already had. Both dates share one format, regex and time zone.
     */
    private void applyPostFields(Context context, Object o, Post post, PathConfig.PostPathConfig postPathConfig) {
        if (o == null || post == null || postPathConfig == null) {
            return;
        }
        String source = ContentExtractor.readJsonPathAsString(o, postPathConfig.source);
        if (source != null) {
            post.setSource(source);
        }
        String rawCreatedDate = ContentExtractor.readJsonPathAsString(o, postPathConfig.createdDate);
        String dateFormat = postPathConfig.dateFormat;
        String regex = postPathConfig.dateRegex;
        String zone = postPathConfig.dateTimeZone;
        if (rawCreatedDate != null) {
            post.setCreatedDate(ContentExtractor.parseDate(context, dateFormat, rawCreatedDate, regex, zone));
        }
        String rawUpdatedDate = ContentExtractor.readJsonPathAsString(o, postPathConfig.updatedDate);
        if (rawUpdatedDate != null) {
            post.setUpdatedDate(ContentExtractor.parseDate(context, dateFormat, rawUpdatedDate, regex, zone));
        }
    }

    /**
     * Detail requests use the useDetailURLPost flag, not the list flag useURLPost.
     */
    private String fetchDetail(String url, Post post, DataProviderConfig dataProviderConfig) {
        if (dataProviderConfig.useDetailURLPost()) {
            return fetchDetailPost(url, post, dataProviderConfig);
        }
        return fetchDetailGet(url, post, dataProviderConfig);
    }

    /**
     * When JsonUtil.hasFormParams accepts the configured detail params, the resolved values go as
     * a form. Otherwise they are sent as a query-string body. With no detail params, map is null
     * and an empty form or query is sent.
     */
    private String fetchDetailPost(String url, Post post, DataProviderConfig dataProviderConfig) {
        Map<String, String> map = buildDetailParams(post, dataProviderConfig);
        String response;
        if (JsonUtil.hasFormParams(dataProviderConfig.getDetailParams())) {
            Map<String, String> allParams = new HashMap<>();
            if (map != null) {
                allParams.putAll(map);
            }
            response = JsonUtil.postForm(url, dataProviderConfig.getHeaders(), allParams, String.class);
        } else {
            String paramsString = ParamUtils.buildQuery(map, null);
            response = JsonUtil.postString(url, dataProviderConfig.getHeaders(), paramsString, String.class);
        }
        return response;
    }

    /**
     * The resolved params are appended to the already substituted URL, and the request is sent
     * with the provider's headers.
     */
    private String fetchDetailGet(String url, Post post, DataProviderConfig dataProviderConfig) {
        Map<String, String> map = buildDetailParams(post, dataProviderConfig);
        String resolvedUrl = ParamUtils.appendParams(url, map);
        return JsonUtil.getWithHeaders(resolvedUrl, dataProviderConfig.getHeaders(), String.class);
    }

    /**
     * "post.id" yields the post's id. Any other expression is passed to
     * ParamNativeMethod.callMethod. A null result tells callers to skip the value.
     */
    private String resolveParam(Post item, String param) {
        String value = null;
        switch (param) {
            case "post.id":
                value = item.getId();
                break;
            default:
                value = ParamNativeMethod.callMethod(param);
                break;
        }
        return value;
    }

    /**
     * Returns null when no detail params are configured. Each configured value is an expression
     * resolved for this post, and entries that resolve to null are dropped. Example: {"id":
     * "post.id"} for a post with id 42 gives {"id": "42"}.
     */
    private Map<String, String> buildDetailParams(Post item, DataProviderConfig dataProviderConfig) {
        Map<String, String> params = dataProviderConfig.getDetailParams();
        Map<String, String> map = null;
        if (params != null && params.size() >= 1) {
            map = new HashMap<>();
            for (String paramName : params.keySet()) {
                String paramValue = params.get(paramName);
                String value = resolveParam(item, paramValue);
                if (value != null) {
                    map.put(paramName, value);
                }
            }
        }
        return map;
    }

    @Override
    public ContentData loadContent(Context context, List<DataProviderConfig> dataProviderConfigs, Bundle config) {
        return loadFallbackContent(context, dataProviderConfigs, config);
    }

    @Override
    public ContentData loadFallbackContent(Context context, List<DataProviderConfig> dataProviderConfigs, Bundle config) {
        if (context == null || dataProviderConfigs == null || dataProviderConfigs.size() < 1) {
            return null;
        }
        // The ad injector is initialised on every list load, before any provider is tried.
        AdInjector.getInstance().init(context);

        boolean isLoadMore = config.getBoolean("load_more");
        boolean isRefresh = config.getBoolean("refresh");
        boolean isFirstPage = config.getBoolean("first_page");
        String keyword = config.getString("keyword");
        Map<String, String> searchParams = new HashMap<>();
        // The keyword is sent as pb_keyword. A keyword different from the stored one clears the
        // paging cache of the first provider's group, so results restart from the first page.
        if (keyword != null && keyword.length() > 0) {
            searchParams.put("pb_keyword", keyword);
            if (!keyword.equals(CacheManager.getInstance().getKeyword())) {
                CacheManager.getInstance().clearGroup(dataProviderConfigs.get(0).getGroupId());
            }
            CacheManager.getInstance().setKeyword(keyword);
        }
        // A refresh or a first-page request also clears the paging state, but only for the group
        // of the first provider in the list.
        if (isRefresh || isFirstPage) {
            CacheManager.getInstance().clearGroup(dataProviderConfigs.get(0).getGroupId());
        }

        for (DataProviderConfig dataProviderConfig : dataProviderConfigs) {
            AppLog.log("loadNewsData for provider: " + dataProviderConfig.getPId());
            PathConfig pathConfig = AppConfigHolder.getInstance().getPathConfig(dataProviderConfig.getPId());
            if (pathConfig == null) {
                continue;
            }
            String url = dataProviderConfig.getUrl();
            Map<String, String> paramFunctions = dataProviderConfig.getParamFunctions();
            // Static params and search params go into the URL before hashing. Its md5 therefore
            // keys a separate page counter per query, and the page param is added only after the
            // key is taken.
            paramFunctions = ParamUtils.filterStaticParams(paramFunctions);
            url = ParamUtils.appendMappedParams(url, paramFunctions, searchParams);
            String md5 = CoreUtils.md5(url);
            if (isRefresh || isFirstPage) {
                CacheManager.getInstance().resetPage(md5);
            }
            // check if this url reach the fixed page or not
            String currentPage = CacheManager.getInstance().getPage(dataProviderConfig.getGroupId(), md5);
            // A provider marked fixed is skipped until a refresh or first-page load resets it. A
            // provider without paging is marked fixed after it has returned data once.
            if (currentPage != null && CacheManager.getInstance().isFixedPage(currentPage)) {
                AppLog.log("url:" + url + " reached the fixed page. Skip this provider");
                continue;
            }
            // On load-more, a provider whose page type CacheManager treats as fixed is skipped,
            // even without stored page state.
            if (!isRefresh && !isFirstPage && CacheManager.getInstance().isFixedPageType(dataProviderConfig.getPageType())) {
                AppLog.log("url:" + url + " reached the fixed page. Skip this provider");
                continue;
            }
            // resolve URL, update page param if any
            Map<String, String> map = new HashMap<>();
            String pageParam = dataProviderConfig.getPageVar();
            boolean hasPaging = true;
            if (pageParam == null || pageParam.length() <= 0) {
                hasPaging = false;
            }
            if (hasPaging) {
                String pageType = dataProviderConfig.getPageType();
                // The page value comes from the page type and the stored page, which is null
                // before the first successful load. A null value means no page param is sent.
                String pageValue = CacheManager.getInstance().resolvePageValue(pageType, currentPage);
                if (pageValue != null) {
                    map.put(pageParam, pageValue);
                    // This url is used only for the log line below. fetchList rebuilds the request
                    // from the provider config and this map.
                    url = ParamUtils.appendParams(url, map);
                }
            }
            AppLog.log("loadNewsData resolve url: " + url);

            // fetchList performs the request and returns the body. A null body moves on to the next
            // provider.
            String response = fetchList(dataProviderConfig, map, searchParams);
            if (response == null) {
                continue;
            }
            if (!TextUtils.isEmpty(pathConfig.getResolveGlobalData())) {
                response = ContentExtractor.applyCleanupRules(response, pathConfig.getResolveGlobalData());
            }
            // The cleaned response is parsed once and passed both to post parsing and to the
            // next-page lookup below.
            Object object = Configuration.defaultConfiguration().jsonProvider().parse(response);
            List<? extends Post> list = parsePostList(context, object, dataProviderConfig, pathConfig);
            // Returns at the first non-empty list, so later providers serve only as fallbacks when
            // earlier ones are skipped, fail or return nothing.
            if (CoreUtils.isNotEmpty(list)) {
                ContentData dataItem = new ContentData();
                dataItem.setData((List<Post>) list);
                // Update page
                if (CoreUtils.isNotEmpty(list)) {
                    // A null or empty page var (no paging) marks the page fixed.
                    if (!hasPaging) {
                        // Marking the md5 fixed makes the check above skip this provider on later
                        // load-more calls.
                        CacheManager.getInstance().markFixedPage(dataProviderConfig.getGroupId(), md5);
                    } else {
                        // When the response has no next-page value, the stored page is incremented
                        // numerically. For example, "3" becomes "4", and a null or non-numeric
                        // page gives 0 + 1 = "1".
                        String jPath = pathConfig.getNextPage();
                        String newPage = ContentExtractor.readJsonPathFirst(object, jPath);
                        if (newPage == null) {
                            int parsedPage = ConvertUtils.parseIntOrDefault(currentPage, 0) + 1;
                            newPage = String.valueOf(parsedPage);
                            CacheManager.getInstance().setPage(dataProviderConfig.getGroupId(), md5, newPage);
                        } else {
                            // A next-page value read from the response is first transformed by the
                            // provider's custom page functions and then stored for the next load.
                            newPage = CacheManager.getInstance().applyPageFunctions(newPage, dataProviderConfig.getCustomPageFuncs());
                            CacheManager.getInstance().setPage(dataProviderConfig.getGroupId(), md5, newPage);
                        }
                    }
                }
                return dataItem;
            } else {
                continue;
            }
        }
        // Reached when every provider was skipped, failed or produced no posts.
        return null;
    }

    /**
     * Sends the list request and returns the response body, or null. useURLPost chooses POST or
     * GET.
     */
    public String fetchList(DataProviderConfig dataProviderConfig, Map<String, String> urlParams, Map<String, String> shortUrlParams) {
        if (dataProviderConfig.useURLPost()) {
            return fetchByPost(dataProviderConfig, urlParams, shortUrlParams);
        }
        return fetchByGet(dataProviderConfig, urlParams, shortUrlParams);
    }

    /**
     * Rebuilds the URL from the config: mapped param functions with search params first, then the
     * page params appended.
     */
    public String fetchByGet(DataProviderConfig dataProviderConfig, Map<String, String> urlParams, Map<String, String> shortUrlParams) {
        String url = dataProviderConfig.getUrl();
        Map<String, String> paramFunctions = dataProviderConfig.getParamFunctions();
        String resolvedUrl = ParamUtils.appendMappedParams(url, paramFunctions, shortUrlParams);
        resolvedUrl = ParamUtils.appendParams(resolvedUrl, urlParams);
        return JsonUtil.getWithHeaders(resolvedUrl, dataProviderConfig.getHeaders(), String.class);
    }

    /**
     * In form mode the raw param functions are merged first and the page params after them, so a
     * page param replaces a function entry with the same name. resolveParamValues then fills the
     * values using the search params. Otherwise a query body is built from the functions and
     * search params, and the page params are appended to it.
     */
    public String fetchByPost(DataProviderConfig dataProviderConfig, Map<String, String> urlParams, Map<String, String> shortUrlParams) {
        String url = dataProviderConfig.getUrl();
        String response;
        if (JsonUtil.hasFormParams(dataProviderConfig.getParamFunctions())) {
            Map<String, String> allParams = new HashMap<>();
            if (dataProviderConfig.getParamFunctions() != null) {
                allParams.putAll(dataProviderConfig.getParamFunctions());
            }
            if (urlParams != null) {
                allParams.putAll(urlParams);
            }
            ParamUtils.resolveParamValues(allParams, shortUrlParams);
            response = JsonUtil.postForm(url, dataProviderConfig.getHeaders(), allParams, String.class);
        } else {
            String paramsString = ParamUtils.buildQuery(dataProviderConfig.getParamFunctions(), shortUrlParams);
            paramsString = ParamUtils.appendParams(paramsString, urlParams);
            response = JsonUtil.postString(url, dataProviderConfig.getHeaders(), paramsString, String.class);
        }
        return response;
    }

    @Override
    public List<? extends Post> loadRelatedPosts(Context context, Post post, Bundle config) {
        if (context == null || post == null || config == null) {
            return null;
        }
        DataProviderConfig dataProviderConfig = AppConfigHolder.getInstance().getDataProviderConfig(post.getDataProviderId());
        if (dataProviderConfig == null) {
            AppLog.log("loadNewsDetail ignored. No dataProviderConfig found for this post: " + post);
            return null;
        }
        PathConfig pathConfig = AppConfigHolder.getInstance().getPathConfig(post.getPathConfigId());
        if (pathConfig == null) {
            AppLog.log("loadNewsDetail ignored. No pathConfig found for this post: " + post);
            return null;
        }

        String url = dataProviderConfig.getRelatedUrl();
        if (url == null || url.length() < 1) {
            AppLog.log("loadRelatedPosts ignored. No related url found for this post: " + post);
            return null;
        }
        if (url.contains("{")) {
            Pattern pattern = Pattern.compile("\\{+.+?\\}");
            Matcher matcher = pattern.matcher(url);
            while (matcher.find()) {
                String m = matcher.group();
                if (m != null && m.length() > 1) {
                    String key = m.substring(1, m.length() - 1);
                    String originalKey = key;
                    key = resolveParam(post, key);
                    originalKey = "\\{" + originalKey + "\\}";
                    if (key != null) {
                        url = url.replaceAll(originalKey, key);
                    }
                }
            }
        }

        AppLog.log("loadRelatedPost resolved url: " + url);
        String response = fetchRelated(url, post, dataProviderConfig);
        if (response == null) {
            return null;
        }

        if (!TextUtils.isEmpty(pathConfig.getResolveGlobalData())) {
            response = ContentExtractor.applyCleanupRules(response, pathConfig.getResolveGlobalData());
        }
        Object obj = Configuration.defaultConfiguration().jsonProvider().parse(response);
        String postListPath = pathConfig.getRelatedPostList();
        return parsePostsAt(context, obj, postListPath, dataProviderConfig, pathConfig.getRelatedPostConfig());
    }

    /**
     * Related requests choose POST or GET with the same useDetailURLPost flag as detail requests.
     */
    private String fetchRelated(String url, Post post, DataProviderConfig dataProviderConfig) {
        if (dataProviderConfig.useDetailURLPost()) {
            return fetchRelatedPost(url, post, dataProviderConfig);
        }
        return fetchRelatedGet(url, post, dataProviderConfig);
    }

    /**
     * Same form-or-query choice as fetchDetailPost, but it tests and resolves the related params.
     */
    private String fetchRelatedPost(String url, Post post, DataProviderConfig dataProviderConfig) {
        Map<String, String> map = buildRelatedParams(post, dataProviderConfig);
        String response;
        if (JsonUtil.hasFormParams(dataProviderConfig.getRelatedParams())) {
            Map<String, String> allParams = new HashMap<>();
            if (map != null) {
                allParams.putAll(map);
            }
            response = JsonUtil.postForm(url, dataProviderConfig.getHeaders(), allParams, String.class);
        } else {
            String paramsString = ParamUtils.buildQuery(map, null);
            response = JsonUtil.postString(url, dataProviderConfig.getHeaders(), paramsString, String.class);
        }
        return response;
    }

    /**
     * Unlike the detail GET, this request goes through JsonUtil.get without the provider's
     * headers.
     */
    private String fetchRelatedGet(String url, Post post, DataProviderConfig dataProviderConfig) {
        Map<String, String> map = buildRelatedParams(post, dataProviderConfig);
        String resolvedUrl = ParamUtils.appendParams(url, map);
        return JsonUtil.get(resolvedUrl, String.class);
    }

    /**
     * Same resolution rules as buildDetailParams, applied to the related params. Returns null when
     * none are configured.
     */
    private Map<String, String> buildRelatedParams(Post item, DataProviderConfig dataProviderConfig) {
        Map<String, String> params = dataProviderConfig.getRelatedParams();
        Map<String, String> map = null;
        if (params != null && params.size() >= 1) {
            map = new HashMap<>();
            for (String paramName : params.keySet()) {
                String paramValue = params.get(paramName);
                String value = resolveParam(item, paramValue);
                if (value != null) {
                    map.put(paramName, value);
                }
            }
        }
        return map;
    }

    /**
     * A configured group list path means posts are nested in groups. Otherwise they are read from
     * the flat postList path with the main post config.
     */
    private List<? extends Post> parsePostList(Context context, Object obj,
                                               DataProviderConfig dataProviderConfig, PathConfig pathConfig) {
        if (obj == null || dataProviderConfig == null || pathConfig == null) {
            return null;
        }
        String groupListParam = pathConfig.getPostGroupList();
        if (!TextUtils.isEmpty(groupListParam)) {
            return parseGroupedPosts(context, obj, groupListParam, dataProviderConfig, pathConfig);
        } else {
            String postListPath = pathConfig.getPostList();
            return parsePostsAt(context, obj, postListPath, dataProviderConfig, pathConfig.getPost());
        }
    }

    /**
     * Returns null for a null path or an empty or missing list, never an empty list. Items for
     * which buildPostWithConfig returns null are left out.
     */
    private List<? extends Post> parsePostsAt(Context context, Object obj, String postListPath,
                                              DataProviderConfig dataProviderConfig, PathConfig.PostPathConfig postPathConfig) {
        if (postListPath == null) {
            return null;
        }
        // <--- Parse output data and generate objects ------------------------------
        List<? extends Post> list = null;
        // The path must point to a JSON array, or the cast fails.
        List<Object> listOfPostsObj = (List<Object>) ContentExtractor.readJsonPath(obj, postListPath);
        AppLog.log("listOfPostStr: " + listOfPostsObj);
        if (CoreUtils.isNotEmpty(listOfPostsObj)) {
            Post postItem;
            List<Post> posts = new ArrayList<>();
            long t0 = System.currentTimeMillis();
            for (Object po : listOfPostsObj) {
                postItem = buildPostWithConfig(context, po, postListPath, postPathConfig, dataProviderConfig);
                if (postItem != null) {
                    posts.add(postItem);
                }
            }
            list = posts;
            long t1 = System.currentTimeMillis();
            AppLog.log("Parsing " + posts.size() + " posts takes: " + (t1 - t0));
        }
        return list;
    }

    private List<? extends Post> parseGroupedPosts(Context context, Object obj, String groupListParam,
                                                   DataProviderConfig dataProviderConfig, PathConfig pathConfig) {
        if (obj == null || dataProviderConfig == null || pathConfig == null) {
            return null;
        }

        // Groups are filtered only when both a group path and a group value list are configured.
        // The list is split on commas without trimming, so "a, b" yields "a" and " b".
        String gPostGroup = pathConfig.getGroupPath();
        String[] validGroups = null;
        String gValues = null;
        if (!TextUtils.isEmpty(gPostGroup)) {
            gValues = pathConfig.getGroupValue();
            if (gValues != null) {
                validGroups = gValues.split(",");
            }
        }
        List<Object> listOfGroupObj = (List<Object>) ContentExtractor.readJsonPath(obj, groupListParam);
        List<? extends Post> list = null;
        if (CoreUtils.isNotEmpty(listOfGroupObj)) {
            List<Post> posts = new ArrayList<>();
            for (int i = 0; i < listOfGroupObj.size(); i++) {
                // Builds a per-group path. For example, "$.groups", i = 2 and group path "type"
                // give "$.groups[2].type". The value read is used only when validGroups is set.
                String groupValue = ContentExtractor.readJsonPathAsString(obj,
                        String.format(Locale.US, "%1$s[%2$d].%3$s", groupListParam, i, gPostGroup));
                // With no group path or no value list every group is accepted. Otherwise the
                // group's value must appear in the configured list.
                if (validGroups == null || CoreUtils.arrayContains(validGroups, groupValue)) {
                    // For example, with postList "items" this gives "$.groups[2].items", which is
                    // parsed with the main post config. Posts from all accepted groups are
                    // concatenated in group order.
                    String postListParam = String.format(Locale.US, "%1$s[%2$d].%3$s", groupListParam, i, pathConfig.getPostList());
                    List<? extends Post> listOfPosts = parsePostsAt(context, obj,
                            postListParam, dataProviderConfig, pathConfig.getPost());
                    if (CoreUtils.isNotEmpty(listOfPosts)) {
                        posts.addAll(listOfPosts);
                    }
                }
            }
            list = posts;
        }
        return list;
    }

    /**
     * Stamps the config's PId as the path config id and its provider id on the post.
     * loadDetailPost and loadRelatedPosts later use these ids to find the configs again.
     */
    private Post buildPostWithConfig(Context context, Object o, String listPostJPath,
                                     PathConfig.PostPathConfig postPathConfig, DataProviderConfig dataProviderConfig) {
        Post item = buildPost(context, o, listPostJPath, postPathConfig);
        if (item == null) {
            return null;
        }
        item.setPathConfigId(dataProviderConfig.getPId());
        item.setDataProviderId(dataProviderConfig.getProviderId());
        return item;
    }

    /**
     * Returns null only when the post config or list path is null. Otherwise it always returns a
     * Post, even when every field path yields nothing.
     */
    private Post buildPost(Context context, Object o, String listPostJPath,
                           PathConfig.PostPathConfig postPathConfig) {
        if (postPathConfig == null || listPostJPath == null) {
            return null;
        }
        Post item = new Post();
        String postId = ContentExtractor.readPostId(o, postPathConfig);
        item.setId(postId);
        String title = ContentExtractor.readJsonPathAsString(o, postPathConfig.title);
        // The title and description have HTML stripped. The description also has newlines removed
        // so it fits on one display line.
        title = ConvertUtils.stripHtml(title);
        item.setTitle(title);

        String desc = ContentExtractor.readJsonPathAsString(o, postPathConfig.desc);
        if (desc != null) {
            desc = ConvertUtils.stripHtml(desc);
            desc = desc.replaceAll("[\n]", "");
        }
        item.setDesc(desc);

        String rawDate = ContentExtractor.readJsonPathAsString(o, postPathConfig.createdDate);
        String dateFormat = postPathConfig.dateFormat;
        String regex = postPathConfig.dateRegex;
        String zone = postPathConfig.dateTimeZone;
        // parseDate is called even when the raw date is null. Both dates share the config's
        // format, regex and time zone.
        item.setCreatedDate(ContentExtractor.parseDate(context, dateFormat, rawDate, regex, zone));
        rawDate = ContentExtractor.readJsonPathAsString(o, postPathConfig.updatedDate);
        item.setUpdatedDate(ContentExtractor.parseDate(context, dateFormat, rawDate, regex, zone));

        item.setDisplayTime(ContentExtractor.readJsonPathAsString(o, postPathConfig.display_date));

        // <--- Resolve thumbnail ------------------------------
        String thumb = ContentExtractor.readJsonPathAsString(o, postPathConfig.thumbSmall);
        String domain = postPathConfig.thumbDomain;
        String path1 = postPathConfig.thumbPath1;
        String path2 = postPathConfig.thumbPath2;
        String path3 = postPathConfig.thumbPath3;
        String ratio = postPathConfig.thumbResolve;
        // All three thumbnail sizes are built with the same domain, path parts and ratio. Only the
        // raw value read from each path differs.
        String thumbUrl = ContentExtractor.buildUrl(context, domain, path1, path2, path3, thumb, ratio);
        item.setThumbSmall(thumbUrl);

        thumb = ContentExtractor.readJsonPathAsString(o, postPathConfig.thumbMedium);
        thumbUrl = ContentExtractor.buildUrl(context, domain, path1, path2, path3, thumb, ratio);
        item.setThumbMedium(thumbUrl);

        thumb = ContentExtractor.readJsonPathAsString(o, postPathConfig.thumbBig);
        thumbUrl = ContentExtractor.buildUrl(context, domain, path1, path2, path3, thumb, ratio);
        item.setThumbBig(thumbUrl);
        // ------------------------------ END

        item.setSource(ContentExtractor.readJsonPathAsString(o, postPathConfig.source));

        // Inline detail in the list item is cleaned as HTML unless it looks like JSON, matching
        // how loadDetailPost treats content.
        String detailData = ContentExtractor.readJsonPathAsString(o, postPathConfig.detail);
        if (!ItemUtils.isJsonLike(detailData)) {
            detailData = ContentExtractor.cleanHtml(detailData, postPathConfig.resolve_detail_data);
        }
        // Cache the detail into local as needed
        if (!TextUtils.isEmpty(detailData)) {
            ContentPost contentPost = new ContentPost();
            contentPost.content = detailData;

            List<VideoItem> videos = parseVideos(context, o, postPathConfig);
            contentPost.videoItems = videos;

            DccStore dccDb = NewsDbManager.getInstance().getDccStore();
            if (dccDb != null) {
                dccDb.saveDccPost(item.getId(), contentPost);
                item.setHasCacheDetail(true);
            }

        }

        return item;
    }

    /**
     * Creates a new VideoExtractor on each call and reads videos with the per-post config. Being
     * protected, it lets subclasses change video extraction.
     */
    protected List<VideoItem> parseVideos(Context context, Object o, PathConfig.PostPathConfig postPathConfig) {
        VideoExtractor videoExtractor = new VideoExtractor();
        return videoExtractor.readVideos(o, postPathConfig);
    }

    /**
     * Reads detail-response videos with the whole PathConfig, using a fresh VideoExtractor on each
     * call.
     */
    protected List<VideoItem> parseVideosByPath(Context context, Object o, PathConfig pathConfig) {
        VideoExtractor videoExtractor = new VideoExtractor();
        return videoExtractor.readVideosFromConfig(o, pathConfig);
    }

}
