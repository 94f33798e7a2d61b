// Stand-in for the entrance activity of the app engine that this app ships in; the engine itself
// can't be had. WXEntryActivity starts it when a WeChat mini program opens the app.
package com.uzmap.pkg;

import android.app.Activity;

public class EntranceActivity extends Activity {
}
