/*
 * Inflates the settings layout and caches its title, premium button, toggle switch and action rows
 * in final fields, each looked up once by id when the binding is built. The constructor does the
 * lookups against a given root. The inflate overloads create that root from app_setting first.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.beldenix.universal.tv.remote.control.roku.R;
import com.google.android.material.button.MaterialButton;

/**
 * The views of layout/app_setting.xml.
 */
public final class AppSettingBinding {
    public final LinearLayout root;
    public final TextView proTitle;
    public final MaterialButton premiumButton;
    public final View toggleRow;
    public final SwitchCompat toggleSwitch;
    public final View privacyPolicyRow;
    public final View rateRow;
    public final View moreAppsRow;
    public final View shareRow;
    public final View feedbackRow;
    public final View exitRow;

    /**
     * An id absent from the layout leaves its field null instead of failing, so callers should
     * expect null only if the layout changes.
     */
    public AppSettingBinding(LinearLayout root) {
        this.root = root;
        this.proTitle = root.findViewById(R.id.proTitle);
        this.premiumButton = root.findViewById(R.id.premiumButton);
        this.toggleRow = root.findViewById(R.id.toggleRow);
        // findViewById's generic result is cast to SwitchCompat here, so a different view type
        // under toggleSwitch throws ClassCastException.
        this.toggleSwitch = root.findViewById(R.id.toggleSwitch);
        this.privacyPolicyRow = root.findViewById(R.id.privacyPolicyRow);
        this.rateRow = root.findViewById(R.id.rateRow);
        this.moreAppsRow = root.findViewById(R.id.moreAppsRow);
        this.shareRow = root.findViewById(R.id.shareRow);
        this.feedbackRow = root.findViewById(R.id.feedbackRow);
        this.exitRow = root.findViewById(R.id.exitRow);
    }

    public static AppSettingBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and unattached; the root's own layout parameters are not applied
        // until it is added to a parent.
        return inflate(inflater, null, false);
    }

    public static AppSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast requires the top element of app_setting to be a LinearLayout.
        return new AppSettingBinding((LinearLayout) inflater.inflate(R.layout.app_setting, parent, attachToParent));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
