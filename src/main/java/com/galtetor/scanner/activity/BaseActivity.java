/*
 * Base screen for the app's activities. Its onCreate enables edge-to-edge drawing on API 35 and
 * later, then fills activity and appContext, which subclasses pass to helpers, so subclasses must
 * call super.onCreate before using them. The rest are helpers: the permission set for the running
 * API level, a permission check, toolbar setup with an up button, and bottom padding from
 * system-bar insets.
 */
package com.galtetor.scanner.activity;

import app.qrcode.AppUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Objects;

public class BaseActivity extends AppCompatActivity {
    /**
     * Both stay null until initActivityState runs from onCreate.
     */
    public Context appContext;
    public Activity activity;

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static final String[] PERMISSIONS_API_33 = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
    };
    public static final String[] LEGACY_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    public static String[] getRequiredPermissions() {
        // API 33 and later use the per-media read permissions; older versions use the storage
        // permissions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                PERMISSIONS_API_33 : LEGACY_PERMISSIONS;
    }

    public void setupToolbar(int titleId) {
        try {
            // requireNonNull throws when no support action bar has been set yet; the exception is
            // logged and the title and up button stay unset.
            Objects.requireNonNull(getSupportActionBar())
                    .setTitle(getString(titleId));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void setInsetMode(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the bottom system-bar inset is applied, and the other three paddings are set to
            // 0. The insets are returned unconsumed, so child views still receive them.
            v.setPadding(0, 0, 0, insets.bottom);
            return windowInsets;
        });
    }

    public final void initActivityState() {
        activity = this;
        appContext = getApplicationContext();

        try {
            // The builder has nothing enabled, so the VM policy installed here detects nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.enable(this);
        }
        initActivityState();
    }

    public boolean hasPermissions(String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void applyInsetById(int id) {
        View view = findViewById(id);
        setInsetMode(view);
    }
}
