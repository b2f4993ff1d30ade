/*
 * Scans QR codes with the camera and routes each recognised code. A device code leads to a
 * serial-number lookup that opens the device detail screen, and a family member code leads to a
 * user lookup that opens the scanned member screen. Reads from QRCodeReaderView arrive in
 * onQRCodeRead, pass the isSynchronizing gate, are classified in callBackResult and are then sent
 * to one of the two RestApi requests. The camera runs only between onResume and onPause.
 */
package com.zalsarel.android.mo;

import android.graphics.PointF;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.entity.DTODevice;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.IDHelper;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.widget.ViewfinderView;

/**
 *
 * QRCode 扫描处理界面
 */
public class QRCodeScanner extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {
	public static final String PARAM_SCAN_MESSAGE = "param_scan_message";

	/**
	 * This gate makes later reads of a code ignored while one is being handled. It is cleared for an
	 * unrecognised code, on a request error and in onStop.
	 */
	private boolean isSynchronizing = false;
	private QRCodeReaderView mQRCodeReaderView;
	private ViewfinderView mViewfinderView;
	private TextView mQrcodeScanMsg;
	/**
	 * Optional prompt from the launching extras, set as the text of qrcodeScanMsg in
	 * onInitilizeView.
	 */
	private String mScanMessage = null;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_zxing_qrcode);
	}

	@Override
	protected void onReceiveArguments(Bundle extras) {
		super.onReceiveArguments(extras);
		mScanMessage = extras.getString(PARAM_SCAN_MESSAGE);
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
		// The passed values are ignored; the bar is always enabled, with the scan title and no
		// side drawables.
		super.onConfigNavigationMenu(true, 0, R.string.title_scan_qrcode, 0);
	}

	@Override
	protected void onInitilizeView() {
		mQRCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		mQRCodeReaderView.setOnQRCodeReadListener(this);
		mViewfinderView = (ViewfinderView) findViewById(R.id.mViewfinderView);
		mViewfinderView.setCropAreaView(findViewById(R.id.cropAreaView));
		mQrcodeScanMsg = (TextView) findViewById(R.id.qrcodeScanMsg);
		mQrcodeScanMsg.setText(mScanMessage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera starts on every resume and pairs with stopCamera in onPause.
		mQRCodeReaderView.startCamera();
	}

	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		// The flag is set before the code is classified. A code that is neither a device code nor
		// a family member code clears it again in callBackResult.
		if (!isSynchronizing) {
			isSynchronizing = true;
			Trace.e("scaned barcode result: " + text);
			callBackResult(text);
		}
	}

	public void cameraNotFound() {
	}

	public void QRCodeNotFoundOnCamImage() {
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stop camera on pause
		mQRCodeReaderView.stopCamera();
	}

	private synchronized void callBackResult(String scannedUrl) {
		// IDHelper extracts the serial number or the user id from the scanned text before the
		// lookup starts, and the gate stays set until that request returns.
		if (IDHelper.isDeviceQRCode(scannedUrl)) {
			String serialNumber = IDHelper.parserSerialNumber(scannedUrl);
			detectBySerialNumber(serialNumber);
		} else if (IDHelper.isFamilyMemberQRCode(scannedUrl)) {
			final String userId = IDHelper.parserUserId(scannedUrl);
			detectByFamilyMemberId(userId);
		} else {
			isSynchronizing = false;
		}
	}

	private void detectBySerialNumber(String serialNumber) {
		alertLoadingProgress();
		RestApi.get().retrieveDeviceBySerialNumber(serialNumber, new RequestCallback<DTODevice>() {
			@Override
			public void onSuccess(Object tag, DTODevice t) {
				// On success the gate is left set, since this screen finishes and the device
				// detail screen is told the device is new.
				dismissLoadingDialog();
				Bundle extras = new Bundle();
				extras.putString(RadarDeviceDetailActivity.PARAM_DEVICE_MAC_ADDRESS, t.getBtMac());
				extras.putBoolean(RadarDeviceDetailActivity.PARAM_DEVICE_ISNEW_DEVICE, true);
				launchScreen(RadarDeviceDetailActivity.class, extras);
				finish();
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(QRCodeScanner.this, message);
				// Errors reopen the gate so the user can scan again without leaving the screen.
				isSynchronizing = false;
			}
		});
	}

	private void detectByFamilyMemberId(final String mMemberId) {
		alertLoadingProgress();
		Trace.i("detect family member id:" + mMemberId);
		RestApi.get().retrieveUserBaseInformation(mMemberId, new RequestCallback<DTOFamilyMember>() {
			@Override
			public void onSuccess(Object tag, DTOFamilyMember t) {
				dismissLoadingDialog();
				// This screen does not finish here. The gate stays set until onStop runs once the
				// new screen covers it, so reads in between are dropped.
				launchFamilyDetailScreen(mMemberId, t.getProfilePicture());
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				isSynchronizing = false;
			}
		});
	}

	private void launchFamilyDetailScreen(final String mMemberId, final String avatar) {
		Bundle bd = new Bundle();
		bd.putString("param_family_member_id", mMemberId);
		bd.putString("param_family_member_avatar", avatar);
		launchScreen(ScannedFamilyMemberInfoActivity.class, bd);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Coming back to this screen after the member screen therefore accepts new scans.
		isSynchronizing = false;
	}

}
