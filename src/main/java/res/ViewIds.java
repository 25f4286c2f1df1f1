/*
 * Maps view ids from the generated R class to int constants used to find views in layouts. Most
 * constants share their resource's name. The ones at the end take other names, so searching the
 * layouts for the constant's name will not find the view; search by the name on the right instead.
 */
package res;

import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * View ids, from the app's R; the exit and rate dialogs' views go by two names.
 */
public final class ViewIds {
    public static final int annualPriceText = R.id.annualPriceText;
    public static final int app_icon = R.id.app_icon;
    /**
     * A view id, separate from the string resource of the same name in StringIds.
     */
    public static final int app_name = R.id.app_name;
    public static final int bannerContainer = R.id.bannerContainer;
    public static final int closeBTN = R.id.closeBTN;
    public static final int continueButton = R.id.continueButton;
    public static final int delete_button = R.id.delete_button;
    public static final int device_name = R.id.device_name;
    public static final int feedbackET = R.id.feedbackET;
    public static final int feedbackmodelET = R.id.feedbackmodelET;
    public static final int lifetimePlanLayout = R.id.lifetimePlanLayout;
    public static final int lifetimePriceText = R.id.lifetimePriceText;
    public static final int loading_image = R.id.loading_image;
    public static final int monthlyPerDay = R.id.monthlyPerDay;
    public static final int monthlyPlanLayout = R.id.monthlyPlanLayout;
    public static final int monthlyPriceText = R.id.monthlyPriceText;
    public static final int pairing_close_button = R.id.pairing_close_button;
    public static final int pairing_confirm_button = R.id.pairing_confirm_button;
    public static final int pairing_key_input = R.id.pairing_key_input;
    public static final int privacyLink = R.id.privacyLink;
    public static final int ratingBar = R.id.ratingBar;
    public static final int saveBadge = R.id.saveBadge;
    public static final int saved_device_name = R.id.saved_device_name;
    public static final int sendfeedbackBTN = R.id.sendfeedbackBTN;
    public static final int skipButton = R.id.skipButton;
    public static final int termsLink = R.id.termsLink;
    public static final int trialPlanLayout = R.id.trialPlanLayout;
    public static final int yearlyPerDay = R.id.yearlyPerDay;
    /**
     * The exit dialog's constants rename their ids: the frame is adContainer, close is ic_close,
     * and the exit and cancel actions are quitButton and stayButton.
     */
    public static final int exitAdFrame = R.id.adContainer;
    public static final int exitClose = R.id.ic_close;
    public static final int exitButton = R.id.quitButton;
    public static final int exitCancel = R.id.stayButton;
    /**
     * The rate dialog's two constants likewise map to ratingCloseButton and rateSubmitButton.
     */
    public static final int rateClose = R.id.ratingCloseButton;
    public static final int rateSubmit = R.id.rateSubmitButton;
}
