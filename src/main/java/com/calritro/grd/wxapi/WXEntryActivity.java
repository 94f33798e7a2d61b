/*
 * Receives WeChat SDK callbacks by passing each incoming intent to an IWXAPI built from the app
 * id. A request carrying an app extension object becomes a JSON result. That result goes to any
 * waiting mini-program listener and to the launcher activity. Each response is rebroadcast inside
 * this package with its code, type and message. The activity then closes.
 */
package com.calritro.grd.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate having run
     * first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = Util.getAppId(getApplicationContext());
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest intent
        // instead of the one that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        if (req != null) {
            try {
                // Any other request type fails this cast, as does a message whose mediaObject is
                // not a WXAppExtendObject; the catch then simply finishes the activity.
                ShowMessageFromWX.Req wxReq = (ShowMessageFromWX.Req) req;
                if (wxReq != null) {
                    JSONObject result = new JSONObject();
                    result.put("app_params", ((WXAppExtendObject) wxReq.message.mediaObject).extInfo);
                    // When no listener is waiting, the result still reaches the entrance activity
                    // below.
                    if (UzWx.miniToApp != null) {
                        UzWx.miniToApp.success(result, false);
                    }

                    startMyActivity(result);
                    finish();
                }
            } catch (Exception e) {
                finish();
            }
        }
    }

    private void startMyActivity(JSONObject result) {
        // With SINGLE_TOP, an entrance activity already at the top of its task receives this
        // intent through onNewIntent, not as a new instance; wx_arguments carries text such as
        // {"app_params":"..."}.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        //EntranceActivity目标应用
        ComponentName cn = new ComponentName(this, EntranceActivity.class);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("wx_arguments", result.toString());
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent();
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("type", resp.getType());
        intent.putExtra("msg", resp.errStr);
        // Only an auth response adds a code extra, and only a mini-program launch adds extMsg;
        // other types carry just errCode, type and msg.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
        }
        // The action is the package name plus ".weixinshare", and setPackage limits delivery to
        // receivers inside this app.
        intent.setAction(this.getPackageName() + ".weixinshare");
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
        // The broadcast has already gone out for every outcome; this switch only logs.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //发送成功
                Log.v(TAG, "发送成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //发送取消
                Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //发送被拒绝
                Log.v(TAG, "发送被拒绝");
                break;
            default:
                //发送返回
                Log.v(TAG, "发送返回");
                break;
}
        // The activity closes after every response, whatever its error code.
        finish();
    }
}
