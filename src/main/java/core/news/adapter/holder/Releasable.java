package core.news.adapter.holder;

/**
 * A single method with no arguments. PlayerHolder extends this contract.
 */
public interface Releasable {
    public void release();
}
