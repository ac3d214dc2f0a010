// Replacement for AndroidTagView's TagView (co.lujun:androidtagview), which no registry here serves.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tag of a {@link TagContainerLayout}: its text and a cross that asks for its removal. */
public class TagView extends LinearLayout {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /**
         * This stub never calls onSelectedTagDrag.
         */
        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    private final TextView text;
    private final TextView cross;

    TagView(Context context, String tag) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * density);
        setPadding(pad * 3 / 2, pad / 2, pad / 2, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFE0E0E0);
        background.setCornerRadius(16 * density);
        setBackground(background);
        text = new TextView(context);
        text.setText(tag);
        text.setTextColor(Color.DKGRAY);
        // This stub always shows the cross, whereas the library shows it only when the cross is
        // enabled, which is off by default.
        cross = new TextView(context);
        cross.setText("\u00d7");
        cross.setTextColor(Color.DKGRAY);
        cross.setTextSize(18);
        cross.setPadding(pad, 0, pad / 2, 0);
        addView(text);
        addView(cross);
    }

    String getText() {
        return text.getText().toString();
    }

    void setOnTagClickListener(OnTagClickListener listener, int position) {
        if (listener == null) {
            setOnClickListener(null);
            setOnLongClickListener(null);
            cross.setOnClickListener(null);
            return;
        }
        setOnClickListener(v -> listener.onTagClick(position, getText()));
        setOnLongClickListener(v -> {
            listener.onTagLongClick(position, getText());
            return true;
        });
        cross.setOnClickListener(v -> listener.onTagCrossClick(position));
    }
}
