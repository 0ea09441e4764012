/*
 * The hostname is written and PcHost is started before setup() takes MainActivity through create,
 * start and resume, so both are in place for whatever the activity does at start-up. The host's
 * server socket is closed at the end.
 */
package allador.sqsamplesclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import pchost.PcHost;
import util.SettingsStore;

// The start (README): MainActivity in Robolectric, its Android host here, with the PC host's
// stand-in on 127.0.0.1; prints what the screen then shows. Not a test: surefire runs it only when named.
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        File dataDir = new File(Environment.getExternalStorageDirectory(), "AllaDor");
        SettingsStore.putString(dataDir + "/allador.ini", "hostname", "127.0.0.1");
        PcHost host = new PcHost(new File("target/received"));
        host.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Title: " + activity.titleView.getText());
        System.out.println("State: " + activity.stateView.getText());
        System.out.println("Message: " + activity.messageView.getText());
        // Each toast's text is read by reflection from the text field of its shadow.
        for (Object toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        for (int i = 0; i < activity.appGrid.getAdapter().getCount(); i++) {
            // Asks the adapter for each cell view afresh, with no view to recycle, and reads the
            // app_title label from it.
            View cell = activity.appGrid.getAdapter().getView(i, null, activity.appGrid);
            System.out.println("App: " + ((TextView) cell.findViewById(R.id.app_title)).getText());
        }
        // The options menu that Robolectric recorded when the activity built it.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        host.server.close();
    }
}
