/*
 * Robolectric tests for WXEntryActivity. open builds the launch intent with the WeChat SDK's own
 * sender, takes it from the shadow application, adds a token extra and starts the activity through
 * resume. broadcastOf serializes a response into the bundle and checks three things: the activity
 * finishes, it sends one broadcast named after the package plus ".weixinshare", and the broadcast
 * carries the response type. The tests cover an auth reply, a cancelled mini program reply, and a
 * mini program opening the app through UzWx.miniToApp and EntranceActivity.
 */
package com.calritro.grd.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Robolectric gives each test a fresh application, so the started activities and broadcasts
     * seen below come from that test alone.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Opens WXEntryActivity with an intent built as WeChat builds it.
    private WXEntryActivity open(Bundle bundle) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin";
        args.bundle = bundle;
        // Under Robolectric this only records the started intent, and the next line takes it back.
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup runs create, start and resume, so the activity has handled the intent before it is
        // returned.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private Intent broadcastOf(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        assertTrue(open(bundle).isFinishing());
        // The first broadcast is the activity's reply; the fresh application per test leaves no
        // earlier one.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(app.getPackageName() + ".weixinshare", sent.getAction());
        // The default 0 is not a response type, so a missing type extra fails.
        assertEquals(resp.getType(), sent.getIntExtra("type", 0));
        return sent;
    }

    @Test
    public void authReplyIsBroadcastWithItsCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.errStr = "ok";
        resp.code = "auth-code";
        Intent sent = broadcastOf(resp);
        // The fallback differs from the expected code, so a missing errCode extra cannot pass.
        assertEquals(BaseResp.ErrCode.ERR_OK, sent.getIntExtra("errCode", 1));
        assertEquals("ok", sent.getStringExtra("msg"));
        assertEquals("auth-code", sent.getStringExtra("code"));
    }

    @Test
    public void cancelledMiniProgramReplyIsBroadcastWithItsExtMsg() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.extMsg = "from-mini-program";
        Intent sent = broadcastOf(resp);
        // Checked against the SDK constant as well, not only against resp.getType() as in
        // broadcastOf.
        assertEquals(ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM, sent.getIntExtra("type", 0));
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, sent.getIntExtra("errCode", 0));
        assertEquals("from-mini-program", sent.getStringExtra("extMsg"));
    }

    @Test
    public void miniProgramOpensTheAppWithItsParams() throws Exception {
        List<Object> calls = new ArrayList<>();
        // Replaces the static callback and records its two arguments in call order.
        UzWx.miniToApp = (ret, remove) -> {
            calls.add(ret.toString());
            calls.add(remove);
        };
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        // The cast picks the constructor that takes a String, which an untyped null would leave
        // ambiguous.
        req.message = new WXMediaMessage(new WXAppExtendObject("page=1", (String) null));
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        WXEntryActivity activity = open(bundle);

        // The app params arrive wrapped as {"app_params":"page=1"}, the same text given to the
        // callback and to the started activity.
        String expected = new JSONObject().put("app_params", "page=1").toString();
        // remove false asks the script side to keep the callback for later openings.
        assertEquals(Arrays.asList(expected, false), calls);
        // Read from the activity's shadow, so it is the activity that WXEntryActivity itself
        // started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(expected, started.getStringExtra("wx_arguments"));
        assertTrue(activity.isFinishing());
    }
}
