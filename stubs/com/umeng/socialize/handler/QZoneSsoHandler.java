// Stand-in for the Umeng share SDK's Qzone handler (com.umeng.socialize.handler.QZoneSsoHandler).
package com.umeng.socialize.handler;

public class QZoneSsoHandler extends UMSSOHandler {
}
