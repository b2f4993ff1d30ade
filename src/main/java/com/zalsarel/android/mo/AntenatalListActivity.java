/*
 * Lists antenatal check groups for the user passed in the "extra:target" extra, fetched once when
 * the view is set up. The adapter is bound to mAntenataRecords, so each response refills that same
 * list and notifies the adapter. An empty-text view appears when the result is empty.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.adatper.AntenatalListAdapter;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.rest.DTOAntenataResponse;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

public class AntenatalListActivity extends BaseActivity {
    /**
     * Created at construction and never reassigned, because the adapter keeps this exact
     * reference.
     */
    private List<DTOAntenataResponse.DTOAntenatalCheckDataGroup> mAntenataRecords = new ArrayList<DTOAntenataResponse.DTOAntenatalCheckDataGroup>();
    private AntenatalListAdapter adapter;
    private TextView emptyText;

    /**
     * 需要显示孕检记录的用户
     */
    private Entity user;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_antenatal_list);
    }

    @Override
    protected void onInitilizeView() {
        Bundle bundle = getIntent().getExtras();
        // Without the target extra, the screen finishes and makes no request.
        if (bundle == null || !bundle.containsKey("extra:target")) {
            finish();
        } else {
            user = (Entity) bundle.getSerializable("extra:target");
            adapter = new AntenatalListAdapter(this, mAntenataRecords);
            ListView listView = (ListView) findViewById(R.id.mListView);
            emptyText = (TextView) findViewById(R.id.emptyText);
            listView.setAdapter(adapter);
            // The request starts only after the adapter and the empty view exist, since the
            // callback uses both.
            requestDataFromCloud();
        }
    }

    @Override
    protected void onConfigNavigationMenu(boolean isEnableLeftNavBtn, int left_ico, int title_id, int right_textid) {
        // Incoming arguments are ignored. The bar shows a back button, the record title and a home
        // label on the right.
        super.onConfigNavigationMenu(true, 0, R.string.title_antenatal_record, R.string.home_text, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    protected void onNavigationRightClicked(View v) {
        super.onNavigationRightClicked(v);
        // The right label opens HomeActivity after the base handling.
        launchScreen(HomeActivity.class);
    }

    private void requestDataFromCloud() {
        alertLoadingProgress();
        RestApi.get().retrieveAntenatalCheckData(user, new RequestCallback<DTOAntenataResponse>() {
            @Override
            public void onSuccess(Object tag, DTOAntenataResponse t) {
                dismissLoadingDialog();
                // Clearing and then calling addAll replaces the contents in place, keeping the
                // adapter's list reference valid.
                mAntenataRecords.clear();
                mAntenataRecords.addAll(t.getData());
                adapter.notifyDataSetChanged();
                // The empty text is only made visible here and is never hidden.
                if (mAntenataRecords.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                // Any error shows the server message, and the list stays as it was.
                ToastUtil.showToast(getApplicationContext(), message);
            }
        });
    }
}
