// Replacement for androidx.databinding:viewbinding (the ViewBinding runtime), which no registry here
// serves; the served colorpickerview 2.2.4 compiles its dialog's binding classes against it.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Lookups used by generated binding classes. */
public final class ViewBindings {
    private ViewBindings() {
    }

    /**
     * The first view with the given id below rootView (rootView itself is not matched), searching
     * its children in order; null when rootView has no children or none holds the id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }
}
