/*
 * Runnable from FCManager.createCallback that posts the manager's lastMessage to handler2 as
 * message 2, so ConnectHandler parses it on its thread.
 */
package com.midenor.fc;

import android.os.Message;

final class ResponseTask implements Runnable {
    final FCManager manager;

    ResponseTask(FCManager manager1) {
        this.manager = manager1;
    }

    @Override
    public final void run() {
        Message message = Message.obtain();
        message.what = 2;
        message.obj = this.manager.lastMessage;
        this.manager.handler2.sendMessage(message);
    }
}
