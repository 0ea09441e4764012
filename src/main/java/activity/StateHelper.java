/*
 * Main-looper Handler for message 101: puts the FILE text on the message line, green when RET is
 * SUCCESS and red otherwise.
 */
package activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import allador.sqsamplesclient.MainActivity;

public final class StateHelper extends Handler {
    public final MainActivity activity;

    public StateHelper(MainActivity activity) {
        // Bound to the main looper, so messages sent from worker threads touch views only on the
        // UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 101) {
            // 文件复制结果
            Bundle data = msg.getData();
            activity.messageView.setText(data.getString("FILE"));
            activity.messageView.setTextColor("SUCCESS".equals(data.getString("RET")) ? Color.GREEN : Color.RED);
        }
    }
}
