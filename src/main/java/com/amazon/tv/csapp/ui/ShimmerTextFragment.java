/*
 * Fragment for the details pane that shows one string in one of two layouts, chosen at creation by
 * the static factories. In the shimmer layout both TextViews use their layout text as format
 * patterns and fill in the given string and the marketplace support URL; the plain layout sets the
 * string directly.
 */
package com.amazon.tv.csapp.ui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.util.MarketplaceHelper;

/**
 * Shows a string of text either in a shimmer view or in a plain TextView.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShimmerTextFragment extends Fragment {

    private final boolean isShimmerView;
    private final String text;
    
    /**
     * Public no-arg constructor, which Android uses when it recreates a fragment; such an instance
     * has null text and uses the plain layout.
     */
    public ShimmerTextFragment() {
        text = null;
        isShimmerView = false;
    }
    
    private ShimmerTextFragment(final String text, final boolean isShimmerView) {
        this.text = text;
        this.isShimmerView = isShimmerView;
    }
    
    public static ShimmerTextFragment createTextViewInstance(final String str) {
        return new ShimmerTextFragment(str, false);
    }
    
    public static ShimmerTextFragment createShimmerViewInstance(final String str) {
        return new ShimmerTextFragment(str, true);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view;
        if (isShimmerView) {
            view = inflater.inflate(R.layout.details_shimmer_view, container, false);
            final TextView shimmerTextView = (TextView) view.findViewById(R.id.shimmerTextView);
            // The layout text is the format pattern: for example, a pattern "Loading %s" with text
            // "FAQs" gives "Loading FAQs".
            shimmerTextView.setText(String.format(shimmerTextView.getText().toString(), text));
            final TextView loadingTextView = (TextView) view.findViewById(R.id.shimmerLoadingTextView);
            loadingTextView.setText(String.format(loadingTextView.getText().toString(), 
                    MarketplaceHelper.getSupportUrl()));
        } else {
            view = inflater.inflate(R.layout.details_text_view, container, false);
            final TextView textView = (TextView) view.findViewById(R.id.textView);
            // A null text leaves the view empty.
            textView.setText(text);
        }
        return view;
    }
}
