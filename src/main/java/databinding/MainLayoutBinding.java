/*
 * Inflates the main screen's layout and caches its buttons, its alternative content layouts and
 * the device RecyclerView, each found once by id in the constructor. The inflate overloads build
 * the root from main_layout and hand it to the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * The views of layout/main_layout.xml.
 */
public final class MainLayoutBinding {
    public final LinearLayout root;
    public final View closeButton;
    public final View settingsButton;
    public final View scanButton;
    public final View dashboardButton;
    public final View premiumButton;
    public final View deviceListLayout;
    public final View searchingLayout;
    public final View noDevicesLayout;
    public final View noInternetLayout;
    public final RecyclerView deviceList;

    /**
     * Any id missing from the layout leaves its field null; the constructor checks none of them.
     */
    public MainLayoutBinding(LinearLayout root) {
        this.root = root;
        this.closeButton = root.findViewById(R.id.closeButton);
        this.settingsButton = root.findViewById(R.id.settingsButton);
        this.scanButton = root.findViewById(R.id.scanButton);
        this.dashboardButton = root.findViewById(R.id.dashboardButton);
        this.premiumButton = root.findViewById(R.id.premiumButton);
        this.deviceListLayout = root.findViewById(R.id.deviceListLayout);
        this.searchingLayout = root.findViewById(R.id.searchingLayout);
        this.noDevicesLayout = root.findViewById(R.id.noDevicesLayout);
        this.noInternetLayout = root.findViewById(R.id.noInternetLayout);
        // This assignment casts to RecyclerView, so a view of another type under deviceList throws
        // ClassCastException.
        this.deviceList = root.findViewById(R.id.deviceList);
    }

    public static MainLayoutBinding inflate(LayoutInflater inflater) {
        // Inflates unattached with no parent, leaving the caller to place the root.
        return inflate(inflater, null, false);
    }

    public static MainLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast requires the top element of main_layout to be a LinearLayout.
        return new MainLayoutBinding((LinearLayout) inflater.inflate(R.layout.main_layout, parent, attachToParent));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
