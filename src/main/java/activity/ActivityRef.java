/*
 * Dispatches each broadcast by its Type extra: a State value goes straight onto the activity's
 * state line, and a FILE value starts a RequestHandler with the Barcode, the source path and the
 * Dest extra. Any other type is dropped.
 */
package activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import allador.sqsamplesclient.MainActivity;
import app.tasks.RequestHandler;

// 接收 AllaDorMSG 广播：State 显示状态，FILE 复制文件到主机
public final class ActivityRef extends BroadcastReceiver {
    public final int id;
    public final MainActivity activity;

    public ActivityRef(int id, MainActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("Type");
        String value = intent.getStringExtra("Value");
        // Comparing from the literal side means a broadcast with no Type extra, where type is
        // null, falls through both branches instead of throwing.
        if ("State".equals(type)) {
            activity.stateView.setText(value);
        } else if ("FILE".equals(type)) {
            new RequestHandler(this, intent.getStringExtra("Barcode"), value, intent.getStringExtra("Dest")).start();
        }
    }
}
