/*
 * Only the boot-completed action triggers startService; any other action reaching this receiver is
 * ignored.
 */
package allador.sqsamplesclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 开机后启动 SQSService
public class SetupReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, SQSService.class));
		}
	}
}
