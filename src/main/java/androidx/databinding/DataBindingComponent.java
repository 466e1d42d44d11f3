package androidx.databinding;

/**
 * The binding component, as the data-binding generator makes it for an app with no binding
 * adapters of its own.
 */
public interface DataBindingComponent {
}
