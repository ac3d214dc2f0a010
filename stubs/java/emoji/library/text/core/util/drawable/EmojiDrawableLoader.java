// Replacement for the emoji text library's core (emoji.library.text.core), which no registry here serves.
package emoji.library.text.core.util.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Loads an emoji's picture. */
public final class EmojiDrawableLoader {
    private EmojiDrawableLoader() {
    }

    public static Drawable load(Context context, int resourceId) {
        Drawable drawable = context.getDrawable(resourceId);
        if (drawable == null) throw new Resources.NotFoundException("Emoji drawable " + resourceId);
        return drawable;
    }
}
