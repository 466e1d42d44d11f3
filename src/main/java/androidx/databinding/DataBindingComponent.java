package androidx.databinding;

/**
 * The app's binding component, as the data-binding generator would make it: it lists the
 * instance binding adapters the layouts use, and the app's layouts use none.
 */
public interface DataBindingComponent {
}
