// Stand-in for the data-binding runtime's DataBindingComponent (androidx.databinding:databinding-runtime,
// served by no registry). The app declares no instance binding adapters, so the interface is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
