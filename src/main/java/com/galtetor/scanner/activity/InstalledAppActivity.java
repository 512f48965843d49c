/*
 * Lists the user-installed apps in a fast-scroll list. During onCreate it queries the package
 * manager and drops apps flagged as system apps. It sorts the rest by lower-cased label, building
 * each entry from that label, the app icon and the package name. The result goes to an
 * AppListAdapter.
 */
package com.galtetor.scanner.activity;

import app.qrcode.AppUtils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.AppListModel;
import com.l4digital.fastscroll.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import adapter.AppListAdapter;

public class InstalledAppActivity extends BaseActivity {

    public ArrayList<AppListModel> apps;
    public FastScrollRecyclerView appList;

    private void initViews() {
        setContentView(R.layout.activity_installed_app);
        Toolbar toolbar = findViewById(R.id.toolbar);
        appList = findViewById(R.id.recyclerViewApp);
        setSupportActionBar(toolbar);
        AppUtils.loadBannerAd(activity);
    }

    /**
     * Runs synchronously on each call, loading the label and icon of every non-system package; the
     * returned list is the same object stored in apps.
     */
    public final ArrayList<AppListModel> loadInstalledApps() {
        apps = new ArrayList<>();
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (!isSystemApp(p)) {
                String appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                String packageName = p.applicationInfo.packageName;
                apps.add(new AppListModel(appName, icon, packageName));
            }
        }
        // Lower-casing makes the order case-insensitive, so "alpha" sorts before "Beta".
        apps.sort(Comparator.comparing(o -> o.getAppName().toLowerCase()));
        return apps;
    }

    /**
     * True when the FLAG_SYSTEM bit is set in the app's flags.
     */
    public final boolean isSystemApp(PackageInfo pInfo) {
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public final void setupAppList() {
        apps = loadInstalledApps();
        AppListAdapter appListAdapter = new AppListAdapter(apps, appContext);
        appList.setLayoutManager(new LinearLayoutManager(appContext));
        appList.setAdapter(appListAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupToolbar(R.string.strApp);
        setupAppList();
    }

    /**
     * Home returns true after finishing; any other item also finishes the activity before
     * deferring to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
