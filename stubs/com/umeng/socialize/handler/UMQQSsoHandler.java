// Stand-in for the Umeng share SDK's QQ handler (com.umeng.socialize.handler.UMQQSsoHandler).
package com.umeng.socialize.handler;

public class UMQQSsoHandler extends UMSSOHandler {
}
