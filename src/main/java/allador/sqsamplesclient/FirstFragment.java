/*
 * Inflates the first-screen layout, checks that its two required child views exist, and keeps them
 * in a binding that onViewCreated then uses to attach a click handler to the button. The binding
 * only exists between onCreateView and onDestroyView, so nothing may use it outside that window.
 */
package allador.sqsamplesclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import activity.ClickHandler;

import util.SettingsStore;

import binding.FragmentFirstBinding;

public class FirstFragment extends Fragment {
    /**
     * Non-null only while the fragment's view exists: it is set in onCreateView and cleared in
     * onDestroyView.
     */
    public FragmentFirstBinding binding;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.binding.button.setOnClickListener(new ClickHandler(3, this));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_first, viewGroup, false);
        // missingId always holds the view currently being checked, so the exception below names
        // the first one not found: first the button, then the text view.
        int missingId = R.id.button_first;
        Button button = (Button) SettingsStore.findChildViewById(view, R.id.button_first);
        if (button != null) {
            missingId = R.id.textview_first;
            if (SettingsStore.findChildViewById(view, R.id.textview_first) != null) {
                // The root is cast directly, so the inflated layout's root element must be a
                // NestedScrollView.
                NestedScrollView root = (NestedScrollView) view;
                this.binding = new FragmentFirstBinding(root, button, 0);
                return root;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding after the view is destroyed stops the fragment from holding on to
        // the old view hierarchy.
        this.binding = null;
    }
}
