package core.news.adapter.holder;

/**
 * Every player holder must also implement release() from Releasable.
 */
public interface PlayerHolder extends Releasable {

    public void setSource(String link);

    public void pause();

    public boolean handleBackPress();

    void resume();
}
