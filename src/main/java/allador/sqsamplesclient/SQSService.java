/*
 * Background service that makes sure host.txt exists in the data directory and then starts a
 * SocketServerThread of kind 1 when it is created. Binding always returns the same LocalBinder,
 * shared by every client.
 */
package allador.sqsamplesclient;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

import app.tasks.LocalBinder;
import app.tasks.SocketServerThread;

public class SQSService extends Service {
    public String hostFilePath = "";
    public final LocalBinder binder = new LocalBinder();
    public final SQSService self = this;
    
	@Override
	public final IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public final void onCreate(){
		this.hostFilePath = Environment.getExternalStorageDirectory()+"/AllaDor"+"/host.txt";
		File f = new File(hostFilePath);
		if (!f.exists()) {
			try {
				// createNewFile only creates the file itself: if the data directory is missing it
				// throws, and that exception is only printed.
				f.createNewFile();//不存在则创建
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		
		// The thread is started once per service creation and is not stopped in onDestroy.
		SocketServerThread thread = new SocketServerThread(this,1);
		thread.start();
		
		super.onCreate();
	}

	@Override
	public final void onDestroy(){
		super.onDestroy();
	}

	@Override
	public final void onRebind(Intent intent){
		super.onRebind(intent);
	}
	
	@Override
	public final void onStart(Intent intent,int startid){
		super.onStart(intent,startid);
	}
	
}
