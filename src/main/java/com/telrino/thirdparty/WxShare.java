/*
 * Opens a share panel limited to one WeChat target, either a friend chat or the moments feed,
 * through the Umeng social SDK. Every method reconfigures the single static UMSocialService: it
 * sets image and text, registers the WeChat handler with link and title, removes all other
 * platforms and opens the panel. The static activity, title and url fields hold the most recent
 * caller, so calls from two screens overwrite each other. The dialog methods ask first and finish
 * the activity on cancel. The moments shares also finish it when posting completes.
 */
package com.telrino.thirdparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.calverex.htcc.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.UMWXHandler;

public class WxShare {
    /**
     * Last activity passed to any public method. The completion listeners and showDialog's confirm
     * handler use it, so it must still be the screen that should close.
     */
    private static Activity mActivity;
    public static final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    private static String mTitle;
    private static String mUrl;

    public static void shareWx(Activity activity, String title, String url) {
        mActivity = activity;
        // The panel image is always the bundled app icon; only the title and link come from the
        // caller.
        UMImage mUMImgBitmap = new UMImage(activity, R.drawable.icon_app);
        WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
        weixinContent.setShareContent("更多精彩，尽在话题吹吹~！");
        mController.setShareMedia(weixinContent);
        mController.setShareContent("更多精彩，尽在话题吹吹~！。");

        // The same app id is used for both WeChat handlers, and url is the content link attached
        // to the share.
        String appID = "YOUR_WX_APP_ID";// 微信平台应用ID
        UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(
                activity, appID, url);// 需要的3个参数：Activity，微信应用的AppId,内容的链接

        // 设置微信图文分享
        wxHandler.setWXTitle(title);

        // Removing every other platform, including the moments feed, leaves WeChat friends as the
        // only entry, and the order call lists it alone. This method registers no completion
        // listener of its own.
        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
                SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN_CIRCLE);
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN);
        // 打开分享面板
        mController.openShare(mActivity, false);
    }

    public static void shareCircle(Activity activity, String title, String url) {
        mActivity = activity;
        UMImage mUMImgBitmap = new UMImage(activity, R.drawable.icon_app);

        CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
        circleMedia.setShareContent("更多精彩，尽在话题吹吹~！");
        mController.setShareMedia(circleMedia);
        mController.setShareContent("更多精彩，尽在话题吹吹~！");

        String appId = "YOUR_WX_APP_ID";// 微信平台应用ID
        // 支持微信朋友圈
        UMWXHandler circleHandler = mController.getConfig()
                .supportWXCirclePlatform(activity, appId, url);// 需要的3个参数：Activity，微信应用的AppId,内容的链接
        // 设置微信朋友圈分享内容
        circleHandler.setCircleTitle(title);

        // Every completion closes mActivity. Code 200 shows the success toast, and any other code
        // shows the failure toast, before finish.
        mController.registerListener(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
                }
                mActivity.finish();
            }
        });

        // Mirror of the filter in shareWx: WeChat friends are removed here and the moments feed is
        // kept.
        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
                SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE);
        // 打开分享面板
        mController.openShare(mActivity, false);
    }

    /**
     * 以自定义内容和网络图片分享到微信朋友圈
     */
    public static void shareCircle(Activity activity, String title, String content, String url, String imgUrl) {
        mActivity = activity;
        // Unlike the three-argument version, the image is loaded from imgUrl and the caller's
        // content replaces the fixed text.
        UMImage mUMImgBitmap = new UMImage(activity, imgUrl);

        CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
        circleMedia.setShareContent(content);
        mController.setShareMedia(circleMedia);
        mController.setShareContent(content);

        String appId = "YOUR_WX_APP_ID";// 微信平台应用ID
        // 支持微信朋友圈
        UMWXHandler circleHandler = mController.getConfig()
                .supportWXCirclePlatform(activity, appId, url);// 需要的3个参数：Activity，微信应用的AppId,内容的链接
        // 设置微信朋友圈分享内容
        circleHandler.setCircleTitle(title);

        // Same completion handling as the three-argument shareCircle: a toast for code 200 or
        // failure, then finish.
        mController.registerListener(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
                }
                mActivity.finish();
            }
        });

        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
                SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE);
        // 打开分享面板
        mController.openShare(mActivity, false);
    }

    public static void showDialog(final Activity activity, String title, String url) {

        mActivity = activity;

        AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);

        // Title and link go into static fields that the confirm handler reads only when tapped. A
        // later showDialog call before the tap therefore replaces what gets shared.
        mTitle = title;

        mUrl = url;
        adb.setTitle("提示");
        adb.setMessage("是否分享到朋友圈？");
        adb.setIcon(R.drawable.umeng_socialize_wxcircle);
        adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                shareCircle(mActivity, mTitle, mUrl);
            }
        });
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining finishes the calling activity; confirming ends in the same finish once
                // the moments share completes.
                activity.finish();
            }
        });

        adb.create();
        adb.show();
    }

    /**
     * 询问后以自定义内容和网络图片分享到微信朋友圈
     */
    public static void showDialogForPartyAndSign(final Activity activity, String title, String url, String content, String imgUrl) {

        mActivity = activity;

        AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);

        mTitle = title;

        mUrl = url;
        adb.setTitle("提示");
        adb.setMessage("是否分享到朋友圈？");
        adb.setIcon(R.drawable.umeng_socialize_wxcircle);
        adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This handler uses the captured parameters, not the static fields, so a later
                // call cannot change what this dialog shares. mTitle and mUrl are still
                // overwritten above.
                shareCircle(activity, title, content, url,imgUrl);
            }
        });
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });

        adb.create();
        adb.show();
    }
}
