// Stand-in for androidx.appcompat (served only as an .aar): the activity base class, over the framework's.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity
{
}
