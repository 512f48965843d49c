/*
 * Concrete binding for activity_result whose layout has no binding expressions, so it only locates
 * views and tracks a dirty flag. The constructor collects views into a twelve-slot array through
 * mapBindings, using sViewsWithIds to put each id in a fixed slot, then hands the slots to the
 * base class as typed fields. dirtyFlags is guarded by this object's lock: invalidateAll sets it
 * and requests a rebind, executeBindings clears it, and hasPendingBindings reads it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galtetor.scanner.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ActivityResultBindingImpl extends ActivityResultBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    static {
        // Slots start at 1 because mapBindings puts the root view in slot 0. Eleven ids plus the
        // root give the array size of 12 passed to mapBindings below.
        sViewsWithIds.put(R.id.bgImage, 1);
        sViewsWithIds.put(R.id.img, 2);
        sViewsWithIds.put(R.id.imgTypeRes, 3);
        sViewsWithIds.put(R.id.imgCopy, 4);
        sViewsWithIds.put(R.id.imgDelete, 5);
        sViewsWithIds.put(R.id.imgSave, 6);
        sViewsWithIds.put(R.id.imgShare, 7);
        sViewsWithIds.put(R.id.fabAdd, 8);
        sViewsWithIds.put(R.id.imgHand, 9);
        sViewsWithIds.put(R.id.adsBottomView, 10);
        sViewsWithIds.put(R.id.toolbar, 11);
    }
    
    @NonNull
    public final ConstraintLayout rootLayout;

    public long dirtyFlags;

    public ActivityResultBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    /**
     * Each cast index must equal the slot given to that id in sViewsWithIds; for example,
     * bindings[10] is adsBottomView because R.id.adsBottomView maps to 10. Passing 0 as the local
     * field count means no observable fields are tracked.
     */
    public ActivityResultBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(
                bindingComponent,
                root,
                0,
                (ConstraintLayout) bindings[10],
                (ImageView) bindings[1],
                (FloatingActionButton) bindings[8],
                (ImageView) bindings[2],
                (FloatingActionButton) bindings[4],
                (FloatingActionButton) bindings[5],
                (ImageView) bindings[9],
                (FloatingActionButton) bindings[6],
                (FloatingActionButton) bindings[7],
                (FloatingActionButton) bindings[3],
                (Toolbar) bindings[11]);
        // -1L sets every bit, and invalidateAll below then narrows it to 1L.
        this.dirtyFlags = -1L;
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);

        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    /**
     * Returns true while any bit is set. The lock keeps this read consistent with the writes in
     * executeBindings and invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
                        
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Reports no change for any field, matching the local field count of 0 passed to the base.
        return false;
    }

    @Override
    public boolean setVariable(int index, @Nullable Object object) {
        return true;
    }
}
