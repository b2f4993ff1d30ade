/*
 * Listener that ConnectHandler passes to ConnectLogReporter.sendConnectLog; on a timeout or
 * failure callback it clears the manager's shared response field.
 */
package com.midenor.fc;

import com.midenor.fc.http.ConnectListener;

final class ResetConnectListener extends ConnectListener {
    final FCManager manager;

    ResetConnectListener(FCManager manager1) {
        super();
        this.manager = manager1;
    }

    @Override
    public final void onConnectTimeout() {
        this.manager.response = null;
    }

    @Override
    public final void onConnectFailed() {
        this.manager.response = null;
    }
}
