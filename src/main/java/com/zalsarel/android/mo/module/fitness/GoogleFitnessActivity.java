/*
 * Shows fitness data read through GoogleAuthManager as plain text. Tapping the top bar's right
 * text shows the loading dialog, clears the text view and starts a read. The listener then posts
 * back to the UI thread. There, each returned DataSet is appended by dumpDataSet, or a failure
 * toast is shown, and in both cases the dialog closes after a half-second delay. onInitilizeView
 * must have run before a read, because the listener and dumpDataSet write to mFitDataText.
 */
package com.zalsarel.android.mo.module.fitness;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.widget.TopBar;

import java.util.concurrent.TimeUnit;

public class GoogleFitnessActivity extends BaseActivity {

	private TextView mFitDataText;
	
	/**
	 * Both callbacks hand their work to runOnUiThread, because the text view, toast and dialog
	 * must be changed on the UI thread; runOnUiThread runs the task at once if already there.
	 */
	private GoogleAuthManager.OnFitnessReadListener mOnFitnessOperationListener = new GoogleAuthManager.OnFitnessReadListener() {

		@Override
		public void onReadFailed(int statusCode) {
			Trace.e("Error when try to fetch fitness data from Service.");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(getApplicationContext(), 
							"Error when try to fetch fitness data from Service.");
					dismissLoadingDialog();
				}
				
			});
		}

		@Override
		public void onRead(final DataSet dataset) {
			String msg = "Data returned for Data type: "
					+ dataset.getDataType().getName();
			Trace.e(msg);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dumpDataSet(dataset);
					dismissLoadingDialog();
				}
				
			});
		}

	};
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_fitness_data_list);
	}
	
	@Override
	protected void onInitilizeView() {
		mFitDataText = (TextView) findViewById(R.id.mFitDataText);
	}
	
	@Override
	protected void onConfigNavigationMenu(boolean homeEnabled,
			int leftdrawable, int title, int rightDrawable) {
		// The passed arguments are dropped: the bar is always set with home enabled, no drawables,
		// no title and the scanning string as right-side text.
		super.onConfigNavigationMenu(true, 0, 0, R.string.common_menu_scaning, 
				TopBar.NavMode.RIGHT_TEXT);
	}
	
	@Override
	protected void onNavigationRightClicked(View v) {
		super.onNavigationRightClicked(v);
		alertLoadingProgress(true);
		// Clearing first means each read starts from an empty view, since dumpDataSet only
		// appends.
		mFitDataText.setText(null);
		GoogleAuthManager.readFitnessData(this, mOnFitnessOperationListener);
	}
	
	@Override
	public void dismissLoadingDialog() {
		// Every dismissal through this class is held back 500 ms; the Handler binds to the calling
		// thread's Looper, which is the UI thread for the listener's calls.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				GoogleFitnessActivity.super.dismissLoadingDialog();
			}
		}, 500);
	}
	
	private void dumpDataSet(DataSet dataSet) {
		mFitDataText.append("====================================");
		String msg = "\nData returned for Data type: "
				+ dataSet.getDataType().getName();
		mFitDataText.append(msg);
		
	    // An empty data set leaves only the separator and the type line.
	    for (DataPoint dp : dataSet.getDataPoints()) {
	    	String s = TimeUtil.toMDHM(dp.getStartTime(TimeUnit.MILLISECONDS));
	        mFitDataText.append("\n\n***Time: " + s);
	        for(Field field : dp.getDataType().getFields()) {
	        	String filedDesc = "\nField: " + field.getName() +
	            	"  --  Value: " + dp.getValue(field);
	            mFitDataText.append(filedDesc);
	        }
	    }
	    mFitDataText.append("\n");
	}
}
