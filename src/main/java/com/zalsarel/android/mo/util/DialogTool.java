/*
 * Static helpers that build a dialog and show it at once. The first group uses AlertDialog.Builder
 * with text from resource ids or strings, and runs the caller's listener on the confirming button.
 * The second group fills a CommonDialog2 with resource text, images and buttons, or shows a
 * ScreenDFUWarningDialog. No method returns its dialog, so callers can react only through the
 * listeners they pass in.
 */
package com.zalsarel.android.mo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.fragment.dialog.CommonDialog2;
import com.zalsarel.android.mo.fragment.dialog.CommonDialog2.OnClosedClickListener;
import com.zalsarel.android.mo.fragment.dialog.ScreenDFUWarningDialog;
import com.zalsarel.android.mo.fragment.dialog.ScreenDFUWarningDialog.OnDFUDialogListener;
import com.zalsarel.android.mo.framework.GlobalSettings;

/**
 * 弹出对话框。
 */
public class DialogTool {

	/**
	 * Not cancelable, so Back and taps outside are ignored and only the confirm button closes the
	 * dialog.
	 */
	public static void showAlterDialog(Activity activity, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		// set dialog message
		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.confirm, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	/**
	 * Confirm runs the caller's listener and cancel only dismisses. Either button also closes the
	 * dialog, since AlertDialog dismisses after a button's listener runs.
	 */
	public static void showMarkConfirmDialog(Activity activity, int msgId,
			OnClickListener btnOnClickListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		// set dialog message
		alertDialogBuilder.setMessage(msgId).setCancelable(false)
				.setPositiveButton(R.string.confirm, btnOnClickListener);
		alertDialogBuilder.setNegativeButton(R.string.cancel,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}
	
	/**
	 * The String version for any Context; the title and button label come from the caller.
	 */
	public static void showAlterDialog(Context activity, String title,
			String msg, String positiveBtnText) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		alertDialogBuilder.setTitle(title);
		// set dialog message
		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton(positiveBtnText, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Cancelable, and the negative button has a null listener, so Back, an outside tap or the
	 * negative button closes the dialog without calling mConfirmListener.
	 */
	public static void showWeightDelConfirmDialog(Context mContext,int msgId,int negativeMsgId,int positiveMsgId,
			OnClickListener mConfirmListener){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		// set dialog message
		alertDialogBuilder.setMessage(msgId).setCancelable(true)
				.setPositiveButton(positiveMsgId, mConfirmListener)
				.setNegativeButton(negativeMsgId, null);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	
	/**
	 * All text comes from resource ids. Positive runs mPositiveListener, negative only dismisses,
	 * and Back is ignored.
	 */
	public static void showAlterDialog(Context activity, int title, int msg,int nagative,int positive,
			DialogInterface.OnClickListener mPositiveListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		alertDialogBuilder.setTitle(title);
		// set dialog message
		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton(positive, mPositiveListener);
		alertDialogBuilder.setNegativeButton(nagative,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	/**
	 * A single cancelable button. btnLinstener may be null, in which case the button just closes
	 * the dialog.
	 */
	public static void showPositiveMessageDialog(Context context, String title, String msg, String positiveBtnText,
			OnClickListener btnLinstener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		// set dialog message
		alertDialogBuilder.setMessage(msg).setCancelable(true).setPositiveButton(positiveBtnText, btnLinstener);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	/**
	 * Only the title, message and button text are fixed here; what the button does is up to
	 * btnLinstener.
	 */
	public static void showOpenBLESettingDialog(Activity context, OnClickListener btnLinstener){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(R.string.dialog_title_open_ble);
		// set dialog message
		alertDialogBuilder.setMessage(R.string.dialog_message_open_ble).setCancelable(true).setPositiveButton(R.string.dialog_positive_btn_open_ble, btnLinstener);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	public static void showWeightingAbnormalErrorDialog(Context context,boolean isAgainDisplay,OnClosedClickListener checkBoxListener){
		// show() is called first, and every setter below runs on a dialog that is already showing.
		CommonDialog2 mDialog = new CommonDialog2(context);
		mDialog.show();
		mDialog.setTitle(context.getString(R.string.dialog_physique_pregnant_tip));
		mDialog.setContent(context.getString(R.string.dialog_weight_exception_tip));
		mDialog.setImage(R.drawable.dialog_regist_first_tip_icon);
		mDialog.setBottomContent(context.getString(R.string.dialog_phone_tip));
		// The helpline number is chosen by GlobalSettings.isGlobal() and placed into the phone_tip
		// format string.
		String phone = String.format(context.getString(R.string.phone_tip), 
				GlobalSettings.isGlobal()?context.getString(R.string.customer_service_global_phone): context.getString(R.string.customer_service_normal_phone));
		mDialog.setPhoneText(phone);
		// checkBoxListener is attached only when isAgainDisplay is true; otherwise it is ignored,
		// as in the other checkbox methods here.
		if(isAgainDisplay){
			mDialog.setCheckBoxEnabled(isAgainDisplay);
			mDialog.setOnClosedClickListener(checkBoxListener);
		}
	}
	
	/**
	 * Content only, with no title, image or phone line; checkbox handling matches
	 * showWeightingAbnormalErrorDialog.
	 */
	public static void showHoldBabyModeDialog(Context context,boolean isAgainDisplay,OnClosedClickListener checkBoxListener){
		CommonDialog2 mDialog = new CommonDialog2(context);
		mDialog.show();
		mDialog.setContent(context.getString(R.string.dialog_hold_baby_weight_tip));
		if(isAgainDisplay){
			mDialog.setCheckBoxEnabled(isAgainDisplay);
			mDialog.setOnClosedClickListener(checkBoxListener);
		}
		
	}
	
	/**
	 * Title and message only, with no checkbox and no listener, so the caller gets no callback.
	 */
	public static void showWeightingScaleAbnormalErrorDialog(Context context) {
		CommonDialog2 mDialog = new CommonDialog2(context);
		mDialog.show();
		mDialog.setTitle(context.getString(R.string.dialog_physique_pregnant_tip));
		mDialog.setContent(context.getString(R.string.dialog_scale_bad));
	}
	
	/** 正常模式，显示有关体重秤不能想正常状态转换问题 */
	public static void showNormalStateSwithModeDialog(Context context,
			boolean isAgainDisplay, OnClosedClickListener checkBoxListener) {
		// The same title and phone line as the abnormal-weight dialog, plus an image, a mode name
		// and a mode tip for the normal scale mode.
		CommonDialog2 mDialog = new CommonDialog2(context);
		mDialog.show();
		mDialog.setTitle(context
				.getString(R.string.dialog_physique_pregnant_tip));
		mDialog.setImage(R.drawable.dialog_physique_mo_icon);
		mDialog.setContent(context
				.getString(R.string.dialog_physique_pregnant_tip_first_step));
		mDialog.setScaleModelText(context
				.getString(R.string.scale_model_normal));
		mDialog.setScaleModelTipText(context
				.getString(R.string.scale_model_normal_tip));
		String phone = String.format(
				context.getString(R.string.phone_tip),
				GlobalSettings.isGlobal() ? context
						.getString(R.string.customer_service_global_phone)
						: context
								.getString(R.string.customer_service_normal_phone));
		mDialog.setPhoneText(phone);
		if (isAgainDisplay) {
			mDialog.setCheckBoxEnabled(isAgainDisplay);
			mDialog.setOnClosedClickListener(checkBoxListener);
		}
	}
	
	/**
	 * The close listener is attached unconditionally here, and the checkbox is never enabled. The
	 * red negative button has a null listener.
	 */
	public static void showWeightingInputAntenatalErrorDialog(Context context,OnClosedClickListener checkBoxListener){
		CommonDialog2 mDialog = new CommonDialog2(context);
		mDialog.show();
		mDialog.setOnClosedClickListener(checkBoxListener);
		mDialog.setContent(context.getString(R.string.dialog_input_antenatal_tip));
		mDialog.setNegativeBtn(context.getString(R.string.dialog_input_antenatal), context.getResources().getColor(R.color.red_color), R.drawable.dialog_antenatal_btn_bg, null);
	}
	
	/**
	 * Blue Yes and No buttons: Yes runs confirmListener and No has a null listener. The content is
	 * pushed down by a 10f margin from Utils.dp2px.
	 */
	public static void showBabyWeightInterruptDialog(Context context,OnClickListener confirmListener){
		CommonDialog2 mDialog = new CommonDialog2(context);
		mDialog.show();
		mDialog.setContent(context.getString(R.string.baby_weight_exit_tip));
		mDialog.setContentTopMargin(Utils.dp2px(context, 10f));
		mDialog
		.setNegativeBtn(
				context.getString(R.string.text_no),
				context.getResources().getColor(
						R.color.main_blue_color),
				R.drawable.dialog_common_negative_blue_btn_bg,
				null)
				.setPositiveBtn(
						context.getString(R.string.text_yes),
						context.getResources()
								.getColor(R.color.main_blue_color),
						R.drawable.dialog_common_positive_blue_btn_bg,
						confirmListener);
				
	}
	
	/**
	 * Only the listener is set here, after show(); the dialog's content comes from
	 * ScreenDFUWarningDialog itself.
	 */
	public static void showScaleDFUWarningDialog(
			Context context,
			OnDFUDialogListener onDFUDialogListener) {
		ScreenDFUWarningDialog mDialog = new ScreenDFUWarningDialog(context);
		mDialog.show();
		mDialog.setOnDFUDialogListener(onDFUDialogListener);
	}
	
	/**
	 * Ignore has a null listener. The input button runs confirmListener and takes an extra color,
	 * dialog_cross_line_red_color, that the other positive buttons here don't pass.
	 */
	public static void showMeasureInputAntenatalDialog(Context context,boolean isAgainDisplay,OnClosedClickListener checkBoxListener,
			OnClickListener confirmListener){
		CommonDialog2 mDialog = new CommonDialog2(context);
		mDialog.show();
		mDialog.setContent(context.getString(R.string.dialog_measured_input_antenatal_tip));
		mDialog.setContentTopMargin(Utils.dp2px(context, 10f));
		mDialog
		.setNegativeBtn(
				context.getString(R.string.ignore),
				context.getResources().getColor(
						R.color.red_color),
				R.drawable.dialog_common_negative_red_btn_bg,
				null)
				.setPositiveBtn(
						context.getString(R.string.dialog_input_antenatal),
						context.getResources()
								.getColor(R.color.red_color),
										context.getResources()
										.getColor(R.color.dialog_cross_line_red_color),
						R.drawable.dialog_common_positive_red_btn_bg,
						confirmListener);
		mDialog.setCheckBoxText(R.string.dialog_measured_input_antenatal_check);
		// The checkbox label is set every time, but the checkbox is enabled and checkBoxListener
		// attached only when isAgainDisplay is true.
		if(isAgainDisplay){
			mDialog.setCheckBoxEnabled(isAgainDisplay);
			mDialog.setOnClosedClickListener(checkBoxListener);
		}
	}
	
	/**
	 * Shows only the baby_chart_des text, with no title and no listener.
	 */
	public static void showBabyChartDialog(Context context){
		CommonDialog2 mDialog = new CommonDialog2(context);
		mDialog.show();
		mDialog.setContent(context.getString(R.string.baby_chart_des));
	}
}
