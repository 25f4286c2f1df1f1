/*
 * Copies drawable resource ids from the generated R class into int constants, so other packages
 * refer to them under these names.
 */
package res;

import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * Drawable ids, from the app's R.
 */
public final class DrawableIds {
    public static final int ic_app_default = R.drawable.ic_app_default;
    public static final int ic_apple_tv = R.drawable.ic_apple_tv;
    public static final int ic_ifood = R.drawable.ic_ifood;
    public static final int ic_iwebtv = R.drawable.ic_iwebtv;
    public static final int ic_screen_mirror = R.drawable.ic_screen_mirror;
    public static final int ic_ted = R.drawable.ic_ted;
    public static final int ic_web_video_caster = R.drawable.ic_web_video_caster;
    public static final int ic_xcast = R.drawable.ic_xcast;
    public static final int ic_youtube = R.drawable.ic_youtube;
    public static final int selected_background = R.drawable.selected_background;
    public static final int unselected_background = R.drawable.unselected_background;
    /**
     * This field and the next use camel case while their resources use underscores, so search the
     * resources by the name on the right, not the constant's.
     */
    public static final int enabledBackground = R.drawable.enabled_background;
    public static final int disabledBackground = R.drawable.disabled_background;
}
