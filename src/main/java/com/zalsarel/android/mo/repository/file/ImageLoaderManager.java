package com.zalsarel.android.mo.repository.file;

import android.widget.ImageView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.util.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Image loading manager using universalimageloader.
 * 
 */

public class ImageLoaderManager {

    /***
     * Display image with given uri and target imageView, which will zoom the
     * image by the specific dimension parameter.
     * 
     * @param url
     * @param imageView
     * @param dimension
     */
    public static void displayImage(String url, ImageView imageView, int dimension) {
        if (TextUtil.isValidate(url)) {
            // This rewrites the width segment of the URL. For example, ".../unsafe/720x/a.jpg"
            // with dimension 200 becomes ".../unsafe/200x/a.jpg". URLs without that exact segment
            // pass through unchanged. An invalid URL displays nothing, so the view keeps its
            // previous image.
            String converedUrl = url.replace("/unsafe/720x/", "/unsafe/" + dimension + "x/");
            displayImage(converedUrl, imageView);
        }
    }

    /**
     * Display image with default defaultImageResourceId and given dimension
     * parameter.
     * 
     * @param url
     * @param imageView
     * @param defaultImageResourceId
     * @param dimension
     */
    public static void displayImage(String url, ImageView imageView, int defaultImageResourceId,
            int dimension) {

        // Unlike the overload above, an invalid URL is still passed on, so the default image is
        // shown for an empty uri.
        String converedUrl = url;
        if (TextUtil.isValidate(url)) {
            converedUrl = url.replace("/unsafe/720x/", "/unsafe/" + dimension + "x/");
        }
        displayImageWithDefaultImage(converedUrl, imageView, defaultImageResourceId);
    }

    /***
     * Display image within round corner.
     * 
     * @param url
     * @param imageView
     */
    public static void displayRoundImage(String url, ImageView imageView) {
        // The round options set no loading or empty-uri image, so the view keeps its current
        // content until the load completes.
        ImageLoader.getInstance().displayImage(url, imageView,
                ImageOptionFactory.getRoundRectImageOptions());
    }

    public static void displayImage(String uri, ImageView imageView) {
        // This uses the global options, with the stub image shown while loading and for an empty
        // uri.
        displayImage(uri, imageView, null);
    }

    public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, imageView,
                ImageOptionFactory.getGlobalImgOptions(), listener);
    }

    public static void displayImageWithDefaultImage(String uri, ImageView imageView,
            int defaultImageResId) {
        ImageLoader.getInstance().displayImage(uri, imageView,
                ImageOptionFactory.getDefaultImageOptions(defaultImageResId), null);
    }

    public static void displayImageWithStub(ImageView iv, String uri, int defImgRes) {
        // The stub is set first. The options that follow show no loading image, so the stub stays
        // visible until the real image fades in. An invalid uri leaves the stub in place.
        iv.setImageResource(defImgRes);
        displayImageWithoutStub(uri, iv, true);
    }

    /***
     * @param uri
     * @param imageView
     * @param fadeEffect
     *            If true, the loaded image is rendered with a fade-in effect;
     *            false, it is rendered without it.
     */
    public static void displayImageWithoutStub(String uri, ImageView imageView, boolean fadeEffect) {
        if (TextUtil.isValidate(uri)) {
            DisplayImageOptions options = getCustimizedDisplayImageOption(fadeEffect);
            ImageLoader.getInstance().displayImage(uri, imageView, options);
        }
    }

    /***
     * @param fadeEffect
     * @return
     */
    private static DisplayImageOptions getCustimizedDisplayImageOption(boolean fadeEffect) {
        if (fadeEffect) {
            return ImageOptionFactory.getNoneStubFadeInOptions();
        } else {
            return ImageOptionFactory.getNoneStubOptions();
        }
    }

    /***
     * Displays default user avatar by gender.
     * 
     * @param mAvatarView
     * @param gender
     */
    public static void displayDefaultUserAvatarByGender(ImageView mAvatarView,
            DTOUserProfile.Gender gender) {
        if (null != mAvatarView) {
            // Any gender other than MALE, including null, gets the female avatar.
            if (gender == DTOUserProfile.Gender.MALE) {
                mAvatarView.setImageResource(R.drawable.icon_avatar_default_male);
            } else {
                mAvatarView.setImageResource(R.drawable.icon_avatar_default_female);
            }
        }
    }

    /***
     * Return default user avatar resource by gender.
     * 
     * @param gender
     * @return
     */
    public static int getDefaultUserAvatarByGender(DTOUserProfile.Gender gender) {
        return (gender == DTOUserProfile.Gender.MALE) ? R.drawable.icon_avatar_default_male
                : R.drawable.icon_avatar_default_female;
    }

    public static void displayDefaultBabyAvatar(ImageView mAvatarView) {
        if (null != mAvatarView) {
            mAvatarView.setImageResource(R.drawable.icon_avatar_default_baby);
        }
    }

    /***
     * Display user avatar by using logged user's profile.
     * 
     * @param mAvatarView
     */
    public static void displayDefaultUserAvatarByGender(ImageView mAvatarView) {
        // This requires a logged-in user profile; a null profile throws here.
        displayDefaultUserAvatarByGender(mAvatarView, MoApplication.getLoggedUserProfile()
                .getGender());
    }

}
