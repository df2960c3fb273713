/*
 * Callbacks for a search field: a submitted query, each text edit, and the field opening and
 * closing.
 */
package unnamed;

public interface SearchCallback {
    void onSearchSubmit(String query);

    void onSearchTextChange(String newText);

    void onSearchOpened();

    void onSearchClosed();
}
