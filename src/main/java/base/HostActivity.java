package base;

/**
 * The activity base under the name the splash and main screens extend.
 */
public class HostActivity extends BaseActivity {
}
