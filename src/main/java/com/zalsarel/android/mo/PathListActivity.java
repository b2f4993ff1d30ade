/*
 * Shows one person's path entries in a list under a header built from the
 * DTOPersonalCardInformation in the launching extras, and lets the user filter them by type, open
 * an entry, or pick a moment. The card is read in onReceiveArguments, then onActivityViewCreated
 * sets the header and top bar and fetches the full list, which is fetched again after a moment is
 * picked. dataList holds the last full server list, and filtering hands only a subset of it to the
 * adapter. The filter choice is kept both in the type button's view tag and in the static
 * BaseRowViewSetter.PATH_MODE_SELECTION, and the code here sets the two together.
 */
package com.zalsarel.android.mo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.adatper.PathListAdatpter;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOPersonalCardInformation;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.DTOUserPath;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.PathType;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.module.path.BaseRowViewSetter;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.DrawableCache;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.StickyScrollView;
import com.zalsarel.android.mo.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

public class PathListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Extras key for the serializable card; without it the activity finishes at once.
	 */
	public static final String PARAM_DTO_CARDSINFORMATION = "param_dto_cardsinformation";
	private DTOPersonalCardInformation cardInformation;

	private PathListAdatpter adapter;

	/**
	 * Last full list from the server. Filtering never replaces it, so each new filter choice
	 * starts from all entries.
	 */
	private List<DTOUserPath> dataList = new ArrayList<DTOUserPath>();

	/**
	 * Icons indexed by picker position, so this array needs an entry for every item of
	 * arr_type_options_path; position 0 shows all entries and has resource 0.
	 */
	private static final int[] TYPE_DRAWABLES = { 0, R.drawable.card_path_icon_knowledge, R.drawable.card_path_icon_recipe, R.drawable.card_path_icon_data };

	@Override
	protected void onReceiveArguments(Bundle extras) {
		super.onReceiveArguments(extras);
		// A missing card ends the screen, since the header, the request and the click handlers all
		// read cardInformation.
		cardInformation = (DTOPersonalCardInformation) extras.getSerializable(PARAM_DTO_CARDSINFORMATION);
		if (cardInformation == null) {
			finish();
		}
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.f_path_list);
	}

	@Override
	protected void onInitilizeView() {
		// The field is static, so a value left by an earlier screen would persist; it is reset
		// here to the unfiltered choice.
		BaseRowViewSetter.PATH_MODE_SELECTION = 0;
		findViewById(R.id.mPathTypeBtn).setOnClickListener(this);
		findViewById(R.id.mPathAvatar).setOnClickListener(this);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		adapter = new PathListAdatpter(this);
		listView.setAdapter(adapter);
		setUpFadeAnimationWithScrollPosition();
	}

	private void setUpFadeAnimationWithScrollPosition() {

		final StickyScrollView scrollView = (StickyScrollView) findViewById(R.id.mPathStickyScrollView);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {

				// Header views fade as the page scrolls toward the sticky bar, with alpha 1 -
				// (scrollY + 50) / stickyTop. With the sticky view at top 400 and scrollY 150,
				// alpha is 1 - 200 / 400 = 0.5. It reaches 0 once scrollY + 50 reaches 400, and
				// the computed value goes below 0 further down.
				int scroll = scrollView.getScrollY() + 50;
				final View stickyView = scrollView.findViewWithTag("sticky");
				final float stickyViewTopOffset = stickyView.getTop();
				final float conversionFactor = 1f - scroll / stickyViewTopOffset;
				fadeOut(conversionFactor, scrollView, R.id.mPathAvatar, R.id.mPathPregnantStatus, R.id.mPathHeadChart, R.id.mPathHeaderWeight);
			}

			private void fadeOut(float conversionFactor, View viewContainer, int... ids) {
				for (int id : ids) {
					viewContainer.findViewById(id).setAlpha(conversionFactor);
				}
			}
		});
	}

	@Override
	protected void onActivityViewCreated() {
		super.onActivityViewCreated();
		// Registered so that onNeedRefreshDataSet closes this screen when a FINISH_MEMBER_PATH
		// update is posted.
		registerNotification(DataSetNotification.NotificationType.FINISH_MEMBER_PATH);
		getTopBar().setBackGroudColor(getResources().getColor(R.color.transent));
		getTopBar().setTitleColor(getResources().getColor(R.color.white));
		configHeaderWithPersonCardInformation(cardInformation);
		// The first load happens here, after the header and filter button are configured.
		requestUserPathList();
	}

	@Override
	protected void onNeedRefreshDataSet(List<DataSetNotification.NotificationType> type) {
		if (type.contains(DataSetNotification.NotificationType.FINISH_MEMBER_PATH)) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 200 is the one onNavigationRightClicked uses for the moment picker. After a
		// successful pick the filter goes back to all entries, because the reload shows the
		// unfiltered list.
		if (RESULT_OK == resultCode && requestCode == 200) {
			BaseRowViewSetter.PATH_MODE_SELECTION = 0;
			setButtonStyle(findViewById(R.id.mPathTypeBtn), 0);
			requestUserPathList();
		}
	}

	/**
	 * Fills the header from the card. The final setButtonStyle call also stores the Integer tag 0
	 * that onFilterButtonClicked reads later.
	 */
	private void configHeaderWithPersonCardInformation(DTOPersonalCardInformation info) {
		getTopBar().titleText(info.transPathTitle());
		findViewById(R.id.mPathHeader).setBackgroundColor(getResources().getColor(info.getPathFloatHeaderBackground()));
		findViewById(R.id.mPathHeaderSticky).setBackgroundResource(info.getPathStickkDrawble());
		TextView mPathHeaderWeight = (TextView) findViewById(R.id.mPathHeaderWeight);
		mPathHeaderWeight.setText(info.getDisplayedWeight("kg"));
		ImageView mAvatarView = (ImageView) findViewById(R.id.mPathAvatar);
		ImageLoaderManager.displayImageWithStub(mAvatarView, info.getProfilePicture(), info.getDefaultUserAvatarDrawable());
		findViewById(R.id.mPathTypeBtn).setBackgroundResource(info.getFilterButtonBackground());
		setButtonStyle(findViewById(R.id.mPathTypeBtn), 0);
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
		// The incoming arguments are ignored: the bar always shows a white back arrow and no
		// title, in RIGHT_DRAWABLE mode, whose right click onNavigationRightClicked handles.
		super.onConfigNavigationMenu(true, R.drawable.ic_white_arrow_left, 0, 0, TopBar.NavMode.RIGHT_DRAWABLE);
	}

	@Override
	protected void onNavigationRightClicked(View v) {
		super.onNavigationRightClicked(v);
		Intent i = new Intent(this, MomentPickerActivity.class);
		startActivityForResult(i, 200);
	}

	private void requestUserPathList() {
		alertLoadingProgress();
		String userId = cardInformation.getUserId();
		String userType = cardInformation.getUserType();
		// Asks for the user's list with 0 and Long.MAX_VALUE as the bounds. On success the new
		// list replaces dataList and is shown unfiltered; on error the loading dialog closes and
		// the server message is shown.
		RestApi.get().retrieveUserPathList(userId, userType, 0L, Long.MAX_VALUE, new RequestCallback<DTOUserPathResponse>() {
			@Override
			public void onSuccess(Object tag, DTOUserPathResponse t) {
				dismissLoadingDialog();
				dataList = t.getData();
				adapter.swapDataList(dataList);
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), message);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mPathAvatar:
			launchFamilyDetailScreen();
			break;
		case R.id.mPathTypeBtn:
			onFilterButtonClicked(v);
			break;
		}
	}

	private void launchFamilyDetailScreen() {
		// The signed-in user's own card opens the profile screen. Any other member's card opens
		// the member screen, with the id under extra:userId.
		if (cardInformation.getUserId().equals(UserProfileService.getCurrentUserId())) {
			launchScreen(UserProfileActivity.class);
		} else {
			Bundle bd = new Bundle();
			bd.putString("extra:userId", cardInformation.getUserId());
			launchScreen(FamilyMemberDetailsActivity.class, bd);
		}
	}

	public void onFilterButtonClicked(final View view) {
		String[] tranlations = ResourceReader.transStringArray(R.array.arr_type_options_path);
		// The current selection comes from the tag set by setButtonStyle, so that method must have
		// run on this view first, or unboxing a null tag throws.
		int selection = (Integer) view.getTag();
		EnumItemsPickerDiaglogFragment fragment = EnumItemsPickerDiaglogFragment.newInstance(tranlations, selection);
		fragment.setOnEnumSelectedListener(new EnumItemsPickerDiaglogFragment.OnEnumSelectListener() {
			@Override
			public void onEnumItemSelected(int which) {
				// A pick updates the button, the static selection and the adapter, but leaves
				// dataList intact.
				setButtonStyle(view, which);
				BaseRowViewSetter.PATH_MODE_SELECTION = which;
				List<DTOUserPath> dataList2 = findDataWithSelection(dataList, which);
				adapter.swapDataList(dataList2);
			}
		});
		fragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * Records which as the button's tag and restyles its icon, label and arrow with the card's
	 * header color. which must be a valid index into both TYPE_DRAWABLES and
	 * arr_type_options_path.
	 */
	public void setButtonStyle(View view, int which) {
		view.setTag(which);
		TextView v = (TextView) view.findViewById(R.id.mPathTypeText);
		ImageView imgView = (ImageView) view.findViewById(R.id.mPathTypeImg);
		String[] tranlations = ResourceReader.transStringArray(R.array.arr_type_options_path);
		int mainColor = cardInformation.getPathFloatHeaderBackground();
		Drawable left = DrawableCache.getInstance().getDrawable(TYPE_DRAWABLES[which], mainColor, R.color.path_type_btn_color_filter);
		imgView.setImageDrawable(left);
		Drawable right = DrawableCache.getInstance().getDrawable(R.drawable.right_arrow_down, mainColor, R.color.path_type_btn_color_filter);
		v.setText(tranlations[which]);
		v.setTextColor(ResourceReader.transColor(mainColor));
		v.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
	}

	private List<DTOUserPath> findDataWithSelection(List<DTOUserPath> dataList, int selection) {
		// Position 0 returns the given list itself rather than a copy.
		if (selection == 0) {
			return dataList;
		}
		// Other positions map to PathType.values()[selection - 1], so the picker's items after the
		// first must follow the enum's declaration order; for example, selection 2 picks the
		// second constant. An empty input gives an empty list.
		PathType type = PathType.values()[selection - 1];
		List<DTOUserPath> results = new ArrayList<DTOUserPath>();
		for (DTOUserPath path : dataList) {
			if (type == path.getUserPathType()) {
				results.add(path);
			}
		}
		return results;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DTOUserPath item = adapter.getItem(position);
		// Only WEIGHT, KNOWLEDGE and RECIPE entries open a screen; a tap on any other type does
		// nothing.
		switch (item.getUserPathType()) {
		case WEIGHT:
			launchPhysicalReportScreen();
			break;
		case KNOWLEDGE:
		case RECIPE:
			launchDocumentScreen(item.getId());
			break;
		}
	}

	private void launchPhysicalReportScreen() {
		Entity targetEntity = cardInformation.getUserEntity();
		Bundle bd = new Bundle();
		bd.putSerializable("param_target_user_entity", targetEntity);
		bd.putSerializable("param_target_time", null);
		launchScreen(DetailPhysiqueReport.class, bd);
	}

	private void launchDocumentScreen(String docId) {
		Bundle bd = new Bundle();
		bd.putSerializable("parameter_id", docId);
		launchScreen(DetailDocumentActivity.class, bd);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset again so the static selection does not carry over once this screen is gone.
		BaseRowViewSetter.PATH_MODE_SELECTION = 0;
	}

}
