/*
 * Extends the task detail screen with a footer for creating, updating or deleting a to-do task,
 * marking it important, and choosing or showing the family members it is shared with. The
 * inherited handleType picks the mode. Types 2 and 4 build a new task and offer every family
 * member except the logged-in user as an invite candidate. Type 3 edits an existing task and shows
 * each member's share status read-only. saveMatter sends a create or update request, and the
 * callback runs saveMatterSuccess, which sends invites for new tasks, sets the alarm, returns a
 * result or opens the main list, and asks home cards to refresh. mArrayListFamily is the shared
 * state: it is built in onInitilizeView, read by the adapter and the title, and changed by the
 * invite checks.
 */
package com.zalsarel.android.mo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.common.InviteFamily;
import com.zalsarel.android.mo.domain.common.ToDoTask;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOSaveMatterResponse;
import com.zalsarel.android.mo.domain.dto.DTOShareStatus;
import com.zalsarel.android.mo.domain.dto.DTOToDoTask;
import com.zalsarel.android.mo.fragment.dialog.CommonDelDialogFragment;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.controller.DTOToDoTaskController;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.widget.HorizontalListView;
import com.zalsarel.android.mo.widget.InviteFamilyCircleImageView;
import com.zalsarel.android.mo.widget.ToggleRowView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 待办事项编辑界面
 */

public class MatterMainDetailEditAct extends MatterMainDetailAct implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Result code for both save and delete. The extras carry the start date, the result date (save
     * only) and handleType, which delete always reports as 1.
     */
    public static final int RESULT_CODE = 0x101;

    public static final String BUNDLE_PARAMS_TODO_TASK_TYPE = "todo_task_tapy";

    private ToggleRowView mToggleRowView;


    /**
     * Important flag sent in the create and update requests. It only changes through
     * onCheckedChanged, which is registered only in edit mode.
     */
    private boolean isMarkImportant;

    private LinearLayout mLLDeteleMatter;

    private HorizontalListView mlistViewMatterFamily;

    private FamilyAdapter mFamilyAdapter;

    private TextView mTxtInviteTitle;

    /**
     * Family rows shown by the adapter, replaced once in onInitilizeView. For new tasks each
     * entry's invite flag is toggled from its row view and later read by getShareFamily.
     */
    private List<InviteFamily> mArrayListFamily = new ArrayList<InviteFamily>();

    /**
     * The activity itself, used by the share callbacks to show toasts.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onReceiveArguments(Bundle extras) {
        super.onReceiveArguments(extras);
    }

    @Override
    protected void onSetContentView() {
        super.onSetContentView();
    }

    @Override
    protected void onInitilizeView() {
        super.onInitilizeView();

        // Inflates the edit footer into the parent's footer container, so the views looked up
        // below exist only after this line and after super has built the base layout.
        getLayoutInflater().inflate(R.layout.act_matter_main_detail_edit, mLLMatterFooter);
        mToggleRowView = (ToggleRowView) findViewById(R.id.markImportant);
        mLLDeteleMatter = (LinearLayout) findViewById(R.id.llDeteleMatter);
        mlistViewMatterFamily = (HorizontalListView) findViewById(R.id.listViewMatterFamily);
        mTxtInviteTitle = (TextView) findViewById(R.id.txtInviteTitle);

        // The delete row and the toggle listener exist only in edit mode. The delete click is
        // wired only for handleType 3, so in other edit modes the row shows but does nothing.
        mLLDeteleMatter.setVisibility(mIsPageEdit ? View.VISIBLE : View.GONE);

        if (mIsPageEdit) {
            mToggleRowView.setOnCheckedChangeListener(this);
            if (handleType == 3) {
                mLLDeteleMatter.setOnClickListener(this);
            }
        }

        // Must run before the title and the adapter are set up, because both read this list.
        mArrayListFamily = initInvateFamilyWithType(handleType);

        initInviteFamillyTitle();

        // handle types 2 and 4 create a new task, other types show an existing one
        if (handleType != 2 && handleType != 4) {
            // Shows the stored flag on the toggle; for new tasks the toggle keeps its default
            // state.
            boolean mIsImportant = mDTOTask.isImportant();
            mToggleRowView.setChecked(mIsImportant);
        }

        initFamilyAdapter();

    }

    /**
     * For existing tasks, joins the names of members whose share status is PENDING with commas
     * into the waiting text; for example, A and B both pending gives "A,B". As soon as an entry
     * with any other status is met, the method returns without touching the title, so the text is
     * set only when every listed member is pending. An empty list leaves the title unchanged.
     */
    private void initInviteFamillyTitle() {
        if (handleType != 2 && handleType != 4) {
            StringBuffer mStringUser = new StringBuffer();
            if (mArrayListFamily.size() > 0) {
                for (int i = 0; i < mArrayListFamily.size(); i++) {
                    InviteFamily mFamily = mArrayListFamily.get(i);
                    DTOFamilyMember mUser = mArrayListFamily.get(i).getUser();
                    if (mFamily.getStatus() == DTOShareStatus.ShareStatus.PENDING) {
                        mStringUser.append(mUser.getUserName());
                        if (i < mArrayListFamily.size() - 1) {
                            mStringUser.append(",");
                        }
                    } else {
                        return;
                    }
                }
                mTxtInviteTitle.setText("等待 " + mStringUser.toString() + " 确认");
            }
        }
    }

    /**
     * New-task modes list all family members except the logged-in user (ids compared ignoring
     * case), with no status set; a null or empty member query falls through to the final empty
     * return. Other modes map each share status to a known family member and copy its status,
     * skipping user ids not found locally.
     */
    private List<InviteFamily> initInvateFamilyWithType(int handleType) {
        String userId = MoApplication.getLoggedUserProfile().getUserId();
        List<InviteFamily> results = new ArrayList<InviteFamily>();
        if (handleType == 2 || handleType == 4) {
            List<DTOFamilyMember> mList = FamilyMememberController.getAllFamilyByUser();
            if (mList != null && mList.size() > 0) {
                for (DTOFamilyMember user : mList) {
                    if (!userId.equalsIgnoreCase(user.getEntityId())) {
                        InviteFamily mInviteFamily = new InviteFamily();
                        mInviteFamily.setUser(user);
                        results.add(mInviteFamily);
                    }
                }
                return results;
            }
        } else {
            ArrayList<DTOShareStatus> mShareStatus = mDTOTask.getShareStatuses();
            if (mShareStatus != null) {
                for (DTOShareStatus dtoStatus : mShareStatus) {
                    DTOFamilyMember mUser = getUserBase(dtoStatus.getUserId());
                    if (mUser != null) {
                        InviteFamily mInviteFamily = new InviteFamily();
                        mInviteFamily.setUser(mUser);
                        mInviteFamily.setStatus(dtoStatus.getShareStatus());
                        results.add(mInviteFamily);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Linear search of a fresh family query for an exact id match, returning null when the query
     * is null or nothing matches. It is called once per share status, so the query runs again on
     * each call.
     */
    private DTOFamilyMember getUserBase(String userId) {
        List<DTOFamilyMember> mList = FamilyMememberController.getAllFamilyByUser();
        if (mList == null) return null;
        DTOFamilyMember user = null;

        for (Iterator<DTOFamilyMember> iterator = mList.iterator(); iterator.hasNext(); ) {
            user = iterator.next();
            if (userId.equals(user.getEntityId())) {
                return user;
            }
        }

        return null;

    }

    /**
     * The empty view is shown in place of the list when the adapter has no rows.
     */
    private void initFamilyAdapter() {
        mFamilyAdapter = new FamilyAdapter();
        mlistViewMatterFamily.setAdapter(mFamilyAdapter);

        View mEmptyView = findViewById(R.id.txtMatterFamilyEmptyView);
        mlistViewMatterFamily.setEmptyView(mEmptyView);
    }

    /**
     * Looks up the local id stored for this task id and schedules the alarm under it through the
     * parent.
     */
    private void setAlarm(String alarmId, String content) {
        int m_id = DTOToDoTaskController.queryMatterId(alarmId);
        setAlarmClock(m_id, content);
    }

    /**
     * Does nothing when the task id is null. Builds a local copy of the edited task under the
     * returned id; only the update path stores it. New tasks send share invites instead, and those
     * callbacks dismiss the loading dialog.
     */
    private void saveMatterSuccess(String taskId) {
        if (taskId != null) {
            DTOToDoTask mDtoTask = DTOToDoTask.copyDTO(taskId, getToToTask(), isMarkImportant, null, TimeUtil.toDays(mCalendar.getTimeInMillis()));
            mDtoTask.getTask().setId(taskId);
            if (handleType == 2 || handleType == 4) {
                inviteFamillies(taskId);
            } else {
                dismissLoadingDialog();
                DTOToDoTaskController.updateTask(taskId, mDtoTask);
            }

            // Runs for both create and update; the alarm text comes from the parent's
            // getAlarmTitle.
            setAlarm(taskId, getAlarmTitle());


            // Tasks created from a recommendation (type 4) open the main list instead of returning
            // a result. Other modes pass back the dates and handleType so the caller can refresh.
            if (handleType == 4) {
                launchScreen(MatterMainAct.class);
            } else {
                Intent mIntent = new Intent();
                Bundle extras = new Bundle();
                extras.putLong("extra:startDate", startDate);
                extras.putLong("extra:resultDate", resultDate);
                extras.putInt("extra:handleType", handleType);
                mIntent.putExtras(extras);

                setResult(RESULT_CODE, mIntent);
                finish();
            }

            // Posted after finish or the launch in both branches, so the home cards reload the
            // changed task.
            DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_CARDS_HOME);
        }


    }

    @Override
    protected void saveMatter() {
        // Parent work runs first, and a request goes out only if the inputs pass validation. Only
        // types 2, 3 and 4 send a request, and the loading dialog shown here is closed by that
        // request's callbacks.
        super.saveMatter();
        if (checkIsFieldsInputValid()) {
            alertLoadingProgress();
            switch (handleType) {
                case 3:
                    updateMatter();
                    break;
                case 2:
                case 4:
                    addMatter();
                    break;
            }
        }

    }

    /**
     * Creates the task from the form data with the current important flag. Success passes the new
     * task id to saveMatterSuccess; failure only dismisses the loading dialog.
     */
    private void addMatter() {
        ToDoTask mToDoTask = getToToTask();

        RestApi.get().createTodoTask(mToDoTask.getPrototype(), mToDoTask.getTitle(), mToDoTask.getDescription(), mToDoTask.getStartDate(),
                mToDoTask.getAlertBefore(), isMarkImportant, new RequestCallback<DTOSaveMatterResponse>() {

                    @Override
                    public void onSuccess(Object tag, DTOSaveMatterResponse mDTOSaveMatterResponse) {
                        saveMatterSuccess(mDTOSaveMatterResponse.getTaskId());
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Same flow as addMatter but targets the task's existing id; the id returned by the server
     * then drives the local update in saveMatterSuccess.
     */
    private void updateMatter() {
        ToDoTask mToDoTask = getToToTask();

        RestApi.get().updateTodoTask(mToDoTask.getId(), mToDoTask.getTitle(), mToDoTask.getDescription(), mToDoTask.getStartDate(), mToDoTask.getAlertBefore(), isMarkImportant, new RequestCallback<DTOSaveMatterResponse>() {

            @Override
            public void onSuccess(Object tag, DTOSaveMatterResponse mDTOSaveMatterResponse) {
                saveMatterSuccess(mDTOSaveMatterResponse.getTaskId());
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Collects the ids of the family entries ticked for invite and shares the task with them. With
     * none ticked, it just dismisses the loading dialog that saveMatter opened.
     */
    private void inviteFamillies(String contentId) {
        ArrayList<Entity> mArrayListInviteFamliy = getShareFamily();
        if (mArrayListInviteFamliy.size() > 0) {
            ArrayList<String> userIds = new ArrayList<String>();
            for (Entity bean : mArrayListInviteFamliy) {
                userIds.add(bean.getId());
            }
            shareFamliy(Entity.EntityType.TODO_TASK, contentId, userIds);
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Deletes the task on the server behind a loading dialog. On success it returns the deleted
     * task's start date with handleType 1, finishes and triggers a home refresh; on error it shows
     * the server's message.
     */
    private void deteleTask(String id) {
        alertLoadingProgress();
        RestApi.get().deleteTodoTask(id, new RequestCallback<BaseObject>() {

            @Override
            public void onSuccess(Object tag, BaseObject t) {
                dismissLoadingDialog();
                ToastUtil.showToast(getApplicationContext(), R.string.msg_detete_success);

                Intent mIntent = new Intent();
                Bundle extras = new Bundle();
                extras.putLong("extra:startDate", mDTOTask.getTask().getStartDate());
                extras.putInt("extra:handleType", 1);
                mIntent.putExtras(extras);
                setResult(RESULT_CODE, mIntent);
                finish();
                DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_CARDS_HOME);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(getApplicationContext(), message);
                Trace.i("delete task->errorCode=" + errorCode);
            }
        });
    }

    /**
     * Includes only entries whose invite flag was set through a row's check listener.
     */
    private ArrayList<Entity> getShareFamily() {
        ArrayList<Entity> mArrList = new ArrayList<Entity>();
        for (InviteFamily bean : mArrayListFamily) {
            if (bean.isInvite()) {
                mArrList.add(bean.getUser().getEntity());
            }
        }
        return mArrList;
    }

    /**
     * Both outcomes close the loading dialog and show a toast.
     */
    private void shareFamliy(Entity.EntityType contentType, String contentId, ArrayList<String> userIds) {
        RestApi.get().shareContentToUsers(contentType, contentId, userIds, new RequestCallback<BaseObject>() {

            @Override
            public void onSuccess(Object tag, BaseObject t) {
                dismissLoadingDialog();
                ToastUtil.showToast(mContext, R.string.matter_invite_successfull);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(mContext, message);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only place isMarkImportant is written; the value goes into the next create or update
        // request.
        isMarkImportant = isChecked;
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own views first; here only the delete row is handled, by asking
        // for confirmation.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llDeteleMatter:
                showDelDialog();
                break;
        }
    }

    private void showDelDialog() {

        // The listener is attached after show. Confirm deletes only when the task is present;
        // cancel does nothing.
        CommonDelDialogFragment mDialog = CommonDelDialogFragment.newInstance(getString(R.string.dialog_msg_del));
        mDialog.show(getSupportFragmentManager(), null);
        mDialog.setDeleteDialogClickListener(new CommonDelDialogFragment.DeleteDialogClickListener() {

            @Override
            public void onConfirm() {
                ToDoTask mTodoTask = mDTOTask.getTask();
                if (mTodoTask != null) {
                    Trace.w("delete task,->id=" + mTodoTask.getId());
                    deteleTask(mTodoTask.getId());
                }
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * Reads mArrayListFamily directly, so list changes appear on the next bind; getItemId returns
     * 0 for every row.
     */
    class FamilyAdapter extends BaseAdapter {
        /**
         * Shared holder reference, reassigned on each getView call to the holder of the row being
         * bound.
         */
        ViewHolder mViewHolder;

        public FamilyAdapter() {

        }

        @Override
        public int getCount() {
            return mArrayListFamily.size();
        }

        @Override
        public Object getItem(int position) {

            return mArrayListFamily.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view reuses the holder stored in its tag instead of looking up its
            // children again.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_matter_family, null);

                mViewHolder.mImgFamliy = (InviteFamilyCircleImageView) convertView.findViewById(R.id.imgFamily);
                mViewHolder.mTxtFamliyName = (TextView) convertView.findViewById(R.id.txtMatterFamliyName);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            DTOFamilyMember mUser = mArrayListFamily.get(position).getUser();
            if (mUser != null) {
                ImageLoaderManager.displayImage(mUser.getProfilePicture(), mViewHolder.mImgFamliy);
                mViewHolder.mTxtFamliyName.setText(mUser.getUserName());
            }

            // New-task rows get a fresh check listener bound to this position, replacing any
            // earlier one on a recycled view. Existing-task rows show the share status and cannot
            // be tapped.
            if (handleType == 2 || handleType == 4) {
                new InviteFamilyCheck(position).SetInviteFamilyCircle(mViewHolder.mImgFamliy);
            } else {
                mViewHolder.mImgFamliy.setShareStates(mArrayListFamily.get(position).getStatus());
                mViewHolder.mImgFamliy.setClickable(false);
            }

            return convertView;
        }

        class InviteFamilyCheck {

            /**
             * 记录条目的position
             */
            private int mPosition;

            public InviteFamilyCheck(int position) {
                mPosition = position;
            }

            /**
             * 设置分享状态
             */
            public void SetInviteFamilyCircle(InviteFamilyCircleImageView img) {
                // A null image view is skipped. The listener writes the checked state into the
                // list entry at the captured position, which getShareFamily reads when invites are
                // sent.
                if (img != null) {
                    img.setInviteClickListener(new InviteFamilyCircleImageView.InviteClickListener() {

                        @Override
                        public void onCheckedImg(boolean isChecked) {
                            InviteFamily inviteF = mArrayListFamily.get(mPosition);
                            inviteF.setInvite(isChecked);
                        }
                    });
                }
            }
        }

    }

    /**
     * Child views of one family row, kept in the row's tag.
     */
    class ViewHolder {
        private InviteFamilyCircleImageView mImgFamliy;
        private TextView mTxtFamliyName;
    }

}
