// Stand-in for AndroidX AppCompat's AppCompatActivity (the real library is not served here).
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {
}
