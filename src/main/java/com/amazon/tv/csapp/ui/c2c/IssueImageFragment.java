/*
 * Inflates the detail pane shown beside the issue and phone lists and fills the support URL from
 * MarketplaceHelper into the pane's text.
 */
package com.amazon.tv.csapp.ui.c2c;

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
 * The image fragment into the Click2Call Activity that shows the image on the right for
 * the selected topic.
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IssueImageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.details_c2c_image, container, false);
        TextView issueTextView = (TextView)v.findViewById(R.id.issuetextView);
        // The text set in the layout is read back and used as the format pattern, so the layout
        // string needs a placeholder for the URL; with none, the extra argument is ignored and the
        // text stays as it is.
        String defaultText = issueTextView.getText().toString();
        issueTextView.setText(String.format(defaultText, MarketplaceHelper.getSupportUrl()));
        return v;
    }
}
