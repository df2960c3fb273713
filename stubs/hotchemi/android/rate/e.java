/* Stand-in for the app-rating library's button listener: a(which) gets DialogInterface's BUTTON_*. */
package hotchemi.android.rate;

public interface e {
    void a(int which);
}
