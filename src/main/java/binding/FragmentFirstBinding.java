/*
 * Immutable holder for the root scroll view, its button and an int id, all set once in the
 * constructor.
 */
package binding;

import android.widget.Button;

import androidx.core.widget.NestedScrollView;

// fragment_first 的视图绑定
public final class FragmentFirstBinding {
    public final NestedScrollView root;
    public final Button button;
    public final int id;

    public FragmentFirstBinding(NestedScrollView root, Button button, int id) {
        this.root = root;
        this.button = button;
        this.id = id;
    }
}
