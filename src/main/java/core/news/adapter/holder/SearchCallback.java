package core.news.adapter.holder;

/**
 * Every search callback must also implement refresh() from Refreshable.
 */
public interface SearchCallback extends Refreshable {

    public void onQueryChanged(String query);

    public void onSubmit();

    public boolean hasResults();

    void onClear();
}
