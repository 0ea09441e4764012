/*
 * Tests SQSService over a real socket on port 4013, and tests that SetupReceiver starts the
 * service at boot. ask() frames a request as five fixed-width fields written with
 * RequestHandler.writeField, with widths 8, 8, 32 for the type, 256 for the command, and 128. It
 * then reads the reply as a 48-wide field followed by the 256-wide answer, and retries the connect
 * every 50 ms while nothing is listening yet.
 */
package allador.sqsamplesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tasks.RequestHandler;

@RunWith(RobolectricTestRunner.class)
public class SQSServiceTest {
    // Sends one request to port 4013, gives the fourth field of the reply
    static String ask(String type, String command) throws Exception {
        // Gives up after 102 refused connects, about five seconds of sleeping, by rethrowing the
        // last ConnectException.
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", 4013)) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                for (String[] field : new String[][] {{"", "8"}, {"", "8"}, {type, "32"}, {command, "256"}, {"", "128"}}) {
                    RequestHandler.writeField(writer, field[0], Integer.parseInt(field[1]));
                }
                writer.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                RequestHandler.readField(reader, 48);
                // Trimmed, so only the answer text is compared.
                return RequestHandler.readField(reader, 256).trim();
            } catch (ConnectException e) {
                if (tries > 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void answersCommandsOnPort4013() throws Exception {
        File dataDir = new File(Environment.getExternalStorageDirectory(), "AllaDor");
        dataDir.mkdirs();
        // 4013 is taken when the service starts: it listens once the port is free
        ServerSocket taken = new ServerSocket(4013);
        Robolectric.setupService(SQSService.class);
        Thread.sleep(500);
        taken.close();
        // host.txt must exist in AllaDor once the service has started.
        assertTrue(new File(dataDir, "host.txt").exists());

        assertEquals("test", ask("message", "test"));
        assertEquals("SetFlash", ask("message", "SetFlash"));
        assertEquals("2dread", ask("run", "2dread"));
        // An unknown message gets an empty reply; of the four requests only SetFlash sends a
        // broadcast, a COMMAND to SQSamplesBarcode2D.
        assertEquals("", ask("message", "Unknown"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("SQSamplesBarcode2D", sent.get(0).getAction());
        assertEquals("COMMAND", sent.get(0).getStringExtra("Type"));
        assertEquals("SetFlash", sent.get(0).getStringExtra("Value"));
    }

    @Test
    public void bootCompletedStartsService() {
        Application app = RuntimeEnvironment.getApplication();
        // Boot-completed goes through SetupReceiver, which must have started SQSService once the
        // looper drains.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SQSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
