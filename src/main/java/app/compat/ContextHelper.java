package app.compat;

import androidx.core.content.ContextCompat;

/**
 * AndroidX's context helpers under the name the receiver helper extends.
 */
public abstract class ContextHelper extends ContextCompat {
}
