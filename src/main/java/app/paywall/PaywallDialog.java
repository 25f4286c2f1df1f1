/*
 * Builds and runs a full-screen paywall dialog that cannot be cancelled and offers three plan
 * tiles, and it also receives the callbacks of two billing helpers. The constructor creates a
 * BillingManager for the trial and monthly plans and a PurchaseManager for the lifetime plan, and
 * passes this object to both as their listener. Their callbacks store the loaded SkuDetails in
 * fields and write purchase flags into ConnectionManager. showPaywallDialog inflates the layout,
 * stores its views in fields, fills the price texts from stored prices or fixed fallbacks, and
 * wires each view to one of the static handlers. A tile tap sets selectedPlan, which
 * purchaseSelectedPlan reads to choose the SKU and helper, while the skip button passes through
 * the interstitial step before the dialog closes.
 */
package app.paywall;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.SkuDetails;
import com.beldenix.universal.tv.remote.control.roku.activities.MainActivity;
import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import q2.InterstitialAdManager;

import v2.ActiveDevice;
import app.ui.ConnectionManager;

public final class PaywallDialog implements BillingManager.PurchaseListener, PurchaseManager.PurchaseCallback {
    /**
     * Obtained once in the constructor; the price lookups and every purchase callback read it, and
     * the callbacks throw through checkNotNull if it is null.
     */
    public ConnectionManager preferences;
    /**
     * The view fields stay null until showPaywallDialog fills them from its dialog's layout, and
     * each call replaces them with the newest dialog's views.
     */
    public TextView monthlyPriceText;
    public TextView annualPriceText;
    public TextView lifetimePriceText;
    public TextView saveBadge;
    public TextView monthlyPerDay;
    public TextView yearlyPerDay;
    public MaterialButton continueButton;
    public ConstraintLayout trialPlanLayout;
    public ConstraintLayout monthlyPlanLayout;
    public ConstraintLayout lifetimePlanLayout;
    public TextView termsLink;
    public TextView privacyLink;
    /**
     * The subscription helper serves plans 0 and 1; the lifetime helper serves plan 2 only.
     */
    public BillingManager subscriptionBilling;
    public PurchaseManager lifetimeBilling;
    /**
     * 0 is the trial tile, which buys annualSku; 1 is the monthly tile; 2 is the lifetime tile. It
     * starts at 0, so Continue buys the annual SKU until another tile is tapped.
     */
    public int selectedPlan = 0;
    public ImageView skipButton;
    /**
     * Each SKU stays null until its helper's details callback fires; while the chosen one is null,
     * purchaseSelectedPlan shows an error toast instead of buying.
     */
    public SkuDetails monthlySku;
    public SkuDetails annualSku;
    public SkuDetails lifetimeSku;

    /**
     * Both helpers get this as listener, so their callbacks can fire before showPaywallDialog
     * runs; those callbacks touch only the SKU fields and preferences, never views.
     */
    public PaywallDialog(final Activity appCompatActivity) {
        Intrinsics.checkNotNull(appCompatActivity);
        preferences = ConnectionManager.getInstance(appCompatActivity);
        subscriptionBilling = new BillingManager(appCompatActivity, this);
        lifetimeBilling = new PurchaseManager(appCompatActivity, this);
    }

    /**
     * Strips commas, takes the first number found and divides it by 30 with three decimals; e.g.
     * "$2.89" gives 2.89 / 30 = 0.0963..., returned as "0.096". Text without any digits returns
     * the "No valid float value found" message rather than throwing.
     */
    public final String monthlyPriceToDaily(String inputString) {
        try {
            String monthlyPrice = StringsKt.replace(inputString, ",", "", false);
            // The decimal alternative is tried first, so "1.5" matches whole rather than just "1";
            // a bare integer such as "3" falls through to \d+.
            MatchResult matchResult = new Regex("[-+]?\\d*\\.\\d+|\\d+").find(monthlyPrice, 0);
            if (matchResult != null) {
                float numericValueString = Float.parseFloat(matchResult.getValue());
                // String.format without a Locale uses the device's default locale, so the decimal
                // separator follows that locale.
                String format = String.format("%.3f", Arrays.copyOf(new Object[]{Float.valueOf(numericValueString / ((float) 30))}, 1));
                return format;
            }
            return "No valid float value found";
        } catch (Exception e) {
            return "Error: " + e.getMessage();
        }
    }

    /**
     * Compares twelve monthly payments with one yearly payment using only the digits of each
     * string, so both prices must carry the same number of decimal places. Example: "$2.89" and
     * "$14.47" become 289 and 1447; 289 * 12 = 3468, and (3468 - 1447) * 100 / 3468 = 58 after
     * integer division.
     */
    public final int calculateDiscountPercent(String monthlyPrice, String yearlyPrice) {
        int finalResult;

        try {
            String monthlyStr = monthlyPrice;
            // Removing every non-digit drops the decimal point too, turning "2.89" into "289"; a
            // string with no digits leaves "", and parseInt then throws NumberFormatException,
            // which is caught below as 0.
            String monthlyDigits = monthlyPrice != null ? new Regex("[^0-9]").replace(monthlyStr, "") : null;
            // A null monthly price makes checkNotNull throw, and the general catch turns that into
            // 0.
            Intrinsics.checkNotNull(monthlyDigits);
            int monthlyValue = Integer.parseInt(monthlyDigits);
            int monthlySum = monthlyValue * 12;
            String str = yearlyPrice;
            String yearlyDigits = yearlyPrice != null ? new Regex("[^0-9]").replace(str, "") : null;
            Intrinsics.checkNotNull(yearlyDigits);
            int yearlyValue = Integer.parseInt(yearlyDigits);
            // A monthly value of zero divides by zero here, and the ArithmeticException lands in
            // the last catch as 0; a yearly price above twelve months gives a negative percent.
            finalResult = ((monthlySum - yearlyValue) * 100) / monthlySum;
            Log.d("TAG", "calculateDiscount: finalResult " + finalResult);
        } catch (NumberFormatException e) {
            finalResult = 0;
            Log.d("TAG", "calculateDiscount: NumberFormatException " + e.getMessage());
        } catch (IndexOutOfBoundsException e2) {
            finalResult = 0;
            Log.d("TAG", "calculateDiscount: Exception" + e2.getMessage());
        } catch (Exception e3) {
            finalResult = 0;
            Log.d("TAG", "calculateDiscount: Exception" + e3.getMessage());
        }
        return finalResult;
    }

    /**
     * Same parsing as monthlyPriceToDaily, but divides by 365: "$14.47" gives 14.47 / 365 =
     * 0.0396..., shown as "0.040".
     */
    public final String yearlyPriceToDaily(String input) {
        try {
            String yearlyString = StringsKt.replace(input, ",", "", false);
            MatchResult matchResult = new Regex("[-+]?\\d*\\.\\d+|\\d+").find(yearlyString, 0);
            if (matchResult != null) {
                float numericValue = Float.parseFloat(matchResult.getValue());
                String format = String.format("%.3f", Arrays.copyOf(new Object[]{Float.valueOf(numericValue / ((float) 365))}, 1));
                return format;
            }
            return "No valid float value found";
        } catch (Exception e) {
            return "Error: " + e.getMessage();
        }
    }

    /**
     * Hands the link to whatever activity handles ACTION_VIEW; with none installed, the
     * ActivityNotFoundException is only printed and the tap does nothing.
     */
    public static final void openPrivacyPolicy(Activity appCompatActivity, View it) {
        Activity activity = appCompatActivity;
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://remote-apps.example/privacy_policy.html")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the terms tap the same way as openPrivacyPolicy, with the same silent result when no
     * viewer exists.
     */
    public static final void openTermsOfUse(Activity appCompatActivity, View it) {
        Activity activity = appCompatActivity;
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://remote-apps.example/privacy_policy.html")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the 2500 ms main-looper post; the null check covers a layout that has no skip
     * view.
     */
    public static final void showSkipButton(PaywallDialog paywall) {
        ImageView imageView = paywall.skipButton;
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tile handler highlights exactly one of the three tiles, records the plan index that
     * purchaseSelectedPlan reads and relabels the continue button; the trial tile is index 0,
     * matching the field's default.
     */
    public static final void selectTrialPlan(PaywallDialog paywall, View it) {
        ConstraintLayout constraintLayout = paywall.trialPlanLayout;
        if (constraintLayout != null) {
            constraintLayout.setBackgroundResource(DrawableIds.selected_background);
        }
        ConstraintLayout constraintLayout2 = paywall.monthlyPlanLayout;
        if (constraintLayout2 != null) {
            constraintLayout2.setBackgroundResource(DrawableIds.unselected_background);
        }
        ConstraintLayout constraintLayout3 = paywall.lifetimePlanLayout;
        if (constraintLayout3 != null) {
            constraintLayout3.setBackgroundResource(DrawableIds.unselected_background);
        }
        paywall.selectedPlan = 0;
        // continueButton is a MaterialButton, which extends TextView, so it is relabelled through
        // the TextView type.
        TextView textView = paywall.continueButton;
        if (textView != null) {
            textView.setText("3 Days Free Trial");
        }
    }

    /**
     * Index 1 sends the purchase to the monthly SKU through the subscription helper.
     */
    public static final void selectMonthlyPlan(PaywallDialog paywall, View it) {
        ConstraintLayout constraintLayout = paywall.trialPlanLayout;
        if (constraintLayout != null) {
            constraintLayout.setBackgroundResource(DrawableIds.unselected_background);
        }
        ConstraintLayout constraintLayout2 = paywall.monthlyPlanLayout;
        if (constraintLayout2 != null) {
            constraintLayout2.setBackgroundResource(DrawableIds.selected_background);
        }
        ConstraintLayout constraintLayout3 = paywall.lifetimePlanLayout;
        if (constraintLayout3 != null) {
            constraintLayout3.setBackgroundResource(DrawableIds.unselected_background);
        }
        paywall.selectedPlan = 1;
        TextView textView = paywall.continueButton;
        if (textView != null) {
            textView.setText("Cotinue");
        }
    }

    /**
     * Index 2 is the only plan routed to the lifetime PurchaseManager instead of the subscription
     * helper.
     */
    public static final void selectLifetimePlan(PaywallDialog paywall, View it) {
        ConstraintLayout constraintLayout = paywall.trialPlanLayout;
        if (constraintLayout != null) {
            constraintLayout.setBackgroundResource(DrawableIds.unselected_background);
        }
        ConstraintLayout constraintLayout2 = paywall.monthlyPlanLayout;
        if (constraintLayout2 != null) {
            constraintLayout2.setBackgroundResource(DrawableIds.unselected_background);
        }
        ConstraintLayout constraintLayout3 = paywall.lifetimePlanLayout;
        if (constraintLayout3 != null) {
            constraintLayout3.setBackgroundResource(DrawableIds.selected_background);
        }
        paywall.selectedPlan = 2;
        TextView textView = paywall.continueButton;
        if (textView != null) {
            textView.setText("Cotinue");
        }
    }

    /**
     * Each plan runs the same checks in order: device connectivity, helper present, helper ready,
     * SKU loaded. The first failing check shows the same generic toast and nothing is bought. Any
     * selectedPlan other than 0, 1 or 2 makes the tap do nothing. The dialog goes to the helper;
     * PurchaseManager dismisses it after a lifetime purchase succeeds.
     */
    public static final void purchaseSelectedPlan(PaywallDialog paywall, Activity appCompatActivity, Dialog dialog, View it) {
        if (paywall.selectedPlan == 0) {
            if (!ActiveDevice.isConnected(appCompatActivity)) {
                Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
            } else if (paywall.subscriptionBilling == null) {
                Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
            } else if (paywall.subscriptionBilling != null) {
                BillingManager billing = paywall.subscriptionBilling;
                Intrinsics.checkNotNull(billing);
                if (!billing.isClientReady()) {
                    Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                } else if (paywall.annualSku != null) {
                    BillingManager billingManager = paywall.subscriptionBilling;
                    Intrinsics.checkNotNull(billingManager);
                    BillingManager purchaser = billingManager;
                    // Plan 0, the trial tile, purchases annualSku with the tag
                    // "purchased_annually".
                    purchaser.startPurchase(paywall.annualSku, "purchased_annually", dialog);
                } else {
                    Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (paywall.selectedPlan == 1) {
            if (!ActiveDevice.isConnected(appCompatActivity)) {
                Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
            } else if (paywall.subscriptionBilling == null) {
                Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
            } else if (paywall.subscriptionBilling != null) {
                BillingManager billing = paywall.subscriptionBilling;
                Intrinsics.checkNotNull(billing);
                if (!billing.isClientReady()) {
                    Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                } else if (paywall.monthlySku != null) {
                    BillingManager billingManager = paywall.subscriptionBilling;
                    Intrinsics.checkNotNull(billingManager);
                    BillingManager purchaser = billingManager;
                    purchaser.startPurchase(paywall.monthlySku, "purchased_monthly", dialog);
                } else {
                    Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (paywall.selectedPlan == 2) {
            if (!ActiveDevice.isConnected(appCompatActivity)) {
                Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
            } else if (paywall.lifetimeBilling == null) {
                Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
            } else if (paywall.lifetimeBilling != null) {
                PurchaseManager manager = paywall.lifetimeBilling;
                Intrinsics.checkNotNull(manager);
                if (!manager.isBillingReady()) {
                    Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                } else if (paywall.lifetimeSku != null) {
                    PurchaseManager purchaseManager = paywall.lifetimeBilling;
                    Intrinsics.checkNotNull(purchaseManager);
                    PurchaseManager purchaser = purchaseManager;
                    // The purchase result arrives later through PurchaseManager.a, not as a return
                    // value here.
                    purchaser.launchPurchaseFlow(paywall.lifetimeSku, "purchased_lifetime", dialog);
                } else {
                    Toast.makeText(appCompatActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Same effect as showSkipButton, but it is the target of the 1500 ms post, so the button
     * normally appears at 1.5 s and the 2500 ms post changes nothing.
     */
    public static final void showSkipButtonLater(PaywallDialog paywall) {
        ImageView imageView = paywall.skipButton;
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when the interstitial step calls back. A true verified writes plan type 0. With
     * completeActivity, the user is marked premium and the host activity is replaced by
     * MainActivity, started with the coming_splash extra and no transition animation. Otherwise
     * only the dialog closes and the caller's screen stays.
     */
    public static final void onSkipVerified(Activity appCompatActivity, boolean completeActivity, PaywallDialog paywall, Dialog dialog, boolean verified) {
        if (verified) {
            ConnectionManager.getInstance(appCompatActivity).setPlanType(0);
        }
        if (completeActivity) {
            ConnectionManager preferences = paywall.preferences;
            if (preferences != null) {
                preferences.setPremium(true);
            }
            Intent intent = new Intent(appCompatActivity, MainActivity.class);
            intent.putExtra("coming_splash", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            appCompatActivity.startActivity(intent);
            appCompatActivity.finish();
            // The dialog is dismissed explicitly, so its window does not stay attached to the
            // activity that is finishing.
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * The cast requires the host to be an AppCompatActivity, and any other Activity throws
     * ClassCastException on tap. On this path the dialog closes only when InterstitialAdManager
     * calls the lambda back.
     */
    public static final void onSkipClicked(final Activity appCompatActivity, final boolean completeActivity, final PaywallDialog paywall, final Dialog dialog, View it) {
        InterstitialAdManager adManager = InterstitialAdManager.getInstance();
        adManager.showOnAction((AppCompatActivity) appCompatActivity,
                verified -> onSkipVerified(appCompatActivity, completeActivity, paywall, dialog, verified));
    }

    public static final void onDialogDismissed(DialogInterface dialogInterface) {
        // Nothing to do when the paywall is dismissed.
    }

    /**
     * Builds a new Dialog on each call, so repeated calls stack dialogs and rebind the view fields
     * to the newest one. Any exception below, including checkNotNull on a missing annual price,
     * lifetime price or lifetime tile view, is printed, and then the dialog is never shown.
     */
    public final void showPaywallDialog(final Activity activity, final boolean completeActivity) {
        try {
            final Dialog dialog = new Dialog(activity);
            try {
                // The window styling has its own try, so a missing window skips it without
                // aborting the dialog.
                Window window = dialog.getWindow();
                Intrinsics.checkNotNull(window);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
            }
            // requestWindowFeature must precede setContentView, because Android rejects feature
            // requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.paywall_dialog);
            try {
                Window window2 = dialog.getWindow();
                Intrinsics.checkNotNull(window2);
                window2.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } catch (Exception e2) {
            }
            this.saveBadge = (TextView) dialog.findViewById(ViewIds.saveBadge);
            this.monthlyPerDay = (TextView) dialog.findViewById(ViewIds.monthlyPerDay);
            this.yearlyPerDay = (TextView) dialog.findViewById(ViewIds.yearlyPerDay);
            this.continueButton = (MaterialButton) dialog.findViewById(ViewIds.continueButton);
            this.trialPlanLayout = (ConstraintLayout) dialog.findViewById(ViewIds.trialPlanLayout);
            this.monthlyPlanLayout = (ConstraintLayout) dialog.findViewById(ViewIds.monthlyPlanLayout);
            this.lifetimePlanLayout = (ConstraintLayout) dialog.findViewById(ViewIds.lifetimePlanLayout);
            this.annualPriceText = (TextView) dialog.findViewById(ViewIds.annualPriceText);
            this.monthlyPriceText = (TextView) dialog.findViewById(ViewIds.monthlyPriceText);
            this.lifetimePriceText = (TextView) dialog.findViewById(ViewIds.lifetimePriceText);
            this.privacyLink = (TextView) dialog.findViewById(ViewIds.privacyLink);
            this.termsLink = (TextView) dialog.findViewById(ViewIds.termsLink);
            this.skipButton = (ImageView) dialog.findViewById(ViewIds.skipButton);
            final PaywallDialog paywall = this;
            // First of two skip-button reveals; it posts to the main looper explicitly, so it does
            // not depend on the calling thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public final void run() {
                    PaywallDialog.showSkipButton(PaywallDialog.this);
                }
            }, 2500);
            TextView textView;
            // Each price line falls back to fixed text when the stored price is empty or null,
            // because TextUtils.isEmpty treats both alike.
            if (!TextUtils.isEmpty(this.preferences.getMonthPrice())) {
                TextView textView2 = this.monthlyPriceText;
                if (textView2 != null) {
                    textView2.setText(this.preferences.getMonthPrice() + "/month");
                }
                TextView textView3 = this.monthlyPerDay;
                if (textView3 != null) {
                    String monthPrice = this.preferences.getMonthPrice();
                    textView3.setText(monthlyPriceToDaily(monthPrice) + "/day");
                }
            } else {
                // In this fallback, the per-day view keeps whatever text the layout gives it.
                textView = this.monthlyPriceText;
                if (textView != null) {
                    textView.setText("$2.89");
                }
            }
            if (!TextUtils.isEmpty(this.preferences.getYearlyPrice())) {
                TextView textView4 = this.annualPriceText;
                // Unlike the monthly views, the annual and lifetime price views are required:
                // checkNotNull aborts the whole dialog if either is missing.
                Intrinsics.checkNotNull(textView4);
                textView4.setText("Then " + this.preferences.getYearlyPrice() + " per year");
                TextView textView5 = this.saveBadge;
                if (textView5 != null) {
                    PaywallDialog paywallDialog = paywall;
                    // The discount also reads the stored monthly price, which this branch never
                    // checked; an empty monthly price gives "Save 0%".
                    textView5.setText("Save " + paywallDialog.calculateDiscountPercent(paywallDialog.preferences.getMonthPrice(), paywallDialog.preferences.getYearlyPrice()) + '%');
                }
                TextView textView6 = this.yearlyPerDay;
                if (textView6 != null) {
                    String yearlyPrice = this.preferences.getYearlyPrice();
                    textView6.setText(yearlyPriceToDaily(yearlyPrice) + "/day");
                }
            } else {
                TextView textView7 = this.annualPriceText;
                Intrinsics.checkNotNull(textView7);
                textView7.setText("$14.47/year");
            }
            if (!TextUtils.isEmpty(this.preferences.getLifetimePrice())) {
                TextView textView8 = this.lifetimePriceText;
                Intrinsics.checkNotNull(textView8);
                textView8.setText(this.preferences.getLifetimePrice() + "/lifetime");
            } else {
                TextView textView9 = this.lifetimePriceText;
                Intrinsics.checkNotNull(textView9);
                textView9.setText("$21.70/lifetime");
            }
            // Handler() with no Looper binds to the calling thread's looper, so showPaywallDialog
            // must run on a looper thread; otherwise the constructor throws and the outer catch
            // drops the dialog.
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    PaywallDialog.showSkipButtonLater(PaywallDialog.this);
                }
            }, 1500);
            // The click is wired now, although the button stays hidden until one of the delayed
            // posts reveals it.
            View view = this.skipButton;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        PaywallDialog.onSkipClicked(activity, completeActivity, paywall, dialog, it);
                    }
                });
            }
            View view2 = this.trialPlanLayout;
            if (view2 != null) {
                view2.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        PaywallDialog.selectTrialPlan(paywall, it);
                    }
                });
            }
            View view3 = this.monthlyPlanLayout;
            if (view3 != null) {
                view3.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        PaywallDialog.selectMonthlyPlan(paywall, it);
                    }
                });
            }
            View view4 = this.lifetimePlanLayout;
            // The lifetime tile is required; a missing view throws here, after the prices were set
            // but before the remaining listeners are wired and before show.
            Intrinsics.checkNotNull(view4);
            view4.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    PaywallDialog.selectLifetimePlan(paywall, it);
                }
            });
            View view5 = this.continueButton;
            if (view5 != null) {
                view5.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        PaywallDialog.purchaseSelectedPlan(paywall, activity, dialog, it);
                    }
                });
            }
            View view6 = this.privacyLink;
            if (view6 != null) {
                view6.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        PaywallDialog.openPrivacyPolicy(activity, it);
                    }
                });
            }
            View view7 = this.termsLink;
            if (view7 != null) {
                view7.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        PaywallDialog.openTermsOfUse(activity, it);
                    }
                });
            }
            // The cancel flags are set synchronously right after show, so back presses and outside
            // taps never close the dialog; it closes through the skip flow or the purchase
            // handling.
            final Dialog dialog2 = dialog;
            dialog2.show();
            dialog2.setCancelable(false);
            dialog2.setCanceledOnTouchOutside(false);
            dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public final void onDismiss(DialogInterface dialogInterface) {
                    PaywallDialog.onDialogDismissed(dialogInterface);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The SKU callbacks only store the details and may arrive before or after the dialog appears;
     * purchaseSelectedPlan checks for null at tap time.
     */
    @Override
    public void onMonthlyDetails(SkuDetails mainSku) {
        this.monthlySku = mainSku;
    }

    /**
     * The subscription callbacks write the subscribed flag, while the lifetime callbacks write the
     * separate purchased flag.
     */
    @Override
    public void onPurchaseSuccess() {
        ConnectionManager connectionManager = this.preferences;
        Intrinsics.checkNotNull(connectionManager);
        connectionManager.setSubscribed(true);
    }

    /**
     * Called through PurchaseManager when no matching lifetime purchase is found or the lookup
     * returns a non-zero code.
     */
    @Override
    public void onPurchaseUnavailable() {
        ConnectionManager connectionManager = this.preferences;
        Intrinsics.checkNotNull(connectionManager);
        connectionManager.setPurchased(false);
    }

    @Override
    public void onYearlyDetails(SkuDetails mainSku) {
        this.annualSku = mainSku;
    }

    /**
     * Called by PurchaseManager.dispatchSuccess on the UI thread, before it records the purchase
     * state and dismisses the pending dialog.
     */
    @Override
    public void onPurchaseSucceeded() {
        ConnectionManager connectionManager = this.preferences;
        Intrinsics.checkNotNull(connectionManager);
        connectionManager.setPurchased(true);
    }

    @Override
    public void onNoPurchase() {
        ConnectionManager connectionManager = this.preferences;
        Intrinsics.checkNotNull(connectionManager);
        connectionManager.setSubscribed(false);
    }

    /**
     * Receives null when the SKU query returned items but none matched the product id.
     */
    @Override
    public void onLifetimeSkuLoaded(SkuDetails mainSku) {
        this.lifetimeSku = mainSku;
    }
}
