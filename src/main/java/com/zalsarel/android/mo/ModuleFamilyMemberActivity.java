/*
 * Loads the family member list from the server on view creation and on each REFRESH_FAMILY_MEMBER
 * notification. The list is shown through FamilyMemberListAdapter and cached with
 * FamilyMememberController. Members with the fetal role are left out of the shown list but still
 * passed to the local store. Deletion runs as a chain: the long-tap picker, then
 * CommonDelDialogFragment, then removeFamilyMember, then updates to the local store and the list,
 * then a REFRESH_LOCAL_FAMILY_MEMBER_CHANGED notification. The top-bar popup is built once and
 * toggled by one method, which its own items also call before launching a screen.
 */
package com.zalsarel.android.mo;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalsarel.android.mo.adatper.FamilyMemberListAdapter;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOPersonalCardInformation;
import com.zalsarel.android.mo.domain.dto.rest.DTOFamilyMemberInfoList;
import com.zalsarel.android.mo.fragment.dialog.CommonDelDialogFragment;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.DimenUtils;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Family member list. A tap opens details. A long tap opens an action menu: view (the member's
 * timeline), edit (details) or delete. The top-bar button toggles a popup for adding a member by
 * hand or by QR code scan.
 */
public class ModuleFamilyMemberActivity extends BaseActivity implements
AdapterView.OnItemClickListener, View.OnClickListener,AdapterView.OnItemLongClickListener {

	private ListView mListViewFamily;

	private FamilyMemberListAdapter mFamilyMemberAdapter;
	/**
	 * Holds only the shown rows. The adapter receives this list once in onInitilizeView, so it
	 * must be changed in place with clear, add and remove, never replaced.
	 */
	private ArrayList<DTOFamilyMember> mArrayListUserBaseInfo = new ArrayList<DTOFamilyMember>();
	/**
	 * Created on the first showTopNavigation call and reused after that.
	 */
	public PopupWindow topNavigationMenu;
	/**
	 * Horizontal drop-down offset for the popup, set once from the screen width minus the popup
	 * content's measured width.
	 */
	private int popOffX = 0;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_family_member);
	}

	@Override
	protected void onInitilizeView() {
		mListViewFamily = (ListView) findViewById(android.R.id.list);
		mListViewFamily.setOnItemClickListener(this);
		mListViewFamily.setOnItemLongClickListener(this);
		mFamilyMemberAdapter = new FamilyMemberListAdapter(this);
		mFamilyMemberAdapter.setImgEnableClick(false);
		mFamilyMemberAdapter.setDataSource(mArrayListUserBaseInfo);
		mListViewFamily.setAdapter(mFamilyMemberAdapter);
	}

	@Override
	protected void onActivityViewCreated() {
		super.onActivityViewCreated();
		registerNotification(DataSetNotification.NotificationType.REFRESH_FAMILY_MEMBER);
		requestFamilyMembers();
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled,
			int leftdrawable, int title, int rightDrawable) {
		// Ignores the passed arguments: the bar is always enabled, with the family-member title
		// and the add icon on the right, whose click opens the popup.
		super.onConfigNavigationMenu(true, 0, R.string.title_family_member,
				R.drawable.family_add_icon);
	}

	@Override
	protected void onNavigationRightClicked(View v) {
		super.onNavigationRightClicked(v);
		showTopNavigation(findViewById(R.id.title));
	}

	public void showTopNavigation(View view){
		if(topNavigationMenu == null){
			final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_top_family_navigation, null);  
			// Width is 140dp when Utils.isZHLanguage() is true and 200dp otherwise; height is
			// 90dp. DimenUtils converts both to pixels.
			topNavigationMenu =  new PopupWindow(contentView ,DimenUtils.dip2px(Utils.isZHLanguage()?140f:200f),DimenUtils.dip2px(90f));
			topNavigationMenu.setContentView(contentView);  
			topNavigationMenu.setBackgroundDrawable(new BitmapDrawable());
			topNavigationMenu.setFocusable(true);
			topNavigationMenu.setOutsideTouchable(false);
			contentView.findViewById(R.id.addFamiliesText).setOnClickListener(this);
			contentView.findViewById(R.id.scanAddFamiliesText).setOnClickListener(this);
			popOffX = Utils.getScreenSize(this)[0] - contentView.getMeasuredWidth();
		}
		// Toggle: a call while the popup is open closes it. onClick relies on this to dismiss the
		// popup before starting another screen.
		if(topNavigationMenu.isShowing()){
			topNavigationMenu.dismiss();
		}else{
			topNavigationMenu.showAsDropDown(view,popOffX,0);
		}
	}

	@Override
	protected void onNeedRefreshDataSet(List<DataSetNotification.NotificationType> types) {
		requestFamilyMembers();
		// Tells other listeners that local family-member data changed, using a type distinct from
		// the REFRESH_FAMILY_MEMBER one this screen registered.
		DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_LOCAL_FAMILY_MEMBER_CHANGED);
	}

	private void requestFamilyMembers() {
		showProgressLoading();
		RestApi.get().retrieveFamilyMemberBaseInformationList(
				new RequestCallback<DTOFamilyMemberInfoList>() {
					@Override
					public void onSuccess(Object tag, DTOFamilyMemberInfoList t) {
						setNotificationUpdated(DataSetNotification.NotificationType.REFRESH_FAMILY_MEMBER);
						dismissProgressLoading();
						mArrayListUserBaseInfo.clear();
						
						// Builds a filtered copy that skips fetal members, while updateAll below
						// receives the full unfiltered list.
						for (DTOFamilyMember fm : t.getFamilyMemberInfoList()) {
							if( ! fm.isRoleFetal() ) {
								// hardcode, just remove the fetal mode
								mArrayListUserBaseInfo.add(fm);
							}
						}
						mFamilyMemberAdapter.notifyDataSetChanged();
						FamilyMememberController.updateAll(t
								.getFamilyMemberInfoList());
					}
					@Override
					public void onResponseError(int errorCode, String message) {
						// On error the shown list and the local store are left unchanged.
						updateApiErrorGUI(message);
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DTOFamilyMember mUserBaseInfo = (DTOFamilyMember) parent.getAdapter()
				.getItem(position);
		// Opens the profile screen for the logged-in user and the member details screen for anyone
		// else.
		launchFamilyDetailScreen(mUserBaseInfo.getEntityId());
	}
	
	/**
	 * Copies the member's id, type, name, role, picture, weight and gender into a card object.
	 * PathListActivity receives it as a Serializable extra.
	 */
	private void launchPathScreen(DTOFamilyMember mMember) {
		DTOPersonalCardInformation cardInformation = new DTOPersonalCardInformation();
		cardInformation.setUserId(mMember.getEntity().getId());
		cardInformation.setUserType(mMember.getEntityType());
		cardInformation.setFullName(mMember.getDisplayedName());
		cardInformation.setFamilyRole(mMember.getRole());
		cardInformation.setProfilePicture(mMember.getProfilePicture());
		cardInformation.setWeight(mMember.getWeight());
		cardInformation.setGender(mMember.getGender());
		Bundle extras = new Bundle();
		extras.putSerializable("param_dto_cardsinformation", cardInformation);
		launchScreen(com.zalsarel.android.mo.PathListActivity.class, extras);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final DTOFamilyMember mUserBaseInfo = (DTOFamilyMember) parent.getAdapter()
				.getItem(position);
		final String userId = mUserBaseInfo.getEntityId();
		String[] tranlations;
		// Options depend on who was pressed. The logged-in user gets watch and cancel. Another
		// member for which isTypeUser is true gets watch, delete and cancel. Any other member gets
		// edit, delete and cancel.
		boolean isCurrentUser = userId.equals(UserProfileService.getCurrentUserId());
		if (isCurrentUser){//self
			tranlations = new String[]{getString(R.string.watch),getString(R.string.cancel)};
		}else if (mUserBaseInfo.isTypeUser()) {//real user
			tranlations = new String[]{getString(R.string.watch),getString(R.string.btn_delete),getString(R.string.cancel)};
		} else {
			tranlations = new String[]{getString(R.string.edit),getString(R.string.btn_delete),getString(R.string.cancel)};
		}
        // The selection index -1 matches none of the rows.
        final EnumItemsPickerDiaglogFragment fragment = EnumItemsPickerDiaglogFragment.newInstance(tranlations, -1);
        fragment.setAlignTitleCenter(true);
        final String ss[] = tranlations;
        fragment.setOnEnumSelectedListener(new EnumItemsPickerDiaglogFragment.OnEnumSelectListener() {
					@Override
					public void onEnumItemSelected(int which) {
						// The action is chosen by comparing the picked label with the string
						// resources, not by position, because the same position means different
						// actions in the three arrays. For example, which=0 is watch for a real
						// user but edit for a member that is not a user.
						String selection = ss[which];
						if(selection.equalsIgnoreCase(getString(R.string.edit))){
							launchFamilyDetailScreen(userId);
						}else if(selection.equalsIgnoreCase(getString(R.string.watch))){
							launchPathScreen(mUserBaseInfo);
						}else if(selection.equalsIgnoreCase(getString(R.string.btn_delete))){
							showDelDialog(mUserBaseInfo);
						}else if(selection.equalsIgnoreCase(getString(R.string.cancel))){
							fragment.dismissAllowingStateLoss();
						}
					}
				});
		fragment.show(getSupportFragmentManager(), null);
		// Returning true consumes the long press, so onItemClick does not also run for it.
		return true;
	}

	private void launchFamilyDetailScreen(String userId) {
		if (userId.equals(UserProfileService.getCurrentUserId())) {
			launchScreen(UserProfileActivity.class);
		} else {
			Bundle bd = new Bundle();
			bd.putString("extra:userId", userId);
			launchScreen(FamilyMemberDetailsActivity.class, bd);
		}
	}


	private void showDelDialog(final DTOFamilyMember mUserBaseInfo) {
		CommonDelDialogFragment mDialog = CommonDelDialogFragment
				.newInstance(getString(R.string.dialog_msg_del_content));
		mDialog.show(getSupportFragmentManager(), null);
		mDialog
				.setDeleteDialogClickListener(new CommonDelDialogFragment.DeleteDialogClickListener() {

					@Override
					public void onConfirm() {
						deleteFamilyMember(mUserBaseInfo);
					}

					@Override
					public void onCancel() {
					}
				});
	}

	private void deleteFamilyMember(final DTOFamilyMember fm) {
		alertLoadingProgress();
		// The id is read before the request so the success callback can delete the matching local
		// record.
		final String id = fm.getEntityId();
		Entity entity = fm.getEntity();
		RestApi.get().removeFamilyMember(entity, new RequestCallback<Object>() {
			@Override
			public void onSuccess(Object tag, Object t) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(),
						R.string.msg_detete_success);
				FamilyMememberController.deleteFamilyMemberById(id);
				// The row leaves the shown list only on success. On failure it stays and a failure
				// toast appears.
				mArrayListUserBaseInfo.remove(fm);
				mFamilyMemberAdapter.notifyDataSetChanged();
				DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_LOCAL_FAMILY_MEMBER_CHANGED);
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(),
						R.string.msg_detete_failed);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addFamiliesText:
			// The popup is open when its item is clicked, so this call only dismisses it before
			// the new screen opens; the anchor is not used in that case.
			showTopNavigation(findViewById(R.id.topbar_next_image));
			launchScreen(AddFamilyMemberActivity.class, new Bundle());
			break;
		case R.id.scanAddFamiliesText:
			showTopNavigation(findViewById(R.id.topbar_next_image));
			launchScreen(QRCodeScanner.class);
			break;
		default:
			break;
		}
	}
}
