// Stand-in for the androidx data-binding runtime (not served): the per-app component interface.
package androidx.databinding;

/**
 * Holds binding adapters that need an instance. The app declares none, so this is empty and every
 * binding receives null.
 */
public interface DataBindingComponent {
}
