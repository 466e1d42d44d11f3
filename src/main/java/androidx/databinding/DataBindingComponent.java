package androidx.databinding;

/**
 * Written as the data-binding generator would make it: the app has no binding adapters that need
 * an instance, so it has no getters.
 */
public interface DataBindingComponent {
}
