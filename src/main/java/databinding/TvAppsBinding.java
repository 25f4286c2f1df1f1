/*
 * Inflates the TV-apps layout and caches its list, empty view and connect button, looked up once
 * by id against a LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * The views of layout/tv_apps.xml.
 */
public final class TvAppsBinding {
    public final LinearLayout root;
    public final RecyclerView appsList;
    public final View emptyView;
    public final View connectButton;

    public TvAppsBinding(LinearLayout root) {
        this.root = root;
        // This assignment casts to RecyclerView; a view of another type throws ClassCastException,
        // and a missing id leaves the field null.
        this.appsList = root.findViewById(R.id.appsList);
        this.emptyView = root.findViewById(R.id.emptyView);
        this.connectButton = root.findViewById(R.id.connectButton);
    }

    public static TvAppsBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and unattached.
        return inflate(inflater, null, false);
    }

    public static TvAppsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast requires the top element of tv_apps to be a LinearLayout.
        return new TvAppsBinding((LinearLayout) inflater.inflate(R.layout.tv_apps, parent, attachToParent));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
