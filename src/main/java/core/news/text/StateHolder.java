/*
 * Mutable enabled, title and pending state; reset returns all three to their defaults.
 */
package core.news.text;

public class StateHolder {
    boolean enabled = false;
    String title;
    boolean pending = false;

    void reset() {
        enabled = false;
        title = null;
        pending = false;
    }
}
