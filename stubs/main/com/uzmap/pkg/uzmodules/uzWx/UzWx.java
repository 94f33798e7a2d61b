// Stand-in for the app engine's WeChat module; the engine itself can't be had. Only what
// WXEntryActivity calls: the callback of a script that waits for a mini program to open the app.
package com.uzmap.pkg.uzmodules.uzWx;

import org.json.JSONObject;

public class UzWx {

    public interface Callback {
        void success(JSONObject ret, boolean remove);
    }

    public static Callback miniToApp;
}
