/*
 * Inflates the recent-remotes layout and caches its empty view and its list, looked up once by id
 * against a ConstraintLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * The views of layout/recent_remotes.xml.
 */
public final class RecentRemotesBinding {
    public final ConstraintLayout root;
    public final View emptyView;
    public final RecyclerView remotesList;

    public RecentRemotesBinding(ConstraintLayout root) {
        this.root = root;
        this.emptyView = root.findViewById(R.id.emptyView);
        // This assignment casts to RecyclerView; a view of another type with this id throws
        // ClassCastException, and a missing id leaves the field null.
        this.remotesList = root.findViewById(R.id.remotesList);
    }

    public static RecentRemotesBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and unattached.
        return inflate(inflater, null, false);
    }

    public static RecentRemotesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast requires the top element of recent_remotes to be a ConstraintLayout.
        return new RecentRemotesBinding((ConstraintLayout) inflater.inflate(R.layout.recent_remotes, parent, attachToParent));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
