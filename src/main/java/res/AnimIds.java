package res;

import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * Animation ids, from the app's R.
 */
public final class AnimIds {
    /**
     * Resource id of the rotate animation.
     */
    public static final int rotate = R.anim.rotate;
}
