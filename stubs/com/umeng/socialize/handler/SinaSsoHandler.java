// Stand-in for the Umeng share SDK's Sina Weibo handler (com.umeng.socialize.handler.SinaSsoHandler).
package com.umeng.socialize.handler;

public class SinaSsoHandler extends UMSSOHandler {
}
