// Stand-in for the WeChat SDK's BaseResp: WeChat's reply, carried to the app's WXEntryActivity in
// the extras of an Intent.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public static final String EXTRA_TYPE = "wx_resp_type";

	public int errCode;
	public String transaction;

	/** One of ConstantsAPI's COMMAND_* values. */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(EXTRA_TYPE, getType());
		bundle.putInt("wx_resp_err_code", errCode);
		bundle.putString("wx_resp_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("wx_resp_err_code");
		transaction = bundle.getString("wx_resp_transaction");
	}
}
