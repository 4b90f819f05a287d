package androidx.databinding;

/**
 * The app's binding component (data-binding processor output): the app has no instance binding
 * adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
