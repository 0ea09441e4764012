/*
 * Main screen of the client. It lists installed packages that share this app's package prefix in a
 * grid and launches them on tap, creates a data directory with tmp and res subfolders on external
 * storage, and keeps a persistent SID in an ini file. Linking reads the hostname from the config
 * ini and sends a "link:" barcode through jniUtils. linkHost shows the outcome in stateView, while
 * broadcastLinkState reports it as action broadcasts of the kind innerReceiver is registered for.
 * Menu items set mode and then start a SocketServerThread under a progress dialog; the static sid
 * and hostName are shared with those helpers.
 */
package allador.sqsamplesclient;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import activity.ActivityRef;
import activity.CompatActivity;
import activity.ContextAvailableListener;
import activity.ReceiverCompat;
import activity.SavedStateProvider;
import activity.StateHelper;

import compat.CompatFlags;
import compat.PermissionRequester;

import util.SettingsStore;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

import app.tasks.AppListAdapter;
import app.tasks.CacheClearListener;
import app.tasks.SocketServerThread;

import sdk.PermissionCompat;

public class MainActivity extends CompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * Loaded from, or created in, the sid ini file in onCreate; every native call receives it.
	 */
	public static String sid = "";
	/**
	 * Refreshed from the config file on every linkHost or broadcastLinkState call.
	 */
	public static String hostName = "";
	public static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public PackageManager packageManager;
	/**
	 * Backs the grid adapter; onItemClick indexes it by grid position, so its order must match
	 * what the adapter shows.
	 */
	public ArrayList installedApps;
	public GridView appGrid;
	public List packages;
	public MainActivity self;
	public TextView titleView;
	public TextView stateView;
	public TextView messageView;
	public String sidFilePath = "";
	public String configFilePath = "";
	public String dataDir = "";
	/**
	 * 1 after a successful link, 0 otherwise; the send-files menu case refuses to run while it is
	 * 0.
	 */
	public int linked = 0;
	public int statusCode = 0;
	/**
	 * Counts consecutive back or home presses; menu and grid actions reset it, so only two presses
	 * in a row finish the activity.
	 */
	public int backPressCount = 0;
	public int notificationId = 0;
	/**
	 * Passed to the native barcode call by broadcastLinkState; the menu sets it to Auto, Login or
	 * Unlock before calling connectToHost.
	 */
	public String mode = "";
	public SetupReceiver setupReceiver;
	public ActivityRef innerReceiver;
	public int activeCopies = 0;
	public ProgressDialog progressDialog = null;
	public NotificationManager notificationManager;
	public WifiManager wifiManager = null;
	public final StateHelper stateHelper;

	/**
	 * Registers the saved-state provider under the appcompat key and a context-available listener
	 * during construction, so both are in place before any lifecycle callback runs.
	 */
	public MainActivity() {
		savedStateController.registry.registerSavedStateProvider("androidx:appcompat", new SavedStateProvider(this));
		addContextAvailableListener(new ContextAvailableListener(this));
		stateHelper = new StateHelper(this);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		stateView = findViewById(R.id.txtState);
		titleView = findViewById(R.id.txtTitle);
		messageView = findViewById(R.id.txtMsg);
		titleView.setText(getString(R.string.title_name));
		titleView.setTextColor(Color.BLACK);
		titleView.setBackgroundColor(Color.rgb(230,230,250));
		stateView.setText("");
		stateView.setTextColor(Color.GREEN);
		self = this;
		packageManager = getPackageManager();
        appGrid = findViewById(R.id.allapps);
        installedApps = new ArrayList();

        // Get installed apps
        packages = self.getPackageManager().getInstalledPackages(0);
        // Keeps only packages with the shared prefix and skips this app's own package, so the app
        // never lists itself.
        for(int i=0;i < packages.size();i++)
        {
            PackageInfo p = (PackageInfo) packages.get(i);
            String apname;
            apname = p.packageName;
            if(apname.startsWith("allador.") && !apname.startsWith("allador.sqsamplesclient")){
            	installedApps.add(p);
            }
        }
        // Attach adapter to GridView
        appGrid.setAdapter(new AppListAdapter(this,self,installedApps));
        appGrid.setOnItemClickListener(this);
        appGrid.setGravity(Gravity.CENTER);
        
        // Request read and write permission to SD card
  		if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED || 
  				checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
  			// Validates the permission list before requesting: an empty entry throws, and a
  			// notification permission is marked as skipped on platforms that don't support it.
  			String[] permissions = storagePermissions;
  			int flag = CompatFlags.flag;
  			HashSet<Integer> skipped = new HashSet<>();
  			for(int i=0;i<permissions.length;i++){
  				if(TextUtils.isEmpty(permissions[i])){
  					throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions)
  							+ " must not contain null or empty values");
  				}
  				if(!PermissionCompat.supportsNotificationPermission() && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")){
  					skipped.add(i);
  				}
  			}
  			int skippedCount = skipped.size();
  			// requested collects the non-skipped entries only when something was skipped. With the
  			// two storage permissions nothing is skipped, so the else branch requests both with
  			// request code 1; if every entry were skipped, no request would be made.
  			String[] requested = skippedCount > 0 ? new String[permissions.length - skippedCount] : permissions;
  			if(skippedCount > 0){
  				if(skippedCount != permissions.length){
  					int j = 0;
  					for(int i=0;i<permissions.length;i++){
  						if(!skipped.contains(i)){
  							requested[j] = permissions[i];
  							j++;
  						}
  					}
  					PermissionRequester.requestPermissions(this,permissions,1);
  				}
  			}else{
  				PermissionRequester.requestPermissions(this,permissions,1);
  			}
  		}
  		
		// Obtain config file path and sid file path
		configFilePath = Environment.getExternalStorageDirectory() + "/AllaDor/allador.ini";
		sidFilePath = Environment.getExternalStorageDirectory() + "/AllaDor/sid.ini";
		dataDir = Environment.getExternalStorageDirectory() + "/AllaDor";

		wifiManager =  (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on only when it is fully disabled; transitional states such as
		// enabling are left alone.
		if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED){
			wifiManager.setWifiEnabled(true);
		}

		PowerManager powerMgr = 
	        		(PowerManager) this.getSystemService(Context.POWER_SERVICE);
		((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("SQSClient");
		
		// IP Address
		String localIPs = "";
		// Builds a semicolon-terminated list of every non-loopback address on every interface, for
		// example "a;b;" for two addresses. A SocketException is only logged.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface 
					.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							localIPs += inetAddress.getHostAddress().toString() + ";";
						}
					}
				}
			} catch (SocketException e) {
				Log.e("SQSamplePhoneClient", e.toString());
			}

		// Notification
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				
		// telephonyManager
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		// Get SID from config file
		String curDateTime = String.valueOf(System.currentTimeMillis());
		
		// The SID is generated once from the current time in milliseconds and written back, so
		// later launches reuse it; a missing or empty entry triggers a new one.
		sid = SettingsStore.getString(sidFilePath, "SID", "");	
		if(sid==null || sid.length()==0){
			sid = curDateTime;
			SettingsStore.putString(sidFilePath, "SID", sid);
		}
				
		// Create AllaDor directory
		File mydatadir = new File(dataDir);
		// mkdirs also creates missing parents. The tmp and res folders hold the files that
		// clearDirectory and the send-files menu case work on.
		if(!mydatadir.exists()){
			mydatadir.mkdirs();
		}
		String tmpDir = dataDir + "/tmp";
		mydatadir = new File(tmpDir);
		if(!mydatadir.exists()){
			mydatadir.mkdirs();
		}
		String resDir = dataDir + "/res";
		mydatadir = new File(resDir);
		if(!mydatadir.exists()){
			mydatadir.mkdirs();
		}
		
		// Prompt for SID and Hostname
		String strPrompt = "Path:" + dataDir + ",SID:" + sid;
		showToast(strPrompt,true);
		strPrompt = "Hostname:" + SettingsStore.getString(configFilePath, "hostname", "192.168.1.10");
		showToast(strPrompt,true);

		// Get sensor service
		SensorManager sensorManager = (SensorManager) 
			getSystemService(SENSOR_SERVICE);
		
		// Register BOOT_COMPLETED broadcast.
		setupReceiver = new SetupReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		// Paired with the unregister call in onDestroy; both must change together.
		this.registerReceiver(setupReceiver,intentFilter);
		
		try {
	        	IntentFilter actFilter = new IntentFilter("AllaDorMSG");
	        	innerReceiver = new ActivityRef(1, this);
	        	// The message receiver is registered only on API 26 and above, and onDestroy uses
	        	// the same check to unregister it, so the two conditions must stay identical.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { 
	                ReceiverCompat.registerReceiver(this, innerReceiver, actFilter);
			}
		}catch(Exception e){
			showToast(e.toString(),true);
			e.getStackTrace();
		}
	}

	@Override
	protected final void onDestroy() {
		unregisterReceiver(setupReceiver);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			unregisterReceiver(innerReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        //加入菜单项
		menu.add(0,Menu.FIRST,0,getString(R.string.mnu_del));
		menu.add(0,Menu.FIRST+2,0,getString(R.string.mnu_selap));
		menu.add(0,Menu.FIRST+3,0,getString(R.string.mnu_relink));
		menu.add(0,Menu.FIRST+4,0,"计算机端程序自动登录");
		menu.add(0,Menu.FIRST+5,0,"计算机端程序自动解锁");
		return true;
	}
	
    /**
     * Passes each entry of delDir to the native cleanup together with the data directory and the
     * SID. Any result other than exactly "SUCCESS" is shown as a long toast. A missing or
     * unreadable directory lists as null and does nothing.
     */
    public static void clearDirectory(MainActivity self,String delDir) {
	File fp = new File(delDir);
        File[] files = fp.listFiles();
        if(files!=null) {
		for (int j = 0; j < files.length; j++) {
			String path = delDir + "/" + files[j].getName();
			String result = jniUtils.sqs_cleartmpfile(self.dataDir,path,sid);
			if(result.compareTo("SUCCESS")!=0){
				self.showToast(result,true);
			}
		}
	}
    }
	
    /**
     * Posts a notification whose tap reopens this activity in a new task. Reusing the same
     * notificationId replaces the earlier notification rather than adding another.
     */
    public static void showNotification(MainActivity activity, int notificationId, String str)
	{
		//创建Intent意图
        Intent it = new Intent(activity,MainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is mandatory for PendingIntents on newer Android releases; without it,
        // creation fails there.
        PendingIntent pint = PendingIntent.getActivity
        		(activity, 0,it, PendingIntent.FLAG_IMMUTABLE); 
          
        Notification notification = new Notification(R.drawable.up, str,
                System.currentTimeMillis());
        notification.defaults=Notification.DEFAULT_SOUND;  //设置提醒方式  
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, str);
        notification.contentIntent = pint;
        activity.notificationManager.notify(notificationId, notification); 
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case Menu.FIRST:
			// Any menu action breaks the back-press sequence, so the next back press only shows
			// the exit toast again.
			backPressCount = 0;
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.question)
			.setTitle(getString(R.string.del_msg))
			.setPositiveButton("YES", new CacheClearListener(this,1))
			.setNegativeButton("NO", new CacheClearListener(this,0))
			.show();
			break;
		case Menu.FIRST + 1:
			if(linked==0){
				showToast("Please link to host first!", false);
				break;
			}
			// Broadcasts each entry of tmp, then calls broadcastFiles on each entry of res. A
			// subdirectory of res has its contents broadcast, while a plain file in res lists as
			// null and is skipped.
			broadcastFiles(dataDir+"/tmp");
			String resDir = dataDir+"/res";
			File curDir =new File(resDir);
			File[] files = curDir.listFiles();
			if(files==null){
				break;
			}
			String []fileNames=new String[files.length];
	        for (int i=0;i<files.length;i++){      			
	        	fileNames[i]=files[i].getName();
	        	broadcastFiles(resDir+"/"+fileNames[i]);
			}
			break;
		case Menu.FIRST + 2:
			Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");  
			startActivity(wifiSettingsIntent); 
			break;
		case Menu.FIRST + 3:
			mode = "Auto";
			connectToHost();
			break;
		case Menu.FIRST + 4:
			mode = "Login";
			connectToHost();
			break;
		case Menu.FIRST + 5:
			mode = "Unlock";
			connectToHost();
			break;
		}
		// Every case falls through to the superclass, so the returned value comes from the default
		// handling.
		return super.onOptionsItemSelected(item);
	}   
	
	public final void linkHost(){
		// Sends "link:<host>" in Auto mode and records the outcome both in linked and in
		// stateView. A result starting with "SUCCESS" counts as linked; null or anything else
		// shows "<result>-<host>" in red.
		hostName = SettingsStore.getString(configFilePath, "hostname", "192.168.1.10");
		if(hostName==null || hostName.length()==0){
			stateView.setText("No Host Name, Please link first!");
			stateView.setTextColor(Color.RED);
			return;
		}
		
		if(hostName=="A"){
			stateView.setText("FileNotFoundException:!" + configFilePath);
			stateView.setTextColor(Color.RED);
			return;
		}
		if(hostName=="B"){
			stateView.setText("IOException!");
			stateView.setTextColor(Color.RED);
			return;
		}
			
		String barcode = "link:" + hostName;
		stateView.setText(barcode);
		stateView.setTextColor(Color.GREEN);
		String result = "";
		String dataDir = Environment.getExternalStorageDirectory()+"/AllaDor";
		result = jniUtils.sqs_send_barcode(dataDir, barcode, sid, "Auto");
		if(result!=null && result.startsWith("SUCCESS")){
			stateView.setText("SUCCESS");
			stateView.setTextColor(Color.GREEN);
			if(barcode.startsWith("link:")||barcode.startsWith("login:")){
				stateView.setText(barcode + " SUCCESS");
				stateView.setTextColor(Color.GREEN);
			}
			linked = 1;
		}else{
			stateView.setText(result + "-" + hostName);
			stateView.setTextColor(Color.RED);
			linked = 0;
		}
	}
	
	/**
	 * Runs the same link flow as linkHost but with the current mode, and never touches views: each
	 * outcome goes out as a broadcast with Type "State". On failure the Value is
	 * "<result>(<host>)" and linked is reset to 0.
	 */
	public final void broadcastLinkState(){
		Intent intent;
		hostName = SettingsStore.getString(configFilePath, "hostname", "192.168.1.10");
		if(hostName==null || hostName.length()==0){
			intent = new Intent("AllaDorMSG");
			intent.putExtra("Type","State");
			intent.putExtra("Value","No Host Name, Please link first!");
			sendBroadcast(intent);
			return;
		}

		if(hostName=="A"){
			intent = new Intent("AllaDorMSG");
			intent.putExtra("Type","State");
			intent.putExtra("Value","FileNotFoundException:!" + configFilePath);
			sendBroadcast(intent);
			return;
		}
		if(hostName=="B"){
			intent = new Intent("AllaDorMSG");
			intent.putExtra("Type","State");
			intent.putExtra("Value","IOException:!" + configFilePath);
			sendBroadcast(intent);
			return;
		}
			
		String barcode = "link:" + hostName;
		
		String result;
		String dataDir = Environment.getExternalStorageDirectory()+"/AllaDor";	
		result = jniUtils.sqs_send_barcode(dataDir, barcode, sid, mode);
		if(result!=null && result.startsWith("SUCCESS")){
			linked = 1;
			if(barcode.startsWith("link:")||barcode.startsWith("login:")){
				intent = new Intent("AllaDorMSG");
				intent.putExtra("Type","State");
				intent.putExtra("Value",barcode + " SUCCESS");
				sendBroadcast(intent);
			}
		}else{
			linked = 0;
			intent = new Intent("AllaDorMSG");
			intent.putExtra("Type","State");
			intent.putExtra("Value",result + "(" + hostName + ")");
			sendBroadcast(intent);
		}
	}
	
	@Override
	public final void onItemClick(AdapterView adapter, View view, int position, long id) {
		backPressCount = 0;
		PackageManager manager = getPackageManager();
		// position indexes installedApps, the list backing the grid. A package without a launch
		// intent is silently ignored.
		Intent appIntent = manager.getLaunchIntentForPackage(((PackageInfo)installedApps.get(position)).packageName);
		if(appIntent==null){
			return;
		}
		// Tags the launch with an extra that names this package as the one that started it.
		appIntent.putExtra("start","allador.sqsamplesclient");
		startActivity(appIntent);
	}
	
	public final void connectToHost(){
		// Shows an indeterminate dialog, kept in progressDialog and not dismissed here, then
		// starts the thread with this activity and kind 0. Callers set mode before calling.
		progressDialog = ProgressDialog.show(this,"AllaDor", "Connect to host ......",true);
		SocketServerThread thread = new SocketServerThread(this,0);
		thread.start();
	}
	
	@Override
	public final boolean onKeyDown(int keyCode,KeyEvent event){
		// The first back or home press shows the exit toast and the second consecutive one
		// finishes the activity. The key is consumed in both cases, so the default back handling
		// never runs.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
			backPressCount = backPressCount + 1;
			if(backPressCount >= 2){
				finish();
			}else{
				showToast(getString(R.string.exit_msg),false);
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public final void showToast(String string, boolean isLong ){
		if(isLong){
			Toast.makeText(this,string,Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends one FILE broadcast per directory entry, with the full path as Value, an empty Barcode
	 * and "explore" as Dest. A path that doesn't exist or isn't a directory lists as null, and
	 * nothing is sent.
	 */
	public final void broadcastFiles(String dir){
		File curDir =new File(dir);
		File[] files = curDir.listFiles();
		if(files==null){
			return;
		}
		for (int i=0;i<files.length;i++){
			String path=dir+"/"+files[i].getName();
			Intent intent = new Intent("AllaDorMSG");
			intent.putExtra("Type","FILE");
			intent.putExtra("Value",path);
			intent.putExtra("Barcode","");
			intent.putExtra("Dest","explore");
			sendBroadcast(intent);
		}
	}

}
