package search;

/**
 * A screen that shows a search in progress.
 */
public interface SearchScreen {
    void hideProgress();
}
