package core.news.adapter.holder;

/**
 * Every player holder must also implement release() from Refreshable.
 */
public interface SearchCallback extends Refreshable {

    public void setSource(String link);

    public void pause();

    public boolean handleBackPress();

    void resume();
}
