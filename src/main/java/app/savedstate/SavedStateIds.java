package app.savedstate;

/**
 * Holds the view-tag key under which a saved-state owner is attached to a view.
 */
public abstract class SavedStateIds {
    public static int savedStateTagId = R.id.saved_state_tag;
}
