/*
 * Declares the typed view holder for the activity_result layout. Each final field references one
 * view from that layout and is set once by the constructor, which receives views the subclass has
 * already located. All the static inflate overloads end in ViewDataBinding.inflateInternal with
 * R.layout.activity_result. The bind overloads end in ViewDataBinding.bind with the same layout,
 * so callers either inflate a new hierarchy or wrap an existing one. Overloads without a component
 * argument fill it from DataBindingUtil.getDefaultComponent().
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galtetor.scanner.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ActivityResultBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout adsBottomView;

    @NonNull
    public final ImageView bgImage;

    @NonNull
    public final FloatingActionButton fabAdd;

    @NonNull
    public final ImageView img;

    @NonNull
    public final FloatingActionButton imgCopy;

    @NonNull
    public final FloatingActionButton imgDelete;

    @NonNull
    public final ImageView imgHand;

    @NonNull
    public final FloatingActionButton imgSave;

    @NonNull
    public final FloatingActionButton imgShare;

    @NonNull
    public final FloatingActionButton imgTypeRes;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Takes the binding component, root view and local field count for the ViewDataBinding base,
     * then one already-found view per field. The argument order must match the casts in the
     * subclass constructor, or a view lands in the wrong field or fails its cast.
     */
    public ActivityResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout adsBottomView, ImageView bgImage, FloatingActionButton fabAdd,
            ImageView img, FloatingActionButton imgCopy, FloatingActionButton imgDelete,
            ImageView imgHand, FloatingActionButton imgSave, FloatingActionButton imgShare,
            FloatingActionButton imgTypeRes, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adsBottomView = adsBottomView;
        this.bgImage = bgImage;
        this.fabAdd = fabAdd;
        this.img = img;
        this.imgCopy = imgCopy;
        this.imgDelete = imgDelete;
        this.imgHand = imgHand;
        this.imgSave = imgSave;
        this.imgShare = imgShare;
        this.imgTypeRes = imgTypeRes;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the deprecated two-argument overload, so the layout is inflated with no
        // parent and is not attached to one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return inflateInternal(inflater, R.layout.activity_result, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return inflateInternal(inflater, R.layout.activity_result, null, false, component);
    }

    /**
     * Wraps a view already inflated from activity_result instead of inflating a new hierarchy.
     */
    public static ActivityResultBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityResultBinding bind(@NonNull View view, @Nullable Object component) {
        return bind(component, view, R.layout.activity_result);
    }
}
