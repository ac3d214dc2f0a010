// Replacement for androidx.databinding:viewbinding (the ViewBinding runtime), which no registry here
// serves; the served colorpickerview 2.2.4 compiles its dialog's binding classes against it.
package androidx.viewbinding;

import android.view.View;

/** A class generated for one layout: holds its inflated views; getRoot is the layout's top view. */
public interface ViewBinding {
    View getRoot();
}
