/*
 * Drives a firmware update screen from one state value, upgradeType, which each confirmed button
 * tap moves on by a step. The arguments supply the device address and a DTOFirmware. initView
 * builds a FirmwareUpdateManager and picks the starting state by checking whether a file with the
 * expected MD5 is already on disk. executeCommand either starts a download, whose callbacks
 * onProgress, onFail and onSuccess report back, or runs the battery and hardware checks and hands
 * the file to the subclass. onSuccess re-enters executeCommand, so a finished download goes
 * straight on to those checks.
 */
package com.zalsarel.android.mo.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOFirmware;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.DialogTool;
import com.zalsarel.android.mo.util.FirmwareUpdateManager;
import com.zalsarel.android.mo.util.MD5Utils;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.util.Utils;

public abstract class FirmwareUpgradeFragment extends BaseFragment implements
        View.OnClickListener, FirmwareUpdateManager.UpdateListener {
    public interface FirmwareUpgradeListener {
        public static final int SCALE_UPGRADE_SUCCESS = 1;
        public static final int SCREEN_UPGRADE_SUCCESS = 2;
        public static final int SCALE_UPGRADE_FAIL = 3;
        public static final int SCREEN_UPGRADE_FAIL = 4;

        public void onUpgradeFile(int deviceType, String filePath);

        public void onUpgradeSuccess(int deviceType);
    }

    /**
     * Values held in upgradeType. onClick ignores taps in NO_UPDATE_TYPE and UPGRADE_SUCCESS_TYPE.
     * updateStateText has no branch for UPGRADE_FAIL_TYPE, so storing that value leaves the button
     * looking as it was.
     */
    public static final int NO_UPDATE_TYPE = 1;
    public static final int ENABLE_UPDATE_TYPE = 2;
    public static final int DOWNLOADING_TYPE = 3;
    public static final int UPGRADE_PREPARED_TYPE = 4;
    public static final int UPGRADEING_TYPE = 5;
    public static final int UPGRADE_SUCCESS_TYPE = 6;
    public static final int UPGRADE_FAIL_TYPE = 7;
    /**
     * Battery level below which executeCommand refuses to start. A BAT of 15 shows the charge
     * toast, while a BAT of 20, or a BAT of 0, goes on to the hardware check.
     */
    protected static final int THREDSHOLD_MINIUM_DFU_POWER = 20;

    protected FirmwareUpgradeListener mFirmwareUpgradeListener;

    public void setFirmwareUpgradeListener(
            FirmwareUpgradeListener firmwareUpgradeListener) {
        this.mFirmwareUpgradeListener = firmwareUpgradeListener;
    }

    private Button updateStateBtn;
    private ProgressBar downloadProgressbar;
    private TextView upgradeDesText;
    private TextView firmwareUpgradeText;

    protected String scaleMacAddress;
    protected DTOFirmware firmware;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment; view changes posted through it run on that thread.
     */
    protected Handler mHandler = new Handler();

    private int upgradeType;
    private FirmwareUpdateManager mFirmwareUpdateManager;
    protected abstract String getTranslatedDeviceName();

    protected abstract boolean checkHardwareVersionSatiesfied();

    /**
     * Returns an empty string when there is no firmware; otherwise it returns the name
     * Utils.splitNameByURL takes from file1's URL. The same name serves as the manager's download
     * name and is used to rebuild the local path.
     */
    private String getDownloadFileName() {
        String downName = "";
        if (firmware != null) {
            downName = Utils.splitNameByURL(firmware.getBTSW().getFile1().getUrl());
        }
        return downName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must be non-null here. A missing firmware leads initView to
        // NO_UPDATE_TYPE.
        scaleMacAddress = args.getString("scaleMacAddress");
        firmware = (DTOFirmware) args.getSerializable("firmware");
        // Until initView sets the real starting state, getUpgreadeState reports the upgrading
        // state.
        upgradeType = UPGRADEING_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firmware_upgrade,
                container, false);
        initView(view);
        return view;
    }

    public int getUpgreadeState() {
        return upgradeType;
    }

    private void initView(View parent) {
        updateStateBtn = (Button) parent.findViewById(R.id.stateBtn);
        downloadProgressbar = (ProgressBar) parent.findViewById(R.id.progressbar);
        upgradeDesText = (TextView) parent.findViewById(R.id.upgradeDesText);
        firmwareUpgradeText = (TextView) parent.findViewById(R.id.firmwareUpgradeText);
        if (firmware != null)
            upgradeDesText.setText(firmware.getBTSW().getDescription());

        // isExistFirmwareFile depends on this manager for the download directory, so the manager
        // must exist before the file check below.
        mFirmwareUpdateManager = new FirmwareUpdateManager(getActivity(), firmware, getDownloadFileName());
        mFirmwareUpdateManager.setUpdatelistener(this);
        updateStateBtn.setOnClickListener(this);
        // A file whose MD5 already matches skips the download step and offers the upgrade at once.
        if (isExistFirmwareFile()) {
            updateStateText(UPGRADE_PREPARED_TYPE);
        } else {
            int enabelUpdateType = firmware != null ? ENABLE_UPDATE_TYPE : NO_UPDATE_TYPE;
            updateStateText(enabelUpdateType);
        }
    }


    /**
     * Full path of the firmware file on disk. It is rewritten by onSuccess and by every
     * isExistFirmwareFile call made while firmware is present.
     */
    private String absFirmwarePath;

    private boolean isExistFirmwareFile() {
        boolean ready = false;
        if (firmware != null) {
            // Directory and name are joined with no separator, so the download path must already
            // end with one. absFirmwarePath is updated even when the MD5 check then fails.
            absFirmwarePath = new StringBuilder(String.valueOf(mFirmwareUpdateManager.getDownloadPath())).append(getDownloadFileName()).toString();
            ready = MD5Utils.isFileMD5Enable(absFirmwarePath, firmware.getBTSW().getFile1().getMd5());
        }
        return ready;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stateBtn:
                // Every other state, including downloading and upgrading, asks for confirmation.
                // executeCommand then does nothing for the states it has no branch for.
                if (upgradeType != NO_UPDATE_TYPE
                        && upgradeType != UPGRADE_SUCCESS_TYPE) {
                    showUserConfirmDialog();
                }
                break;
        }
    }

    private void showUserConfirmDialog() {
        DialogTool.showAlterDialog(getActivity(), R.string.common_tip_title,
                R.string.message_dfu_confirm, R.string.message_dfu_later_on,
                R.string.dialog_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executeCommand();
                    }
                });
    }

    /**
     * Moves the state on by one step and is also re-entered from onSuccess. ENABLE starts a
     * download. PREPARED checks the battery and hardware, then verifies the file again before
     * handing it off. Any other state has no effect.
     */
    private void executeCommand() {
        if (upgradeType == NO_UPDATE_TYPE) {
            return;
        }
        if (upgradeType == ENABLE_UPDATE_TYPE) {
            if (upgradeType != DOWNLOADING_TYPE) {
                updateStateText(DOWNLOADING_TYPE);
                mFirmwareUpdateManager.showDownloadDialog();
            }
        } else if (upgradeType == UPGRADE_PREPARED_TYPE) {
            // A failed battery check only shows a toast. The state stays PREPARED, so a later tap
            // can retry.
            if (firmware.getBAT() != 0
                    && firmware.getBAT() < THREDSHOLD_MINIUM_DFU_POWER) {
                String noPlug = getString(R.string.device_dfu_charge_required);
                ToastUtil.showToast(MoApplication.getApplication(),
                        noPlug);
            } else if (checkHardwareVersionSatiesfied()) {
                if (upgradeType != UPGRADEING_TYPE) {
                    upgradeType = UPGRADEING_TYPE;
                    // Checking again means a file that no longer matches its MD5 sends the state
                    // back to ENABLE, so the next tap downloads it anew. This call also resets
                    // absFirmwarePath, so the path handed on is built from the download directory,
                    // not taken from onSuccess.
                    if (!isExistFirmwareFile()) {
                        int enabelUpdateType = firmware == null ? NO_UPDATE_TYPE
                                : ENABLE_UPDATE_TYPE;
                        upgradeType = enabelUpdateType;
                    } else {
                        startFirmwareUpgrade(scaleMacAddress, absFirmwarePath);
                    }
                    // After a successful hand-off, this repeats the upgrading layout that
                    // startFirmwareUpgrade already applied.
                    updateStateText(upgradeType);
                }
            }
        }
    }

    public String getAbsFirmwarePath() {
        return absFirmwarePath;
    }

    /**
     * Switches the UI to upgrading before calling the subclass hook, so the state already reads as
     * upgrading while the subclass starts the transfer.
     */
    private void startFirmwareUpgrade(String scaleMacAddress,
                                      String filePath) {
        updateStateText(UPGRADEING_TYPE);
        onFirmwareFilePrepared(scaleMacAddress, filePath);
    }

    /**
     * Subclass hook that receives the device address and a path whose file passed the MD5 check.
     */
    protected abstract void onFirmwareFilePrepared(String scaleMacAddress, String filePath);

    /**
     * This helper, upgradeStateDes and updateDfuStateText post through mHandler. Callers on
     * another thread therefore see the change only once the handler's thread processes the
     * message.
     */
    protected void updateProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgressbar.setProgress(progress);
            }
        });
    }

    protected void upgradeStateDes(final String content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                firmwareUpgradeText.setText(content);
            }
        });
    }

    protected final void updateDfuStateText(final int stateType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateStateText(stateType);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager exists only after initView has run, and it is told to cancel when the
        // fragment is destroyed.
        mFirmwareUpdateManager.cancelUpdate();
    }

    @Override
    public void onProgress(int progress) {
        // Writes to the views directly, unlike the posting helpers, and shows the percentage on
        // the button; for example, 42 becomes "42%".
        updateStateBtn.setText(new StringBuilder().append(progress).append("%").toString());
        downloadProgressbar.setProgress(progress);

        Trace.e("progress:" + progress);
    }

    private void updateStateText(int upgradeType) {
        // Stores the state before drawing it, so each change made through here keeps upgradeType
        // and the button in step.
        this.upgradeType = upgradeType;
        switch (upgradeType) {
            case NO_UPDATE_TYPE:
                updateStateBtn.setText(R.string.latest_version1);
                updateStateBtn.setBackgroundResource(R.drawable.firmware_unenabled_selector);
                updateStateBtn.setTextColor(getActivity().getResources().getColor(R.color.dark_grey_color));
                break;
            case ENABLE_UPDATE_TYPE:
                updateStateBtn.setText(R.string.download_firmware_package);
                updateStateBtn.setBackgroundResource(R.drawable.firmware_selector_bg);
                updateStateBtn.setTextColor(getActivity().getResources().getColor(R.color.main_blue_color));
                break;
            case DOWNLOADING_TYPE:
                updateStateBtn.setBackgroundResource(R.drawable.firmware_unenabled_selector);
                updateStateBtn.setTextColor(getActivity().getResources().getColor(R.color.dark_grey_color));
                updateStateBtn.setText("0%");
                downloadProgressbar.setVisibility(View.VISIBLE);
                downloadProgressbar.setProgress(0);
                break;
            case UPGRADE_PREPARED_TYPE:
                updateStateBtn.setText(R.string.update_begin);
                updateStateBtn.setBackgroundResource(R.drawable.firmware_selector_bg);
                updateStateBtn.setTextColor(getActivity().getResources().getColor(R.color.main_blue_color));
                downloadProgressbar.setProgress(0);
                break;
            case UPGRADEING_TYPE:
                updateStateBtn.setText(R.string.updatting);
                updateStateBtn.setBackgroundResource(R.drawable.firmware_unenabled_selector);
                updateStateBtn.setTextColor(getActivity().getResources().getColor(R.color.dark_grey_color));
                downloadProgressbar.setVisibility(View.VISIBLE);
                downloadProgressbar.setProgress(0);
                break;
            case UPGRADE_SUCCESS_TYPE:
                updateStateBtn.setText(R.string.latest_version1);
                updateStateBtn.setBackgroundResource(R.drawable.firmware_unenabled_selector);
                updateStateBtn.setTextColor(getActivity().getResources().getColor(R.color.dark_grey_color));
                break;
        }
    }

    @Override
    public void onFail(String error) {
        // The state is reset even when the fragment is detached. The views and the toast are
        // touched only while an activity is attached, because updateStateText needs getActivity()
        // for its colors.
        upgradeType = ENABLE_UPDATE_TYPE;
        if (getActivity() != null) {
            updateStateText(ENABLE_UPDATE_TYPE);
            updateStateBtn.setTextColor(getActivity().getResources().getColor(R.color.main_blue_color));
            ToastUtil.showToast(getActivity(), error);
        }
        Trace.e("error:" + error);
    }

    @Override
    public void onSuccess(int progress, String filePath) {
        // When firmware is present, the file check inside executeCommand replaces this path.
        absFirmwarePath = filePath;
        updateStateText(UPGRADE_PREPARED_TYPE);

        Trace.e("filePath:" + filePath);
        // Re-entering executeCommand in the PREPARED state goes on to the battery and hardware
        // checks, so a finished download starts the upgrade without another tap.
        executeCommand();
    }

    protected final void updateDeviceVersionToCloud(int deviceType) {
        // A deviceType of 0 is reported as SCALE, and any other value as DISPLAY.
        String deviceName = (deviceType == 0) ? "SCALE"
                : "DISPLAY";
        if (firmware != null && firmware.getBTSW() != null) {
            String swVersion = firmware.getBTSW().getVersion();
            String hwVersion = firmware.getBTSW().getHwVersion();

            // Sends the versions taken from the firmware description. Both callbacks only log, so
            // a failed request is not repeated here.
            RestApi.get().updateScaleSwVersion(deviceName, scaleMacAddress,
                    swVersion, hwVersion, new RequestCallback<BaseObject>() {
                        @Override
                        public void onSuccess(Object tag, BaseObject response) {
                            Trace.i("updateDeviceVersionToCloud.. success");
                        }

                        @Override
                        public void onResponseError(int errorCode, String message) {
                            Trace.i("updateDeviceVersionToCloud.. onResponseError: "+message);
                        }
                    });
        }
    }

    public void onBLEReopened() {
        // Clears the description and posts the return to PREPARED. The progress bar, however, is
        // reset at once on the calling thread, while the state change takes effect only when
        // mHandler runs it.
        upgradeStateDes(null);
        updateDfuStateText(UPGRADE_PREPARED_TYPE);
        downloadProgressbar.setProgress(0);
    }
}
