// Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime), which is
// not served: the base of the mappers from layout ids to bindings.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    /** Returns the binding for a layout this mapper knows, or null. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);

    /** Returns the binding for a merge layout's several roots, or null. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
            View[] views, int layoutId);

    /** Returns the layout id for a root tag ("layout/..."), or 0 when unknown. */
    public abstract int getLayoutId(String tag);

    public abstract String convertBrToName(int id);

    /** The mappers of the libraries this mapper's module depends on; none by default. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
