package allador.sqsamplesclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import pchost.PcHost;
import util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class HostLinkTest {
    File dataDir;
    String ini;
    PcHost host;

    @Before
    public void setUp() throws Exception {
        dataDir = new File(Environment.getExternalStorageDirectory(), "AllaDor");
        ini = dataDir + "/allador.ini";
        SettingsStore.putString(ini, "hostname", "127.0.0.1");
        host = new PcHost(new File(dataDir, "pc"));
        host.start();
    }

    @After
    public void tearDown() throws Exception {
        host.server.close();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void relink(MainActivity activity, int item) throws InterruptedException {
        activity.onOptionsItemSelected(new RoboMenuItem(item));
        // A relink counts as finished once its progress dialog is no longer showing.
        waitFor(() -> !activity.progressDialog.isShowing());
    }

    @Test
    public void relinkSendsModeToHost() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // Menu.FIRST + 3 relinks in Auto mode and Menu.FIRST + 4 in Login mode; the host must see
        // the mode at the end of its barcode link request line.
        relink(activity, Menu.FIRST + 3);
        assertEquals("link:127.0.0.1 SUCCESS", activity.stateView.getText().toString());
        assertTrue(host.requests.contains("barcode link:127.0.0.1 from SID " + MainActivity.sid + " mode Auto"));
        relink(activity, Menu.FIRST + 4);
        assertTrue(host.requests.contains("barcode link:127.0.0.1 from SID " + MainActivity.sid + " mode Login"));
    }

    @Test
    public void failedLinkSearchesHostAndSavesIt() throws Exception {
        SettingsStore.putString(ini, "hostname", "127.0.0.2");
        MainActivity activity = MainActivityTest.start();
        relink(activity, Menu.FIRST + 5);
        assertEquals("127.0.0.1", SettingsStore.getString(ini, "hostname", ""));
        assertEquals("link:127.0.0.1 SUCCESS", activity.stateView.getText().toString());
    }

    @Test
    public void linkHostSetsStateLine() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // linkHost is called directly and the state line is checked at once, without waitFor.
        activity.linkHost();
        assertEquals("link:127.0.0.1 SUCCESS", activity.stateView.getText().toString());
        host.server.close();
        // join waits for the host thread to end after its socket is closed, so the next link finds
        // nothing listening and ends with Connection refused followed by the hostname.
        host.join();
        activity.linkHost();
        assertTrue(activity.stateView.getText().toString().endsWith("Connection refused-127.0.0.1"));
        SettingsStore.putString(ini, "hostname", "");
        activity.linkHost();
        assertEquals("No Host Name, Please link first!", activity.stateView.getText().toString());
    }

    @Test
    public void fileBroadcastCopiesToHost() throws Exception {
        MainActivity activity = MainActivityTest.start();
        byte[] data = {1, 0, (byte) 0xff, 'a'};
        // Runs once with a barcode and once with none; with a null barcode the string
        // concatenation names the file null.bin, and the copy must still succeed.
        for (String barcode : new String[] {"code1", null}) {
            File file = new File(dataDir, "tmp/" + barcode + ".bin");
            Files.write(file.toPath(), data);
            activity.sendBroadcast(new Intent("AllaDorMSG").putExtra("Type", "FILE").putExtra("Value", file.getPath())
                    .putExtra("Barcode", barcode).putExtra("Dest", "explore"));
            waitFor(() -> activity.messageView.getText().toString().equals("Copy " + file + " SUCCESS"));
            // The host must hold a byte-for-byte copy under its own folder, by file name; the
            // bytes include 0 and 0xff, so any text conversion on the way would break the
            // comparison.
            assertArrayEquals(data, Files.readAllBytes(new File(dataDir, "pc/" + file.getName()).toPath()));
        }
        String missing = dataDir + "/tmp/missing.bin";
        // This broadcast has no Barcode or Dest extras, and its source file does not exist, so the
        // message must start with the NoSuchFileException.
        activity.sendBroadcast(new Intent("AllaDorMSG").putExtra("Type", "FILE").putExtra("Value", missing));
        waitFor(() -> activity.messageView.getText().toString().startsWith("Copy " + missing + " java.nio.file.NoSuchFileException"));
    }
}
