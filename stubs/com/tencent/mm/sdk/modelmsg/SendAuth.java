// Stand-in for the old WeChat SDK's sign-in messages (com.tencent.mm.sdk.modelmsg.SendAuth): the
// response WXEntryActivity reads the code from.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
