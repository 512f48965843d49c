// Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime), which is
// not served: the base class of generated bindings, with the members the app's binding calls.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {

    /** The root view of the bound layout. */
    private final View root;

    /** True from requestRebind until the posted rebind has run. */
    private boolean pendingRebind;

    /**
     * Observable fields and binding adapters are not supported by this stand-in (the app binds
     * none: its field count is 0), so the component and the field count are not kept.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** Writes the bound values into the views. */
    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    /** Marks every binding dirty and asks for a rebind. */
    public abstract void invalidateAll();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public abstract boolean setVariable(int variableId, Object value);

    /**
     * Links the root view to this binding. The real runtime uses a keyed tag from its own
     * resources, which this stand-in has none of, so the binding becomes the root's plain tag.
     */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /**
     * Runs executeBindings once on the main thread, after the current message, if bindings are
     * still pending then. Repeated requests before that run are merged into one.
     */
    protected void requestRebind() {
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        // Posts a plain main-looper message and binds even while the root is detached, whereas the
        // library waits for the Choreographer's next frame and, for a detached root, for
        // attachment.
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                pendingRebind = false;
            }
            if (hasPendingBindings()) {
                executeBindings();
            }
        });
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater,
            int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static <T extends ViewDataBinding> T bind(Object bindingComponent, View view,
            int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /**
     * Walks the view tree under root and returns an array of numBindings slots: slot 0 holds the
     * root when it carries its layout tag ("layout/..."), and each view whose id is a key of
     * viewsWithIds sits at that key's index (the first such view found wins). The app's layouts
     * include no other bound layouts, so includes is not used.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        Object tag = root.getTag();
        // Only this root tag and view ids fill slots here; the library also reads slot numbers
        // from the tag's suffix and from child tags of the form binding_N, which stay unmapped
        // here.
        if (tag instanceof String && ((String) tag).startsWith("layout/")) {
            bindings[0] = root;
        }
        mapViews(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapViews(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int id = view.getId();
        if (id != View.NO_ID && viewsWithIds != null) {
            int index = viewsWithIds.get(id, -1);
            if (index >= 0 && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapViews(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /** Describes the bound layouts included in a layout; the app's layouts have none. */
    protected static class IncludedLayouts {
    }
}
