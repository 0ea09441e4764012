/*
 * Click listener that removes its target from the target's parent fragment manager; the target
 * must be a Fragment, or the cast throws ClassCastException.
 */
package activity;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class ClickHandler implements View.OnClickListener {
    public final int id;
    public final Object target;

    public ClickHandler(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    // 关闭该 fragment
    @Override
    public final void onClick(View view) {
        Fragment fragment = (Fragment) target;
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
