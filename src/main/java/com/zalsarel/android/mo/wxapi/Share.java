package com.zalsarel.android.mo.wxapi;

import com.zalsarel.android.mo.domain.common.ShareType;

/**
 * Shares the current content to the social platform the user picked.
 */
public interface Share {
    void share(ShareType type);
}
