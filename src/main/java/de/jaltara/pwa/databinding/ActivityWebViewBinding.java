/*
 * Inflates the web view screen's layout and looks up the web view and the splash container once.
 * getRoot returns the view that the activity passes to setContentView.
 */
package de.jaltara.pwa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import de.jaltara.pwa.R;

/**
 * Binding for res/layout/activity_web_view.xml.
 */
public class ActivityWebViewBinding {
    private final View root;
    public final WebView webView;
    public final View splashContainer;

    private ActivityWebViewBinding(View root) {
        this.root = root;
        webView = root.findViewById(R.id.webView);
        splashContainer = root.findViewById(R.id.splashContainer);
    }

    public static ActivityWebViewBinding inflate(LayoutInflater inflater) {
        // With a null parent the root is not attached here, and the caller attaches it later
        // through setContentView.
        return new ActivityWebViewBinding(inflater.inflate(R.layout.activity_web_view, null, false));
    }

    public View getRoot() {
        return root;
    }
}
