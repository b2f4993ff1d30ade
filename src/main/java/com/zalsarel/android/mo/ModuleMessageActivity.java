/*
 * Shows the user's messages in a list, lets the user tick some and delete them on the server, and
 * opens a detail screen when one is tapped. onInitilizeView wires the list and buttons and starts
 * the fetch, and mNetCallback then either fills the adapter or shows the empty layout. The top-bar
 * right text toggles the adapter's choice mode: delMatters gathers the items flagged in that mode,
 * and cancelEditOpt clears those flags. Every callback keeps the empty layout and the top-bar
 * "edit" text in step through changeTopbarRightState, so the "edit" text shows only while the
 * empty layout is hidden.
 */
package com.zalsarel.android.mo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.adatper.MessageListAdapter;
import com.zalsarel.android.mo.domain.dto.Information;
import com.zalsarel.android.mo.domain.dto.rest.AllMessageBean;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

public class ModuleMessageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Set to the activity in onCreate; the delete callbacks use it as the toast context.
	 */
	private Context mContext;
	private ListView mMessageList;
	/**
	 * Holds the list shown on screen; delMatters and cancelEditOpt read and change its data in
	 * place.
	 */
	private MessageListAdapter adapter;
	/**
	 * Empty-state view, visible whenever there is nothing to list or the fetch failed.
	 */
	private LinearLayout noBindMessageLayout;
	private TextView topbar_nextText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onSetContentView() {
		this.setContentView(R.layout.act_message_list);
	}

	@Override
	protected void onReceiveArguments(Bundle extras) {
	}

	@Override
	protected void onInitilizeView() {
		mMessageList = (ListView) findViewById(R.id.mMessageList);
		adapter = new MessageListAdapter(this);
		mMessageList.setAdapter(adapter);
		mMessageList.setOnItemClickListener(this);

		noBindMessageLayout = (LinearLayout) findViewById(R.id.noBindMessageLayout);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
		findViewById(R.id.delBtn).setOnClickListener(this);
		topbar_nextText = (TextView) findViewById(R.id.topbar_nextText);
		// Runs the first fetch as soon as the views are bound; mNetCallback is a field
		// initialiser, so it already exists here.
		retrieveNewInformation();
	}

	/**
	 * Shared callback for retrieveNewInformation; each path first dismisses the spinner opened
	 * there.
	 */
	RequestCallback<AllMessageBean> mNetCallback = new RequestCallback<AllMessageBean>() {

		@Override
		public void onResponseError(int errorCode, String message) {
			dismissProgressLoading();
			noBindMessageLayout.setVisibility(View.VISIBLE);
			changeTopbarRightState(true);
			ToastUtil.showToast(ModuleMessageActivity.this, message);
		}

		@Override
		public void onSuccess(Object tag, AllMessageBean mAllMessageBean) {
			dismissProgressLoading();
			// A null bean and an empty data list both land in the empty-state branch.
			if (mAllMessageBean != null && mAllMessageBean.getData().size() > 0) {
				// Copies the response data into a new list before handing it to the adapter.
				ArrayList<Information> mInformations = new ArrayList<Information>();
				mInformations.addAll(mAllMessageBean.getData());
				adapter.setDataSource(mInformations);
				adapter.notifyDataSetChanged();
				noBindMessageLayout.setVisibility(View.GONE);
				changeTopbarRightState(false);
			} else {
				updateApiErrorGUI(getString(R.string.msg_not_data));
				noBindMessageLayout.setVisibility(View.VISIBLE);
				changeTopbarRightState(true);
			}
		}
	};

	private void retrieveNewInformation() {
		showProgressLoading();
		long toTime = System.currentTimeMillis();
		// Asks for messages from time 0 up to the moment of the call, that is everything received
		// so far.
		RestApi.get().retrieveMessages(0L, toTime, mNetCallback);
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled,
			int leftdrawable, int title, int rightDrawable) {
		super.onConfigNavigationMenu(true, 0, R.string.title_message_list, 0,
				TopBar.NavMode.RIGHT_TEXT);
	}

	@Override
	protected void onNavigationRightClicked(View v) {
		super.onNavigationRightClicked(v);
		// Each tap flips choice mode, and the bottom layout follows the new state: on, off, on
		// again.
		adapter.swithChoiceMode();
		if (adapter.isChoiceMode())
			findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Information info = (Information) adapter.getItem(position);
		launchScreenWithEntityType(info);
	}

	private void launchScreenWithEntityType(Information info) {
		// The five share and to-do types open the invite screen keyed by the content's id; SYSTEM
		// opens the system-message detail keyed by the message id; any other type is ignored.
		switch (info.getMessageType()) {
		case SHARE_PENDING:
		case SHARE_ACCEPT:
		case SHARE_REJECT:
		case TODO_MODIFIED:
		case TODO_DELETED:
			Bundle mBundle = new Bundle();
			mBundle.putString("extra:matterId", info.getContent().getId());
			launchScreen(MatterInviteMsgAct.class, mBundle);
			break;
		case SYSTEM:
			Bundle bd = new Bundle();
			bd.putString("extra:messageId", info.getMessageId());
			launchScreen(DetailSystemMessageActivity.class, bd);
			break;
		default:
			break;
		}
	}

	/**
	 * true means the empty state is showing, so the "edit" action is hidden because there is
	 * nothing to select.
	 */
	private void changeTopbarRightState(boolean isNoBindShow) {
		if (isNoBindShow)
			topbar_nextText.setVisibility(View.GONE);
		else {
			topbar_nextText.setVisibility(View.VISIBLE);
			topbar_nextText.setText(R.string.edit);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delBtn:
			delMatters();
			break;
		case R.id.cancelBtn:
			cancelEditOpt();
			break;
		default:
			break;
		}
	}

	private void delMatters() {
		// Items whose choice flag is set are the ones the user ticked; their ids go to the server,
		// and the objects are kept so they can be removed from the adapter afterwards.
		final List<Information> informations = adapter.getDataResource();
		final ArrayList<String> delMessageIds = new ArrayList<String>();
		final ArrayList<Information> delMessages = new ArrayList<Information>();
		for (Information mInformation : informations) {
			if (mInformation.isChoiceMode()) {
				delMessageIds.add(mInformation.getMessageId());
				delMessages.add(mInformation);
			}
		}
		// With nothing ticked, no request is made and no spinner is shown.
		if (delMessageIds.size() != 0) {
			showProgressLoading();
			RestApi.get().deleteMessages(delMessageIds,
					new RequestCallback<Object>() {
						@Override
						public void onResponseError(int errorCode,
								String message) {
							dismissProgressLoading();
							// The list is unchanged after a failure, so the empty state depends
							// only on whether it held items.
							if (informations != null && informations.size() > 0) {
								noBindMessageLayout.setVisibility(View.GONE);
								changeTopbarRightState(false);
							} else {
								noBindMessageLayout.setVisibility(View.VISIBLE);
								changeTopbarRightState(true);
							}
							ToastUtil.showToast(mContext, message);
						}

						@Override
						public void onSuccess(Object tag, Object t) {
							dismissProgressLoading();
							ToastUtil.showToast(mContext,
									R.string.msg_detete_success);
							// Removes the deleted objects from the adapter's own list, matched by
							// equals, only after the server confirms.
							adapter.getDataResource().removeAll(delMessages);
							adapter.notifyDataSetChanged();
							if (informations != null
									&& informations.size() > 0) {
								noBindMessageLayout.setVisibility(View.GONE);
								changeTopbarRightState(false);
							} else {
								noBindMessageLayout.setVisibility(View.VISIBLE);
								changeTopbarRightState(true);
							}
						}
					});
		}
	}

	private void cancelEditOpt() {
		// Clears only the per-item flags; the adapter's choice mode and the bottom layout keep
		// their current state.
		List<Information> informations = adapter.getDataResource();
		for (Information information : informations) {
			information.setChoiceMode(false);
		}
		adapter.notifyDataSetChanged();
	}

}
