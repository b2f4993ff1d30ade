/*
 * The title travels as a string resource id in the arguments, while the rows are built in
 * ShareType.values() order. onItemClick maps a tapped position back through that same values()
 * order, so a row and its platform stay matched only while both sides index the same array.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.ShareType;
import com.zalsarel.android.mo.wxapi.Share;

/**
 * Lists the social platforms of ShareType under a title; a tap closes the dialog and hands the
 * platform to the Share. The Share is kept only in a field, so a recreated dialog has none.
 */
public class ShareSocialDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

	private static final String PARAM_TITLE = "param_title";

	private Share mShare;

	public static ShareSocialDialogFragment newInstance(int titleRes, Share share) {
		ShareSocialDialogFragment fragment = new ShareSocialDialogFragment();
		Bundle args = new Bundle();
		args.putInt(PARAM_TITLE, titleRes);
		fragment.setArguments(args);
		fragment.mShare = share;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.common_dialog_style);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_share_social, container, false);
		((TextView) view.findViewById(R.id.mShareTitleText)).setText(getArguments().getInt(PARAM_TITLE));
		ShareType[] types = ShareType.values();
		String[] labels = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			// Only WEIXIN gets its own label; every other ShareType is shown with the weibo label.
			labels[i] = getString(types[i] == ShareType.WEIXIN ? R.string.weixin : R.string.share_target_weibo);
		}
		ListView list = (ListView) view.findViewById(R.id.mShareTargetList);
		// simple_list_item_1 is a single TextView row, which the ArrayAdapter fills with the label
		// at each position.
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is dismissed before sharing, so it is closed whether or not a Share is
		// present.
		dismissAllowingStateLoss();
		if (mShare != null) {
			// The position indexes values() just as the labels loop did, e.g. row 0 shares to
			// values()[0] and row 1 to values()[1].
			mShare.share(ShareType.values()[position]);
		}
	}
}
