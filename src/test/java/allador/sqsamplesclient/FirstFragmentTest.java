/*
 * Checks FirstFragment with Robolectric. One test adds it to a bare FragmentActivity and clicks
 * its button, expecting the fragment removed and its binding cleared. The other feeds onCreateView
 * a layout with no button and expects a NullPointerException that names the missing view.
 */
package allador.sqsamplesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstFragmentTest {
    @Test
    public void buttonClosesFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FirstFragment fragment = new FirstFragment();
        // commitNow adds the fragment synchronously, so its views exist for the lookups that
        // follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView text = activity.findViewById(R.id.textview_first);
        assertTrue(text.isShown() && text.getText().length() > 0);
        // The binding must hold the same Button instance that the activity finds by id.
        assertSame(activity.findViewById(R.id.button_first), fragment.binding.button);

        fragment.binding.button.performClick();
        // The removal is committed asynchronously, so the main looper is drained before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
        assertNull(fragment.binding);
    }

    @Test
    public void missingViewIsNamed() {
        Context context = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An inflater that returns an empty NestedScrollView for any layout and returns itself
        // from cloneInContext, so the fragment keeps using it.
        LayoutInflater empty = new LayoutInflater(context) {
            @Override
            public LayoutInflater cloneInContext(Context newContext) {
                return this;
            }

            @Override
            public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
                return new NestedScrollView(context);
            }
        };
        try {
            new FirstFragment().onCreateView(empty, null, null);
            fail();
        } catch (NullPointerException e) {
            // The message names the missing view by its full resource name.
            assertEquals("Missing required view with ID: allador.sqsamplesclient:id/button_first", e.getMessage());
        }
    }
}
