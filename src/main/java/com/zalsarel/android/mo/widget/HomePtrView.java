/*
 * Builds a header row with one avatar and name per family member and highlights the selected one.
 * fillHeaderWithFamilyMembers rebuilds the row. A tap on an item first asks the
 * OnUserChangeListener for approval through onAskChangeUserApprove; only when onApproved is called
 * does the highlight move and onUserChanged report the member. mFocusedView and focusedNameText
 * hold the highlighted item so the next change can reset it, and lastSelection sets the animation
 * direction. A separate empty view shows a Bluetooth-off or no-device message, chosen by
 * setBleNotOpenError and setNoneDeviceError.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Utils;

import java.util.List;

public class HomePtrView extends FrameLayout {

	private LinearLayout mRowContainer;
	/**
	 * Index of the highlighted member; a click compares its own index against this value to choose
	 * the animation direction.
	 */
	private int lastSelection = 0;
	private OnUserChangeListener onUserChangeListener;
	private String mNoneDeviceError;
	private String mBleNotOpenError;
	private CircleImageView mFocusedView = null;
	private TextView focusedNameText = null;

	public HomePtrView(Context context) {
		super(context);
		init(context);
	}

	public HomePtrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomePtrView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_home_ptr_header,
				this);
		mRowContainer = (LinearLayout) findViewById(R.id.mFamilyMemberContainer);
	}

	public void fillHeaderWithFamilyMembers(
			final List<DTOFamilyMember> familyMembers, int selection) {
		// selection must be a valid index, because getChildAt(lastSelection) is dereferenced after
		// the loop; an empty list or an out-of-range index gives null there and throws.
		this.lastSelection = selection;
		mRowContainer.removeAllViews();

		for (final DTOFamilyMember fm : familyMembers) {
			View itemView = LayoutInflater.from(getContext()).inflate(
					R.layout.component_circle_avatar_imageview, null);
			final CircleImageView avatarImage = (CircleImageView) itemView
					.findViewById(R.id.mAvatarImg);
			final TextView nameText = (TextView) itemView
					.findViewById(R.id.nameText);
			String displayedName = fm.getDisplayedName();
			// A missing or empty display name falls back to the nickname hint string.
			if (!TextUtil.isValidate(displayedName)) {
				displayedName = getContext().getResources().getString(
						R.string.hint_input_nick);
			}
			final String tempName = displayedName;
			nameText.setText(displayedName);
			final Entity targetEntity = fm.getEntity();
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 询问用户是否可以切换用户
					final Object clickTag = itemView.getTag();
					itemView.setTag(null);
					// onUserChangeListener is called here without a null check, so it must be set
					// before any item is tapped.
					onUserChangeListener.onAskChangeUserApprove(new OnUserApproveListener() {
						@Override
						public void onApproved() {
							itemView.setTag(clickTag);
							handleClickEvent(familyMembers, fm, itemView,
									avatarImage, nameText, tempName, targetEntity);
						}
					});
				}

				private void handleClickEvent(
						final List<DTOFamilyMember> familyMembers,
						final DTOFamilyMember fm, View itemView,
						final CircleImageView avatarImage,
						final TextView nameText, String tempName,
						final Entity targetEntity) {
					// Resets the previous highlight to a white border, white name background and
					// black text before applying blue and white to the new item.
					if (mFocusedView != null) {
						mFocusedView.setBorderColor(Color.WHITE);
					}
					if (focusedNameText != null) {
						focusedNameText.setBackgroundColor(ResourceReader.transColor(R.color.white));
						focusedNameText.setTextColor(ResourceReader.transColor(R.color.black));
					}
					mFocusedView = avatarImage;
					focusedNameText = nameText;
					focusedNameText.setBackgroundResource(R.drawable.home_username_bg);
					focusedNameText.setTextColor(ResourceReader.transColor(R.color.white));
					avatarImage.setBorderColor(ResourceReader
							.transColor(R.color.common_textstyle_blue));

					boolean animRightEnter = false;
					// indexOf gives the first member equal to fm. Moving from index 0 to 2 sets
					// animRightEnter to true, and moving from 2 to 1 leaves it false.
					int index = familyMembers.indexOf(fm);
					if (lastSelection < index) {
						animRightEnter = true;
					}
					lastSelection = index;
					Boolean tag = (Boolean) itemView.getTag();
					// A normal tap carries no tag, so isUpdate is false; it is true only after
					// performClicked.
					tag = tag == null ? false : tag;
					callbackNewUserSelected(targetEntity, tempName,
							fm.isPregnantState(), fm.getEdc(), fm.isBaby(),
							animRightEnter, tag.booleanValue());
					itemView.setTag(null);
				}
			});
			int defaultImageResourceId;
			// Guest entity gets the visitor icon, baby role the baby icon, others a gender-based
			// default, used until or unless the profile picture loads.
			if (fm.getEntity().getId().equals("guestEntityId")) {
				defaultImageResourceId = R.drawable.avatar_vistor_default_icon;
			} else if (fm.isRoleBaby()) {
				defaultImageResourceId = R.drawable.icon_avatar_default_baby;
			} else {
				defaultImageResourceId = ImageLoaderManager
						.getDefaultUserAvatarByGender(fm.getGender());
			}
			ImageLoaderManager.displayImage(fm.getProfilePicture(),
					avatarImage, defaultImageResourceId, 150);
			mRowContainer.addView(itemView);
		}
		// All rebuilt items start unhighlighted, so the item at lastSelection is highlighted here
		// directly, without a callback.
		mFocusedView = (CircleImageView) mRowContainer.getChildAt(lastSelection).findViewById(R.id.mAvatarImg);
		focusedNameText = (TextView) mRowContainer.getChildAt(lastSelection).findViewById(R.id.nameText);
		if(mFocusedView != null) {
			mFocusedView.setBorderColor(ResourceReader.transColor(R.color.common_textstyle_blue));
			focusedNameText.setBackgroundResource(R.drawable.home_username_bg);
			focusedNameText.setTextColor(ResourceReader.transColor(R.color.white));
		}
	}

	private void callbackNewUserSelected(Entity entity, String name,
			boolean isPregnantState, long edc, boolean isBaby,
			boolean animRightEnter, boolean isUpdate) {
		// With no listener set, the selection change is not reported.
		if (onUserChangeListener != null) {
			onUserChangeListener.onUserChanged(entity, name, isPregnantState,
					edc, isBaby, animRightEnter, isUpdate);
		}
	}

	public void setOnUserChangeListener(
			OnUserChangeListener onUserChangeListener) {
		this.onUserChangeListener = onUserChangeListener;
	}

	/**
	 * When both messages are set, the Bluetooth message wins; the empty view is given the screen
	 * width and the parent's height.
	 */
	public void updateEmptyView() {
		View emptyView = findViewById(R.id.mPtrHeaderEmptyView);
		boolean show = TextUtil.isValidate(mNoneDeviceError)
				|| TextUtil.isValidate(mBleNotOpenError);
		if (show) {
			emptyView.setVisibility(View.VISIBLE);
			TextView emptyErrorText = (TextView) emptyView
					.findViewById(R.id.mEmptyErrorText);
			if (TextUtil.isValidate(mBleNotOpenError)) {
				emptyErrorText.setText(mBleNotOpenError);
			} else if (TextUtil.isValidate(mNoneDeviceError)) {
				emptyErrorText.setText(mNoneDeviceError);
			}
			int width = Utils.getScreenSize(getContext())[0];
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, LayoutParams.MATCH_PARENT);
			emptyView.setLayoutParams(params);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	public void performClicked(int index) {
		// Out-of-range indices are ignored; the true tag makes the resulting onUserChanged report
		// isUpdate, still after approval.
		if (index >= 0 && index < mRowContainer.getChildCount()) {
			View view = mRowContainer.getChildAt(index);
			view.setTag(new Boolean(true));
			view.performClick();
		}
	}

	public static interface OnUserChangeListener {
		public void onUserChanged(Entity entity, String username,
				boolean isPregnantState, long edc, boolean isBaby,
				boolean animRightEnter, boolean isUpdate);
		public void onLocalDataSetChanged(boolean status, boolean showmessage);
		public void onAskChangeUserApprove(OnUserApproveListener listener);
		public void onBLEStateChanged(boolean isEnable);
		
	}

	public void setBleNotOpenError(boolean isOpen) {
		// true clears the message; each setter refreshes the empty view immediately.
		mBleNotOpenError = isOpen ? null : ResourceReader
				.trans(R.string.home_tips_ble_required);
		updateEmptyView();
	}

	public void setNoneDeviceError(boolean haveDevice) {
		mNoneDeviceError = haveDevice ? null : ResourceReader
				.trans(R.string.nobind_device_tip_home);
		updateEmptyView();
	}
	
	/**
	 * 用于更换用户前的App状态判断
	 */
	public interface OnUserApproveListener {
		/**
		 * The listener calls this to let the pending switch go ahead; if it is not called, the
		 * selection stays unchanged.
		 */
		void onApproved();
	}
}
