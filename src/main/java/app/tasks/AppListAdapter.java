/*
 * Adapts a list of installed-app PackageInfo entries into list rows that show each app's icon and
 * label. The row count follows the list size. getView builds each row from the PackageInfo at that
 * position and loads the icon and label through the activity's package manager.
 */
package app.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import allador.sqsamplesclient.MainActivity;
import allador.sqsamplesclient.R;

public final class AppListAdapter extends BaseAdapter {
    public final MainActivity mainActivity;
    public final Context context;
    /**
     * Raw list whose elements getView casts to PackageInfo, so any other element type fails with a
     * ClassCastException when its row is drawn.
     */
    public final List packages;

    public AppListAdapter(MainActivity mainActivity, Context context, ArrayList packages) {
        this.mainActivity = mainActivity;
        this.context = context;
        this.packages = packages;
    }

    @Override
    public final int getCount() {
        return this.packages.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row from R.layout.app on each call, with no parent, so every row is a
        // new view.
        View view = LayoutInflater.from(this.context).inflate(R.layout.app, null);
        ImageView imageView = view.findViewById(R.id.app_icon);
        TextView textView = view.findViewById(R.id.app_title);
        PackageInfo info = (PackageInfo) this.packages.get(position);
        imageView.setImageDrawable(info.applicationInfo.loadIcon(this.mainActivity.getPackageManager()));
        textView.setText(info.applicationInfo.loadLabel(this.mainActivity.packageManager).toString());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        return view;
    }
}
