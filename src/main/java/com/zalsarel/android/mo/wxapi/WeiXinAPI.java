package com.zalsarel.android.mo.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.util.ToastUtil;

/**
 * WeChat login and sharing through the IWXAPI that MoApplication registered. WeChat answers in
 * {@link WXEntryActivity}.
 */
public class WeiXinAPI {
    /** The app id MoApplication registers, and its secret for the OAuth code exchange. */
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String APP_SECRET = "YOUR_WX_APP_SECRET";

    /** Longest side of a share thumbnail, in pixels. */
    private static final int THUMB_SIZE = 150;

    private final Context mContext;
    private final IWXAPI mApi;

    public WeiXinAPI(Context context) {
        mContext = context.getApplicationContext();
        mApi = MoApplication.getApplication().getWeixinAPI();
    }

    public boolean isWXAppInstalledAndSupported() {
        return mApi.isWXAppInstalled() && mApi.isWXAppSupportAPI();
    }

    /**
     * Asks WeChat for an authorisation code with the user-info scope.
     */
    public void loginWithWeixin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.transaction = buildTransaction("auth");
        mApi.sendReq(req);
    }

    /**
     * Shares a web page link to a chat, or to the timeline (Moments) when toTimeline is true.
     */
    public void shareUrl(boolean toTimeline, String url, Bitmap thumb, String title) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        if (thumb != null) {
            message.setThumbImage(toThumb(thumb));
        }
        send(toTimeline, message, "webpage");
    }

    /**
     * Loads the image (a local path or a URL) first, then shares it; a load failure shows a toast.
     */
    public void shareImage(final boolean toTimeline, String imagePathOrUrl, final String title) {
        String uri = imagePathOrUrl.contains("://") ? imagePathOrUrl : "file://" + imagePathOrUrl;
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap image) {
                WXMediaMessage message = new WXMediaMessage(new WXImageObject(image));
                message.title = title;
                message.setThumbImage(toThumb(image));
                send(toTimeline, message, "img");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ToastUtil.showToast(mContext, R.string.share_error);
            }
        });
    }

    private void send(boolean toTimeline, WXMediaMessage message, String type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(type);
        req.message = message;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mApi.sendReq(req);
    }

    private static Bitmap toThumb(Bitmap image) {
        float scale = (float) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight());
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    private static String buildTransaction(String type) {
        return type + System.currentTimeMillis();
    }
}
