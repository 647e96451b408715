// Stand-in for the old WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp), with
// the error codes WXEntryActivity switches on.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        /**
         * The SDK also defines ERR_COMM, ERR_SENT_FAILED and ERR_UNSUPPORT.
         */
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;
}
