// Stand-in for the Sina Weibo SDK's single-sign-on handler. The app only declares a field of this
// type and never creates one (it signs in through WeiboAuth), so the stand-in has no members.
package com.sina.weibo.sdk.auth.sso;

public class SsoHandler {
}
