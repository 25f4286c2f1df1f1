/*
 * Wraps the inflated dashboard layout and looks up each of its views once, so callers reach them
 * through fields instead of repeated findViewById calls. inflate builds the view tree and passes
 * its root to the constructor, which fills every field. The nested class does the same for the
 * included content view. All lookups search from the root each constructor receives, and a field
 * is null when the layout lacks that id.
 */
package s2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * The views of layout/dashboard.xml.
 */
public final class DashboardBinding {
    public final DrawerLayout root;
    public final DrawerLayout drawerLayout;
    public final DashboardContentBinding content;
    public final View recentRemotesButton;
    public final View settingsButton;
    public final View closeDrawerButton;
    public final View privacyButton;
    public final View rateButton;
    public final View moreAppsButton;
    public final View shareButton;
    public final View feedbackButton;
    public final View exitButton;
    public final TextView upgradeText;
    public final TextView titleText;
    public final TextView deviceName;

    public DashboardBinding(DrawerLayout root) {
        this.root = root;
        // The root may itself carry this id, since findViewById also matches the view it is called
        // on; drawerLayout and root are then the same object.
        this.drawerLayout = root.findViewById(R.id.drawerLayout);
        // The layout must contain the content id, because the nested constructor calls
        // findViewById on whatever it receives.
        this.content = new DashboardContentBinding(root.findViewById(R.id.content));
        this.recentRemotesButton = root.findViewById(R.id.recentRemotesButton);
        this.settingsButton = root.findViewById(R.id.settingsButton);
        this.closeDrawerButton = root.findViewById(R.id.closeDrawerButton);
        this.privacyButton = root.findViewById(R.id.privacyButton);
        this.rateButton = root.findViewById(R.id.rateButton);
        this.moreAppsButton = root.findViewById(R.id.moreAppsButton);
        this.shareButton = root.findViewById(R.id.shareButton);
        this.feedbackButton = root.findViewById(R.id.feedbackButton);
        this.exitButton = root.findViewById(R.id.exitButton);
        this.upgradeText = root.findViewById(R.id.upgradeText);
        this.titleText = root.findViewById(R.id.titleText);
        this.deviceName = root.findViewById(R.id.deviceName);
    }

    public static DashboardBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a parent and is attached
        // nowhere.
        return inflate(inflater, null, false);
    }

    public static DashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast requires the layout's root element to be a DrawerLayout, or it throws
        // ClassCastException. With attachToParent true and a non-null parent, inflate returns the
        // parent rather than the layout root. Such a call therefore also needs the parent itself
        // to be a DrawerLayout.
        return new DashboardBinding((DrawerLayout) inflater.inflate(R.layout.dashboard, parent, attachToParent));
    }

    public DrawerLayout getRoot() {
        return root;
    }

    /** The views of layout/dashboard_content.xml, included as content. */
    public static final class DashboardContentBinding {
        public final View root;
        public final View menuButton;
        public final View upgradeBadge;
        public final View buttonC;
        public final View buttonE;
        public final View buttonF;
        public final View buttonG;
        public final View primaryIcon;
        public final View secondaryIcon;
        public final View tertiaryIcon;
        public final View panel;
        public final ImageView topIcon;
        public final ImageView middleIcon;
        public final ImageView bottomIcon;
        public final ImageView fourthIcon;

        public DashboardContentBinding(View root) {
            this.root = root;
            this.menuButton = root.findViewById(R.id.menuButton);
            this.upgradeBadge = root.findViewById(R.id.upgradeBadge);
            this.buttonC = root.findViewById(R.id.buttonC);
            this.buttonE = root.findViewById(R.id.buttonE);
            this.buttonF = root.findViewById(R.id.buttonF);
            this.buttonG = root.findViewById(R.id.buttonG);
            this.primaryIcon = root.findViewById(R.id.primaryIcon);
            this.secondaryIcon = root.findViewById(R.id.secondaryIcon);
            this.tertiaryIcon = root.findViewById(R.id.tertiaryIcon);
            this.panel = root.findViewById(R.id.panel);
            this.topIcon = root.findViewById(R.id.topIcon);
            this.middleIcon = root.findViewById(R.id.middleIcon);
            this.bottomIcon = root.findViewById(R.id.bottomIcon);
            this.fourthIcon = root.findViewById(R.id.fourthIcon);
        }
    }
}
