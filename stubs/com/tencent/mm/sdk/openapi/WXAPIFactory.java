// Stand-in for the old WeChat SDK's API factory (com.tencent.mm.sdk.openapi.WXAPIFactory). The API
// it makes talks to no WeChat app: sendReq keeps each request (sent, for tests) and handleIntent
// answers the handler that the last request succeeded.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    /** Every request sent through an API made here, in order. */
    public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // The SDK builds the response from the intent instead.
                BaseResp resp = new BaseResp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                synchronized (sent) {
                    resp.transaction = sent.isEmpty() ? null : sent.get(sent.size() - 1).transaction;
                }
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sent.add(req);
                return true;
            }
        };
    }
}
