package allador.sqsamplesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String OTHER = "allador.sqsamplesother";
    File dataDir;

    @Before
    public void setUp() {
        dataDir = new File(Environment.getExternalStorageDirectory(), "AllaDor");
        SettingsStore.putString(dataDir + "/allador.ini", "hostname", "127.0.0.1");
    }

    /**
     * Shared with HostLinkTest; setup() takes the activity through create, start and resume to the
     * visible state.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsTitleGridAndSid() throws Exception {
        ComponentName main = new ComponentName(OTHER, OTHER + ".Main");
        // Registers a launcher activity for another package, so the app grid has one entry to show
        // and to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);

        MainActivity activity = start();
        assertTrue(new File(dataDir, "tmp").isDirectory() && new File(dataDir, "res").isDirectory());
        String sid = SettingsStore.getString(dataDir + "/sid.ini", "SID", "");
        // The SID read back from sid.ini must match the one shown in the start-up toast.
        assertTrue(ShadowToast.showedToast("Path:" + dataDir + ",SID:" + sid));
        assertTrue(ShadowToast.showedToast("Hostname:127.0.0.1"));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(activity.getString(R.string.title_name), activity.titleView.getText().toString());
        // Exactly one grid entry, labelled with the faked package name.
        assertEquals(1, activity.appGrid.getAdapter().getCount());
        TextView label = activity.appGrid.getAdapter().getView(0, null, activity.appGrid).findViewById(R.id.app_title);
        assertEquals(OTHER, label.getText().toString());

        activity.appGrid.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        // Clicking the cell starts that package's launcher activity with a start extra that names
        // this app's package.
        assertEquals("allador.sqsamplesclient", started.getStringExtra("start"));

        // A second start must keep the stored SID instead of making a new one.
        start();
        assertEquals(sid, MainActivity.sid);
    }

    @Test
    public void appWithoutLauncherIsNotStarted() {
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = OTHER;
        // Installs the package without any launcher activity, so clicking its cell must start
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        MainActivity activity = start();
        // Clears anything started during setup, so only the click's result is checked.
        shadowOf(activity).clearNextStartedActivities();
        activity.appGrid.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuHasFiveItemsAndOpensWifiSettings() {
        MainActivity activity = start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Five items, addressed by Menu.FIRST offsets; Menu.FIRST + 2 must open the Wi-Fi settings
        // screen.
        assertEquals(5, menu.size());
        assertEquals(activity.getString(R.string.mnu_relink), menu.findItem(Menu.FIRST + 3).getTitle());
        assertEquals("计算机端程序自动解锁", menu.findItem(Menu.FIRST + 5).getTitle());
        shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void deleteCacheAsksThenEmptiesResAndTmp() throws Exception {
        MainActivity activity = start();
        File res = new File(dataDir, "res/a.txt");
        File tmp = new File(dataDir, "tmp/b.txt");
        File busy = new File(dataDir, "tmp/busy");
        // A non-empty subfolder in tmp that the delete pass cannot remove, so its failure toast is
        // checked as well.
        new File(busy, "c.txt").mkdirs();
        assertTrue(res.createNewFile() && tmp.createNewFile());

        shadowOf(activity).clickMenuItem(Menu.FIRST);
        // The negative button cancels, so both files must survive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(res.exists() && tmp.exists());

        shadowOf(activity).clickMenuItem(Menu.FIRST);
        // The positive button empties res and tmp and shows one toast per folder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(res.exists() || tmp.exists());
        assertTrue(ShadowToast.showedToast(dataDir + "/res " + activity.getString(R.string.del_okmsg)));
        assertTrue(ShadowToast.showedToast(dataDir + "/tmp " + activity.getString(R.string.del_okmsg)));
        assertTrue(ShadowToast.showedToast("Cannot delete " + busy));
    }

    @Test
    public void stateBroadcastSetsStateLine() {
        MainActivity activity = start();
        // The broadcast reaches the activity's registered receiver only when the main looper runs,
        // hence the idle before the check.
        activity.sendBroadcast(new Intent("AllaDorMSG").putExtra("Type", "State").putExtra("Value", "from another app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from another app", activity.stateView.getText().toString());
    }

    @Test
    public void recreatedActivityKeepsLinkState() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().linked = 1;
        controller.get().mode = "Login";
        // recreate() saves and restores instance state, so linked and mode make the round trip
        // through SavedStateProvider and ContextAvailableListener.
        MainActivity recreated = controller.recreate().get();
        assertEquals(1, recreated.linked);
        assertEquals("Login", recreated.mode);
    }

    @Test
    public void backTwiceFinishes() {
        MainActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit toast; the second one finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
