/*
 * Tab entry holding an int type, an id and a name in package-private fields.
 */
package core.news.data.api;

public class TmpTabItem {
    int type;
    String id;
    String name;

    static class ExtraData {
    }
}
