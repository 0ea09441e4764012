/*
 * Dialog button handler that, unless it was built with mode 0, empties the res and tmp folders
 * under the activity's data directory and shows a toast after each one.
 */
package app.tasks;

import android.content.DialogInterface;

import allador.sqsamplesclient.MainActivity;
import allador.sqsamplesclient.R;

public final class CacheClearListener implements DialogInterface.OnClickListener {
    public final int mode; // 0: 忽略提示, 其他: 删除 res 和 tmp
    public final MainActivity activity;

    public CacheClearListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // 忽略模式：不执行任何操作
                break;

            // Any non-zero mode lands here; res is cleared and reported before tmp, and each toast
            // names the full path.
            default:
                // 删除模式：清理 res 和 tmp 目录
                MainActivity.clearDirectory(activity, activity.dataDir + "/res");
                activity.showToast(activity.dataDir + "/res " + activity.getString(R.string.del_okmsg), false);
                MainActivity.clearDirectory(activity, activity.dataDir + "/tmp");
                activity.showToast(activity.dataDir + "/tmp " + activity.getString(R.string.del_okmsg), false);
                break;
        }
    }
}
