/*
 * Hosts three tabs (generate, history, settings) in a ViewPager2 and keeps it in step with a
 * MeowBottomNavigation bar, plus a floating button that opens ScanActivity and a two-press exit on
 * the generate tab. The tabs are built at once when the required permissions are already held.
 * Otherwise they are built only after the permission result grants them, and the activity closes
 * if it does not. Page selection and bottom-bar selection drive each other: selecting a page
 * highlights its bar item, and showing a bar item moves the pager. Colours picked in the colour
 * dialog are passed to the settings page through TabSelectListener.
 */
package com.galtetor.scanner.activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.generate.GenerateFragment;
import app.generate.HistoryFragment;
import app.generate.SettingsFragment;
import app.qrcode.AppUtils;

import bottomnav.BottomNavItem;

import com.galtetor.scanner.R;
import com.etebarian.navigation.MeowBottomNavigation;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements ColorPickerDialogListener {
    /**
     * These constants serve both as pager positions and as bottom-bar item ids; setupTabs adds
     * pages in this same order so the two match.
     */
    public static final int TAB_GENERATE = 0;
    public static final int TAB_HISTORY = 1;
    public static final int TAB_SETTINGS = 2;
    public final int permissionRequestCode = 445;
    /**
     * With the initial 0, the first back press on the generate tab always exceeds the two-second
     * window and only shows the hint.
     */
    public long lastBackPressTime = 0;
    public HistoryFragment historyFragment;
    public ViewPager2 viewPager;

    /**
     * Assigned in setupTabs, so onColorSelected can only reach the settings page once the tabs
     * exist.
     */
    public TabSelectListener settingsFragment;

    public static HistoryFragment getHistoryFragment(MainActivity mainActivity) {
        return mainActivity.historyFragment;
    }

    public static void invokeBackPress(MainActivity instance) {
        instance.handleBackPress();
    }

    /**
     * Any tab other than generate goes back to generate; on generate, a press more than 2000 ms
     * after the stored time shows the hint and stores the time, and a closer one finishes.
     * Example: a press at 10000 ms shows the hint, one at 11500 ms (diff 1500) finishes, one at
     * 12500 ms (diff 2500) shows the hint again.
     */
    public final void handleBackPress() {
        try {
            if (viewPager.getCurrentItem() == TAB_GENERATE) {
                // Require a second back press within two seconds to exit
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    try {
                        // The snackbar's own text view is recoloured; if finding or showing it
                        // throws, the same message falls back to a toast.
                        Snackbar snackbar = Snackbar.make(this.findViewById(android.R.id.content),
                                getString(R.string.press_again_to_exit),
                                Snackbar.LENGTH_LONG);

                        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.YELLOW);
                        snackbar.show();
                    } catch (Exception ignored) {
                        AppUtils.showToast(appContext, getString(R.string.press_again_to_exit));
                    }
                    // The time is stored on both the snackbar and the toast path, so the
                    // two-second window starts either way.
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            } else {
                viewPager.setCurrentItem(TAB_GENERATE);
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * The callback is enabled from the start and bound to this activity's lifecycle, so every back
     * press goes to handleBackPress instead of the default finish.
     */
    public final void registerBackCallback() {
        // Create an OnBackPressedCallback
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                MainActivity.invokeBackPress(MainActivity.this);
            }
        };

        // Add the callback to the dispatcher
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    public final void onFloatingButtonClick(View view) {
        AppUtils.showInterstitialThenOpen(activity, ScanActivity.class);
    }

    /**
     * A bar item's position is used directly as the pager page, which holds because items are
     * created with the TAB constants.
     */
    public final void onBottomNavItemShown(BottomNavItem item) {
        try {
            viewPager.setCurrentItem(item.getPosition());
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Runs only once the layout is set, from onCreate or from the permission result.
     */
    public final void setupTabs() {
        MeowBottomNavigation bottomNavigation = findViewById(R.id.bottomNavigation);
        bottomNavigation.add(new BottomNavItem(TAB_GENERATE, R.drawable.ic_bm_generate));
        bottomNavigation.add(new BottomNavItem(TAB_HISTORY, R.drawable.ic_bm_history));
        bottomNavigation.add(new BottomNavItem(TAB_SETTINGS, R.drawable.ic_bm_settings));

        // Highlights generate before the pager has an adapter; afterwards onPageSelected keeps the
        // highlight in step.
        bottomNavigation.show(TAB_GENERATE, true);

        // Kept as a field so page changes can close its action mode. After a recreation the pager
        // shows the fragments it restored, so those are kept instead of copies it never attaches.
        historyFragment = new HistoryFragment();
        SettingsFragment settings = new SettingsFragment();
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof HistoryFragment) historyFragment = (HistoryFragment) restored;
            if (restored instanceof SettingsFragment) settings = (SettingsFragment) restored;
        }
        settingsFragment = settings;
        viewPager = findViewById(R.id.viewPager);

        // The order of addFragment calls fixes the page positions 0, 1 and 2 to match
        // TAB_GENERATE, TAB_HISTORY and TAB_SETTINGS.
        FragmentTabAdapter adapter = new FragmentTabAdapter(this);
        adapter.addFragment(new GenerateFragment(), getString(R.string.menu_generate));
        adapter.addFragment(historyFragment, getString(R.string.menu_history));
        adapter.addFragment(settings, getString(R.string.menu_setting));

        viewPager.setAdapter(adapter);

        FloatingActionButton floatingButton = findViewById(R.id.floatingButton);
        floatingButton.setOnClickListener(this::onFloatingButtonClick);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Leaving a page ends any action mode open on the history page, then the bar
                // highlight follows the new position.
                if (getHistoryFragment(MainActivity.this).actionMode != null) {
                    getHistoryFragment(MainActivity.this).actionMode.finish();
                }
                bottomNavigation.show(position, true);
            }
        });

        // Registered last, after the pager has its adapter and page callback, so bar selections
        // always have a page to move to.
        bottomNavigation.setOnShowListener(this::onBottomNavItemShown);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        applyInsetById(R.id.rootView);

        String[] requiredPermissions = getRequiredPermissions();
        // The ad load and back callback below run in both branches, whether or not tabs are built
        // yet.
        if (hasPermissions(requiredPermissions)) {
            setupTabs();
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }
        AppUtils.loadInterstitialAd(activity, null);
        registerBackCallback();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.logError("Request: "+requestCode+" >> "+permissions.length+" >> "+grantResults.length);
        switch (requestCode) {
            case permissionRequestCode:
                // Tabs are built only when both the first and second results are granted;
                // otherwise a toast is shown and the activity closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    setupTabs();
                } else {
                    AppUtils.showToast(appContext, getString(R.string.permission_not_granted));
                    finish();
                }
                break;
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Depends on setupTabs having run, since settingsFragment is assigned there.
        settingsFragment.selectColor(color);
    }

    @Override
    public void onDialogDismissed(int id) {

    }

    /**
     * Lets the activity forward a colour to the settings tab without depending on its concrete
     * type.
     */
    public interface TabSelectListener {
        void selectColor(int color);
    }

    /**
     * Hands the pager the instances stored by addFragment instead of creating new ones; titles sit
     * in a parallel list at the same index.
     */
    public static class FragmentTabAdapter extends FragmentStateAdapter {
        public final ArrayList<Fragment> fragments = new ArrayList<>();
        public final ArrayList<String> titles = new ArrayList<>();

        public FragmentTabAdapter(FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the pre-built (or, after a recreation, restored) instance for the position
            // instead of creating a new one.
            return fragments.get(position);
        }

        /**
         * Both lists are appended together, so a fragment and its title always share an index.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getItemCount() {
            // The page count is whatever was added; setupTabs adds three.
            return fragments.size();
        }

        public String getTitle(int position) {
            return titles.get(position);
        }
    }
}
