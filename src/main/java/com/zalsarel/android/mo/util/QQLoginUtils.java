/*
 * Signs the user in through the Tencent QQ SDK and reports the outcome to an IQQLoginListener.
 * qqLogin starts the SDK login with a fixed list of requested scopes; on completion the returned
 * JSON is saved by QQAccessTokenKeeper, then isQQReady loads the saved token back into the Tencent
 * instance and checks the session. The listener gets the access token and open ID with
 * QQ_LOGIN_OK, or empty strings with QQ_LOGIN_FAIL after an error, a cancel, a JSON parse failure
 * or a session that is not valid.
 */
package com.zalsarel.android.mo.util;

import android.app.Activity;
import android.content.Context;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.profile.QQAccessTokenKeeper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginUtils {
    public static void qqLogin(final Activity activity,final IQQLoginListener mIQQLoginListener) {
        final Tencent mTencent = MoApplication.getApplication()
                .getTencent();
        // When the application holds no Tencent instance the method returns at once and the
        // listener is never called.
        if (mTencent == null)
            return;
        IUiListener mIUiListener = new IUiListener() {
            @Override
            public void onError(UiError arg0) {
                mIQQLoginListener.loginResult("", "",
                        IQQLoginListener.QQ_LOGIN_FAIL);
                ToastUtil.showToast(activity, R.string.auth_faild);
            }
            @Override
            public void onCancel() {
                mIQQLoginListener.loginResult("", "",
                        IQQLoginListener.QQ_LOGIN_FAIL);
                ToastUtil.showToast(activity, R.string.auth_exit);
            }
            @Override
            public void onComplete(Object arg0) {
                try {
                    JSONObject data = new JSONObject(arg0.toString());
                    QQAccessTokenKeeper.getInstance(activity)
                            .keepAccessToken(data);
                    // The check runs after the token is saved, so readiness is judged from what
                    // the keeper stored rather than from the raw response.
                    if (isQQReady(activity, mTencent)) {
                        if (mIQQLoginListener != null) {
                            // In the keeper's array index 0 is the open ID and index 1 the access
                            // token; isQQReady also passes index 2 with the token to
                            // setAccessToken.
                            String[] params = QQAccessTokenKeeper
                                    .getInstance(activity).readAccessToken();
                            String access_token = params[1];
                            String openid = params[0];
                            mIQQLoginListener.loginResult(access_token, openid,
                                    IQQLoginListener.QQ_LOGIN_OK);
                        }
                    } else {
                        mIQQLoginListener.loginResult("", "",
                                IQQLoginListener.QQ_LOGIN_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mIQQLoginListener.loginResult("", "",
                            IQQLoginListener.QQ_LOGIN_FAIL);
                    ToastUtil.showToast(activity, R.string.auth_faild);
                }
            }
        };
        mTencent.login(
                activity,
                "report_weight,get_user_info,get_simple_userinfo,get_user_profile,"
                        + "get_app_friends,upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,"
                        + "get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
                mIUiListener);
    }
    public static boolean isQQReady(Context context, Tencent mTencent) {
        String[] params = QQAccessTokenKeeper.getInstance(context)
                .readAccessToken();
        // The saved values are applied only when the array passes TextUtil.isValidate; otherwise
        // the check below relies on whatever session the Tencent instance already holds.
        if (TextUtil.isValidate(params)) {
            mTencent.setOpenId(params[0]);
            mTencent.setAccessToken(params[1], params[2]);
        }
        // Ready means the SDK reports a valid session and has an open ID; either missing gives
        // false.
        if (!mTencent.isSessionValid() || mTencent.getOpenId() == null) {
            return false;
        }
        return true;
    }

    /**
     * Receives the login outcome; result is QQ_LOGIN_OK with the token and open ID, or
     * QQ_LOGIN_FAIL with both strings empty.
     */
    public interface IQQLoginListener {

        public void loginResult(String access_token, String openid, int result);

        public final static int QQ_LOGIN_OK = 1;
        public final static int QQ_LOGIN_FAIL = 2;
    }

}
