package ads.load;

/** Callback for ad loading. */
public abstract class AdLoadParams extends L2.d_2 {}
