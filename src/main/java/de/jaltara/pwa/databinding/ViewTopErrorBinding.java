/*
 * Inflates the top error banner and caches its text and close views. Both setters store their
 * value and then re-apply the text and the dark or light background, so the calls can come in
 * either order. After each call the banner shows the latest values.
 */
package de.jaltara.pwa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltara.pwa.R;

/**
 * Binding for res/layout/view_top_error.xml with its variables text and darkMode.
 */
public class ViewTopErrorBinding {
    private final View root;
    public final TextView tvText;
    public final ImageView ivClose;
    private String text;
    private boolean darkMode;

    private ViewTopErrorBinding(View root) {
        this.root = root;
        tvText = root.findViewById(R.id.tvText);
        ivClose = root.findViewById(R.id.ivClose);
    }

    public static ViewTopErrorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added by hand, so the root banner view is returned
        // rather than the parent, and the constructor can search it. A parent is required when
        // attachToParent is true.
        View view = inflater.inflate(R.layout.view_top_error, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return new ViewTopErrorBinding(view);
    }

    public View getRoot() {
        return root;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        executePendingBindings();
    }

    public boolean getDarkMode() {
        return darkMode;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        executePendingBindings();
    }

    /**
     * Reapplies both fields each time. Before setText, text is null, which leaves the TextView
     * empty.
     */
    public void executePendingBindings() {
        tvText.setText(text);
        root.setBackgroundResource(darkMode ? R.color.errorBannerDark : R.color.errorBannerLight);
    }
}
