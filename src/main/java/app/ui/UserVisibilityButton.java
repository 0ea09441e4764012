/*
 * ImageButton that remembers the visibility last set through the public setVisibility. Calls to
 * setVisibilityInternal with false change the view but leave that stored value alone.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public abstract class UserVisibilityButton extends ImageButton {
    public int userSetVisibility;

    public final void setVisibilityInternal(int visibility, boolean isUserAction) {
        super.setVisibility(visibility);
        if (isUserAction) {
            // 仅当 isUserAction 为 true 时才修改 userSetVisibility
            userSetVisibility = visibility;
        }
    }

    /**
     * Returns 0, which equals View.VISIBLE, until a user-driven visibility change is made.
     */
    public final int getUserSetVisibility() {
        return userSetVisibility;
    }

    @Override
    public void setVisibility(int visibility) {
        // 调用 setVisibilityInternal 且 isUserAction 为 true
        setVisibilityInternal(visibility, true);
    }

    public UserVisibilityButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
