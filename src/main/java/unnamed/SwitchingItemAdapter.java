package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class SwitchingItemAdapter extends BaseAdapter {

    public static final String TAG = SwitchingItemAdapter.class.getSimpleName();
    private boolean useSecondaryView;
    private SparseBooleanArray selectedStates;

    public Context context;
    public ArrayList<? extends Object> items;

    public SwitchingItemAdapter(Context context, ArrayList<? extends Object> items) {
        this.context = context;
        this.items = items;

        // Items must be non-null here because size() is called directly; the count only sets the
        // initial capacity of the sparse array.
        selectedStates = new SparseBooleanArray(items.size());
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks for no views.
        return (items != null ? items.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        if (items != null && items.size() > 0) {
            int size = items.size();
            // Out-of-range positions return null rather than throwing; with three items, position
            // 3 or -1 falls through to null.
            if (position >= 0 && position < size) {
                return items.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The flag picks one of the two subclass builders, and each gets the same position,
        // recycled view and parent.
        return (useSecondaryView ? buildSecondaryView(position, convertView, parent) : buildPrimaryView(position, convertView, parent));
    }

    public abstract View buildPrimaryView(int position, View convertView, ViewGroup parent);

    public abstract View buildSecondaryView(int position, View convertView, ViewGroup parent);

}
