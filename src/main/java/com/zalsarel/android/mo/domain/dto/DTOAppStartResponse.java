/*
 * Serializable wrapper around a single DTOFwUpgradeFailureResponse, which stays null until
 * setFwUpgradeFailure is called.
 */
package com.zalsarel.android.mo.domain.dto;

public class DTOAppStartResponse extends BaseObject{
	private static final long serialVersionUID = 1L;
	    
    /**
     * 固件下载及升级错误状态
     */
    private DTOFwUpgradeFailureResponse fwUpgradeFailure;
    
    public DTOFwUpgradeFailureResponse getFwUpgradeFailure() {
        return fwUpgradeFailure;
    }
    public void setFwUpgradeFailure(DTOFwUpgradeFailureResponse fwUpgradeFailure) {
        this.fwUpgradeFailure = fwUpgradeFailure;
    }
    
}
