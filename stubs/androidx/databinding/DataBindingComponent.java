// Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime), which is
// not served: the component interface, which the build normally extends with the app's adapters
// (the app has none).
package androidx.databinding;

public interface DataBindingComponent {
}
