package unnamed;

/**
 * Marks the app's activities.
 */
public interface ActivityCallback {
}
