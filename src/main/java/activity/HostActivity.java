package activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The one activity base: the screens and the device-control fragments' host.
 */
public class HostActivity extends AppCompatActivity {
}
