package core.news.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory paging state of the list loads: the page cursor per (group id, url key), and the
 * last search keyword. Nothing is persisted; release() forgets everything.
 */
public class CacheManager {

    /**
     * Page value of a provider without paging whose only page was read.
     */
    private static final String FIXED_PAGE = "#fixed_page";

    /**
     * page_type of a provider that has one page only.
     */
    private static final String PAGE_TYPE_FIXED = "fixed";

    private static CacheManager sInstance;

    private final Map<String, Map<String, String>> mPages = new HashMap<>();
    private String mKeyword;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }
        return sInstance;
    }

    public synchronized String getKeyword() {
        return mKeyword;
    }

    public synchronized void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    /**
     * Forgets the cursors of every url in the group, so its next load starts from the first page.
     */
    public synchronized void clearGroup(String groupId) {
        mPages.remove(groupId);
    }

    /**
     * Forgets the cursor of this url key in every group.
     */
    public synchronized void resetPage(String urlKey) {
        for (Map<String, String> pages : mPages.values()) {
            pages.remove(urlKey);
        }
    }

    /**
     * The stored page value, or null before the first load.
     */
    public synchronized String getPage(String groupId, String urlKey) {
        Map<String, String> pages = mPages.get(groupId);
        return pages == null ? null : pages.get(urlKey);
    }

    public synchronized void setPage(String groupId, String urlKey, String page) {
        Map<String, String> pages = mPages.get(groupId);
        if (pages == null) {
            pages = new HashMap<>();
            mPages.put(groupId, pages);
        }
        pages.put(urlKey, page);
    }

    public synchronized void markFixedPage(String groupId, String urlKey) {
        setPage(groupId, urlKey, FIXED_PAGE);
    }

    public boolean isFixedPage(String page) {
        return FIXED_PAGE.equals(page);
    }

    public boolean isFixedPageType(String pageType) {
        return PAGE_TYPE_FIXED.equalsIgnoreCase(pageType);
    }

    /**
     * The value of the page param to send. The first request (no cursor yet) carries no page
     * param (null); later ones send the stored value, which is the server's next_page when it
     * gives one.
     */
    public String resolvePageValue(String pageType, String currentPage) {
        if (currentPage == null || currentPage.length() == 0 || isFixedPage(currentPage)) {
            return null;
        }
        return currentPage;
    }

    /**
     * Applies the provider's custom page functions to the next_page value read from a response.
     * No function names are defined, so the value is kept as read.
     */
    public String applyPageFunctions(String nextPage, String cusPageFunc) {
        return nextPage;
    }

    public synchronized void release() {
        mPages.clear();
        mKeyword = null;
    }
}
