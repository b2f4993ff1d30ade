/*
 * Shows a user fetched by id and lets the current user add them as a family member. The id comes
 * from the launch extras, and onInitilizeView fetches the member with retrieveUserBaseInformation
 * only when that id passes TextUtil.isValidate. A successful fetch fills in the name and avatar,
 * then reveals the action button and attaches its listener. That listener calls bindUser with the
 * same id. A successful bind, or error 1501, posts refresh notifications and moves to
 * ModuleFamilyMemberActivity.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.CircleImageView;

public class ScannedFamilyMemberInfoActivity extends BaseActivity {

    /**
     * This extras key holds the id used for both the fetch and the bind request.
     */
    public static final String PARAM_FAMILY_MEMBER_ID = "param_family_member_id";

    private TextView mBottomName;
    private CircleImageView mFamilyMemberAvatarView;

    private String mFamilyMemberId;

    public static final String PARAM_FAMILY_MEMBER_AVATAR = "param_family_member_avatar";

    @Override
    protected void onSetContentView() {
        this.setContentView(R.layout.act_detail_family_member);
    }

    @Override
    protected void onReceiveArguments(Bundle extras) {
        super.onReceiveArguments(extras);
        // extras is dereferenced directly, so the launching intent must carry extras.
        mFamilyMemberId = extras.getString(PARAM_FAMILY_MEMBER_ID);
    }

    @Override
    protected void onInitilizeView() {
        mBottomName = (TextView) findViewById(R.id.mBottomName);
        mFamilyMemberAvatarView = (CircleImageView) findViewById(R.id.mFamilyMemberAvatarView);
        // Without a valid id no request is made, and the action button keeps its layout state with
        // no listener.
        if (TextUtil.isValidate(mFamilyMemberId)) {
            requestFamilyMember();
        }
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title,
            int rightDrawable) {
        super.onConfigNavigationMenu(true, 0, R.string.common_menu_families, 0);
    }

    private void loadFamilyMemberAvatar(DTOUserProfile.Gender mGender, String avatarUrl) {
        // A usable URL is loaded into the round view; otherwise a default avatar chosen by gender
        // is shown.
        if (TextUtil.isValidate(avatarUrl)) {
            ImageLoaderManager.displayImage(avatarUrl, mFamilyMemberAvatarView);
        } else {
            ImageLoaderManager.displayDefaultUserAvatarByGender(mFamilyMemberAvatarView, mGender);
        }
    }

    private void requestFamilyMember() {

        alertLoadingProgress();

        RestApi.get()
                .retrieveUserBaseInformation(mFamilyMemberId, new RequestCallback<DTOFamilyMember>() {
                    @Override
                    public void onSuccess(Object tag, DTOFamilyMember data) {
                        dismissLoadingDialog();
                        // The add listener is attached only from here, so a bind cannot start
                        // before the fetch succeeds.
                        dispalyFamilyMemberDetail(data);
                        enableActionButton();
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(getApplicationContext(), message);
                    }
                });
    }

    private void dispalyFamilyMemberDetail(DTOFamilyMember member) {
        // A non-null name triggers the text update, but the text shown comes from
        // getDisplayedName(); with a null name the field keeps its layout text.
        if (member.getName() != null)
            displayWithFamilyField(member.getDisplayedName());
        loadFamilyMemberAvatar(member.getGender(), member.getProfilePicture());
    }

    private void displayWithFamilyField(String value) {
        mBottomName.setText(value);
    }

    private void enableActionButton() {
        findViewById(R.id.mActionButton).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.mActionButton)).setText(R.string.family_field_add);
        findViewById(R.id.mActionButton).setOnClickListener(onAddToFamilyActionListener);
    }

    private View.OnClickListener onAddToFamilyActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFamilyMember();
        }
    };

    private void addFamilyMember() {
        alertLoadingProgress();

        RestApi.get().bindUser(mFamilyMemberId, new RequestCallback<DTOFamilyMember>() {
            @Override
            public void onSuccess(Object tag, DTOFamilyMember data) {
                // tag and data are not used here, which lets the 1501 path call onSuccess with
                // nulls.
                dismissLoadingDialog();
                // The home cards and the family member list are both flagged for refresh before
                // moving to the family member screen and closing this one.
                DataSetNotification
                        .addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_CARDS_HOME);
                DataSetNotification
                        .addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_FAMILY_MEMBER);
                ToastUtil.showToast(getApplicationContext(), R.string.add_ok);
                launchScreen(ModuleFamilyMemberActivity.class);
                finish();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                // already bound: treat as success
                if (errorCode == 1501)
                    onSuccess(null, null);
                else {
                    // Any other error code keeps this screen open with the server message, and the
                    // add button stays active for another try.
                    dismissLoadingDialog();
                    ToastUtil.showToast(getApplicationContext(), message);
                }
            }
        });
    }

}
