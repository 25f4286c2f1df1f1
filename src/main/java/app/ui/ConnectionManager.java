/*
 * Keeps the app's settings and its purchase and ad flags in one SharedPreferences file named by
 * the app_name string and opened with mode 0 (private). The first constructor or getInstance call
 * opens that file into a static field, and every instance after that shares it. Each getter reads
 * one key and returns a fixed default when the key has never been written. Each setter writes its
 * key with apply, which saves it in the background. The alias methods in the second half forward
 * to the first half, so several names read or write the same key.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import res.StringIds;

public class ConnectionManager {

    /**
     * Set once by the first constructor and reused after that, so a later context never changes
     * which file is open.
     */
    public static SharedPreferences preferences;
    public static ConnectionManager connectionManager;

    /**
     * The context is used only when no file is open yet; later constructions leave the shared
     * field as it is.
     */
    public ConnectionManager(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getString(StringIds.app_name), 0);
        }
    }

    /**
     * A new instance is made only when either static field is null; otherwise the cached one comes
     * back, whatever context is passed.
     */
    public static ConnectionManager getInstance(Context context) {
        if (connectionManager == null || preferences == null) {
            connectionManager = new ConnectionManager(context);
        }
        return connectionManager;
    }

    /**
     * Reads false until setFirstTimeApp stores a value.
     */
    public boolean isFirstTimeApp() {
        return preferences.getBoolean("first_time_app", false);
    }

    public void setFirstTimeApp(boolean isFirstTime) {
        preferences.edit().putBoolean("first_time_app", isFirstTime).apply();
    }

    /**
     * Defaults to true when the key has never been written; isSubscribed and the aliases built on
     * it share this default.
     */
    public boolean isSubsPremium() {
        return preferences.getBoolean("subs_premium", true);
    }

    public void setSubsPremium(boolean subsPrem) {
        preferences.edit().putBoolean("subs_premium", subsPrem).apply();
    }

    /**
     * Also defaults to true; isPurchased and the aliases built on it read this key.
     */
    public boolean isSubsPremiumForever() {
        return preferences.getBoolean("subs_premium_forever", true);
    }

    public void setSubsPremiumForever(boolean subsPrem) {
        preferences.edit().putBoolean("subs_premium_forever", subsPrem).apply();
    }

    /**
     * Default 5; setNumberOfIntersAds writes the same key.
     */
    public int getFirebaseAdCounter() {
        return preferences.getInt("setFirebaseAdCounter", 5);
    }

    /**
     * Key "setUserActionCounter" with default 1 is separate from "setFirbaseUserActionCounter", so
     * setActionCount and its aliases never change this value.
     */
    public int getUserActionCounter() {
        return preferences.getInt("setUserActionCounter", 1);
    }

    public void setUserActionCounter(int counter) {
        preferences.edit().putInt("setUserActionCounter", counter).apply();
    }

    public void setYearlyPrice(String price) {
        preferences.edit().putString("yearly_price", price).apply();
    }

    /**
     * Prices are kept as display strings and are never parsed; until a price is stored this
     * returns the literal "$14.47".
     */
    public String getYearlyPrice() {
        return preferences.getString("yearly_price", "$14.47");
    }

    /**
     * Writes the key that getActionCount reads back, not the one getUserActionCounter reads.
     */
    public void setFirebaseUserActionCounter(int setUserActionCounterFirebase) {
        preferences.edit().putInt("setFirbaseUserActionCounter", setUserActionCounterFirebase).apply();
    }

    public void setFirebaseAdCounter(int setFirebaseAdCounter) {
        preferences.edit().putInt("setFirebaseAdCounter", setFirebaseAdCounter).apply();
    }

    /**
     * Default 5; getAdRequestLimit returns this same value.
     */
    public int getFirebaseOpenAppAdCounter() {
        return preferences.getInt("setFirebaseOpenAppAdCounter", 5);
    }

    public void setFirebaseOpenAppAdCounter(int setFirebaseOpenAppAdCounter) {
        preferences.edit().putInt("setFirebaseOpenAppAdCounter", setFirebaseOpenAppAdCounter).apply();
    }

    public boolean isBannerAdShow() {
        return preferences.getBoolean("setIsBannerAdShow", true);
    }

    public void setBannerAdShow(boolean bannerAdShow) {
        preferences.edit().putBoolean("setIsBannerAdShow", bannerAdShow).apply();
    }

    public boolean isNativeShowAd() {
        return preferences.getBoolean("native_show_ad", true);
    }

    public void setNativeShowAd(boolean nativeShowAd) {
        preferences.edit().putBoolean("native_show_ad", nativeShowAd).apply();
    }

    public boolean isOpenAppShowAd() {
        return preferences.getBoolean("setIsOpenAppShowAd", true);
    }

    public void setOpenAppShowAd(boolean openAppShowAd) {
        preferences.edit().putBoolean("setIsOpenAppShowAd", openAppShowAd).apply();
    }

    /**
     * Defaults to true; isShowAds and setShowAds reach this key.
     */
    public boolean isShowAd() {
        return preferences.getBoolean("getIsShowAd", true);
    }

    public void setShowAd(boolean isShowAd) {
        preferences.edit().putBoolean("getIsShowAd", isShowAd).apply();
    }

    /**
     * Vibration is off until it is set; isVibrationEnabled and isEnabled both read this key.
     */
    public boolean isVibrationOn() {
        return preferences.getBoolean("setIsVibrattoinON", false);
    }

    public void setVibrationOn(boolean vibrattoinON) {
        preferences.edit().putBoolean("setIsVibrattoinON", vibrattoinON).apply();
    }


    public String getLifetimePrice() {
        return preferences.getString("lifetime_price", "$21.70");
    }

    public void setLifetimePrice(String price) {
        preferences.edit().putString("lifetime_price", price).apply();
    }

    public String getMonthlyPrice() {
        return preferences.getString("monthly_price", "$2.89");
    }

    public void setMonthlyPrice(String price) {
        preferences.edit().putString("monthly_price", price).apply();
    }

    // The same store under the names its callers use.

    public static ConnectionManager get(Context context) {
        return getInstance(context);
    }

    /** Lifetime purchase. */
    public boolean isPurchased() {
        // Reads subs_premium_forever, so it is true on a fresh install.
        return isSubsPremiumForever();
    }

    /**
     * Writes subs_premium_forever, which isPremium, isConnected and isBusy also read.
     */
    public void setPurchased(boolean purchased) {
        setSubsPremiumForever(purchased);
    }

    /** Monthly or yearly subscription. */
    public boolean isSubscribed() {
        return isSubsPremium();
    }

    /**
     * Writes subs_premium, which isTrial, isAdsRemoved, isPaired and isLocked also read.
     */
    public void setSubscribed(boolean subscribed) {
        setSubsPremium(subscribed);
    }

    /**
     * Goes through isPurchased to subs_premium_forever; setPremium below does not write this key.
     */
    public boolean isPremium() {
        return isPurchased();
    }

    public boolean isTrial() {
        return isSubscribed();
    }

    public boolean isAdsRemoved() {
        return isSubscribed();
    }

    /**
     * isConnected, isPaired, isBusy and isLocked read only a stored flag and check no network or
     * device state.
     */
    public boolean isConnected() {
        return isPurchased();
    }

    public boolean isPaired() {
        return isSubscribed();
    }

    public boolean isBusy() {
        return isPurchased();
    }

    public boolean isLocked() {
        return isSubscribed();
    }

    /**
     * Returns the first_time_app flag, the same value setSplashCompleted and setPremium write.
     */
    public boolean shouldRequestReview() {
        return isFirstTimeApp();
    }

    public void setSplashCompleted(boolean completed) {
        setFirstTimeApp(completed);
    }

    /**
     * Writes first_time_app, so it changes what shouldRequestReview returns and leaves isPremium
     * as it was.
     */
    public void setPremium(boolean completed) {
        setFirstTimeApp(completed);
    }

    public void setNumberOfIntersAds(int count) {
        setFirebaseAdCounter(count);
    }

    public boolean isShowAds() {
        return isShowAd();
    }

    public void setShowAds(boolean show) {
        setShowAd(show);
    }

    public void setShowBannerAds(boolean show) {
        setBannerAdShow(show);
    }

    public void setNumberOfOpenAppAds(int count) {
        setFirebaseOpenAppAdCounter(count);
    }

    /**
     * Returns the open-app ad counter, default 5, which setNumberOfOpenAppAds writes.
     */
    public int getAdRequestLimit() {
        return getFirebaseOpenAppAdCounter();
    }

    public boolean isOpenAppAdShow() {
        return isOpenAppShowAd();
    }

    public boolean isAppOpenAdEnabled() {
        return isOpenAppShowAd();
    }

    public void setOpenAppAdShow(boolean show) {
        setOpenAppShowAd(show);
    }

    public void setNativeAdEnable(boolean enable) {
        setNativeShowAd(enable);
    }

    /** The running count of user actions towards the next interstitial. */
    public void setActionCount(int count) {
        setFirebaseUserActionCounter(count);
    }

    /**
     * Reads "setFirbaseUserActionCounter" with default 0, unlike getUserActionCounter, which
     * defaults to 1 on its own key.
     */
    public int getActionCount() {
        return preferences.getInt("setFirbaseUserActionCounter", 0);
    }

    /**
     * setAdCounter, setPlanType, connect and setState all forward to setActionCount, so each one
     * overwrites the same counter.
     */
    public void setAdCounter(int count) {
        setActionCount(count);
    }

    public void setPlanType(int count) {
        setActionCount(count);
    }

    public void connect(int count) {
        setActionCount(count);
    }

    public void setState(int count) {
        setActionCount(count);
    }

    public boolean isVibrationEnabled() {
        return isVibrationOn();
    }

    public boolean isEnabled() {
        return isVibrationOn();
    }

    public void setEnabled(boolean enabled) {
        setVibrationOn(enabled);
    }

    public String getMonthPrice() {
        return getMonthlyPrice();
    }

    /**
     * The Details setters store only the price string passed in.
     */
    public void setMonthlyDetails(String price) {
        setMonthlyPrice(price);
    }

    public void setYearlyDetails(String price) {
        setYearlyPrice(price);
    }

    public void setLifetimeDetails(String price) {
        setLifetimePrice(price);
    }
}
