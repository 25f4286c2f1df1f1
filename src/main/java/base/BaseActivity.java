package base;

/**
 * The activity base under the name the device list adapter takes.
 */
public class BaseActivity extends activity.HostActivity {
}
