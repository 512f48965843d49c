/*
 * Robolectric tests of how MainActivity starts under each permission outcome. If the permissions
 * from BaseActivity.getRequiredPermissions are granted before setup, the activity builds its pager
 * at once. Without them, setup leaves viewPager null and requests the permissions, and the test
 * then calls onRequestPermissionsResult by hand with the request code. The main looper is idled
 * after setup or the grant so that posted work has filled the adapters before their counts are
 * read.
 */
package com.galtetor.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galtetor.scanner.activity.BaseActivity;
import com.galtetor.scanner.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start: UIApplication, then MainActivity, whose tabs are built once the permissions are held. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsWithThreeTabsOnceThePermissionsAreHeld() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.getRequiredPermissions());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains posted tasks so the pager and grid adapters are in place before they are counted.
        ShadowLooper.idleMainLooper();

        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getItemCount());
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The Generate grid is expected to hold 18 tiles.
        assertEquals(18, grid.getAdapter().getItemCount());
    }

    @Test
    public void asksForThePermissionsAndClosesWithAToastWhenDenied() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.viewPager);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(BaseActivity.getRequiredPermissions().length, asked.length);

        // One DENIED result per requested permission, matched to asked by position.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(activity.permissionRequestCode, asked, denied);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buildsTheTabsWhenThePermissionsAreGrantedLater() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every permission counts
        // as granted.
        int[] granted = new int[asked.length];
        activity.onRequestPermissionsResult(activity.permissionRequestCode, asked, granted);
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertEquals(3, activity.viewPager.getAdapter().getItemCount());
    }
}
