/*
 * Shows installed apps in a list and ends the hosting picker screen with the tapped app's package.
 * onBindViewHolder reads the caller's list by position and gives each row a click that calls
 * returnPackage with the row view's own context. returnPackage unwraps context wrappers until it
 * reaches the Activity, sets the result on it and finishes it.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.AppListModel;

import java.util.List;

/**
 * Installed apps by icon and name. A tap returns the app's package as the "PackageName" result of
 * the hosting activity and finishes it.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * Read by position on every bind, so any change to this list needs a notify call on the
     * adapter before it shows.
     */
    private final List<AppListModel> apps;
    private final Context context;

    public AppListAdapter(List<AppListModel> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the list's own context: the caller passes the application context, and
        // the tap needs the activity that hosts the list.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppListModel app = apps.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getAppName());
        // The lambda captures the model bound at this moment, so a recycled holder always returns
        // the package of the app it currently shows.
        holder.itemView.setOnClickListener(v -> returnPackage(v.getContext(), app.getPackageName()));
    }

    private void returnPackage(Context viewContext, String packageName) {
        // A view's context can be a wrapper around the activity, such as a theme wrapper; each
        // step takes its base context, so one wrapper takes one step to reach the Activity.
        while (!(viewContext instanceof Activity) && viewContext instanceof ContextWrapper)
            viewContext = ((ContextWrapper) viewContext).getBaseContext();
        Activity activity = (Activity) viewContext;
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("PackageName", packageName));
        // setResult comes before finish, so the calling screen receives the package when this
        // screen closes.
        activity.finish();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgAppIcon);
            name = itemView.findViewById(R.id.txtAppName);
        }
    }
}
