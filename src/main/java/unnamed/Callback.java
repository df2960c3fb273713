/*
 * A no-argument hook that library methods run after an action.
 */
package unnamed;

public interface Callback {
    void onAction();
}
