/*
 * Wraps the User Messaging Platform's consent state for the app. One shared manager is created
 * lazily through Companion. canRequestAds and isPrivacyOptionsRequired read the state the library
 * currently holds. gatherConsent refreshes that state and shows the consent form when one is
 * needed, then calls the listener when either step ends.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's consent through the User Messaging Platform before ads are requested.
 */
public final class GoogleMobileAdsConsentManager {
    public static final Companion Companion = new Companion();
    /**
     * The shared manager, null until Companion.getInstance first runs.
     */
    public static GoogleMobileAdsConsentManager instance;

    /**
     * Obtained once in the constructor, and every query and update goes through it.
     */
    public final ConsentInformation consentInformation;

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    public static final class Companion {
        /**
         * Builds the manager from the first context it is given and returns that same one
         * afterwards; any context passed on later calls is ignored.
         */
        public GoogleMobileAdsConsentManager getInstance(Context context) {
            if (instance == null) {
                instance = new GoogleMobileAdsConsentManager(context);
            }
            return instance;
        }
    }

    public GoogleMobileAdsConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Only reads the library's stored consent state and sends no request.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * True only for REQUIRED, so both NOT_REQUIRED and UNKNOWN give false.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /** Updates the consent information, then shows the consent form if one is required. */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        // Parameters with no options set.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // After a successful update, the form is loaded and shown only if required, and its result
        // goes to the listener; after a failed update, the listener gets the update's error
        // instead, so each path ends in one listener call.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener::consentGatheringComplete),
                listener::consentGatheringComplete);
    }
}
