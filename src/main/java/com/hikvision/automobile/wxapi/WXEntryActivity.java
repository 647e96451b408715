/*
 * Activity that receives WeChat SDK callbacks: onCreate passes its launching intent to WxManager,
 * which dispatches it to onReq or onResp. A successful login response has its code exchanged for
 * an access token, and the result comes back through onToken, which stores it in MyApplication, or
 * through onError. Every other response finishes the activity and shows a toast naming the
 * outcome.
 */
package com.hikvision.automobile.wxapi;

import android.os.Bundle;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.http.callback.WxTokenCallback;
import com.hikvision.automobile.http.bean.WxAccessToken;
import com.hikvision.automobile.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements WxTokenCallback,IWXAPIEventHandler {

    @Override
    public void onError(int type) {
        ToastUtils.showToast(R.string.net_error_text);
        finish();
    }

    @Override
    public void onToken(WxAccessToken wxAccessToken) {
        MyApplication.getInstance().setWxAccessToken(wxAccessToken);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WxManager.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Holds a string resource id; a successful login response returns before it is used.
        int result = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                if (resp instanceof SendAuth.Resp){
                    SendAuth.Resp oAuth = (SendAuth.Resp) resp;
                    WxManager.getInstance().requestAccessToken(oAuth.code, this);
                    // Returns without finishing, so the activity stays open until onToken or
                    // onError ends it once the token request completes.
                    return;
                }

                // Successful non-login responses, such as a share, fall through here to show
                // errcode_success.
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        // The toast is shown after finish(), so it appears once the activity has closed.
        finish();
        ToastUtils.showToast(result);
    }


}
