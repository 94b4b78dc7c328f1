/*
 * Shows a FAQ entry's title and a prompt built from it in the detail pane. newInstance stores the
 * FaqPreference in the fragment arguments under "faqData_obj", and onCreateView reads it back
 * through getFaq to fill the title and details views.
 */
package com.amazon.tv.csapp.ui.faq;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.util.Logger;
import com.amazon.tv.view.FontableTextView;

/**
 * Detail pane for a question.
 */
public class FaqDetailFragment extends Fragment {

    /**
     * Creates a new FaqDetailFragment.
     * @param item Faq preference item
     * @return a new FaqDetailFragment
     */
    public static FaqDetailFragment newInstance(FaqPreference item){

        FaqDetailFragment frag = new FaqDetailFragment();
            
        Bundle args = new Bundle();
        // The key must match the one read in getFaq.
        args.putSerializable("faqData_obj", item);
        frag.setArguments(args);

        return frag;
    }
    
    private FaqPreference getFaq(){
    	
    	FaqPreference pref = null;

        // Returns null when the arguments are absent or hold no FaqPreference, since the
        // NullPointerException or ClassCastException is a RuntimeException caught and logged here.
        try{
            pref = (FaqPreference) getArguments().getSerializable("faqData_obj");
        }catch(RuntimeException ex){
        	Logger.e(this, ex.getLocalizedMessage());
        }
        return pref;
    }
    
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.details_standard, container, false);

        FaqPreference faqPref = getFaq();

        String title = faqPref.getTitle().toString();
        FontableTextView titleView = (FontableTextView) view.findViewById(R.id.title);

        if (titleView != null) {
            titleView.setText(title);
            // Both views hide when the title is null, and otherwise show.
            titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        }

        FontableTextView detailsView = (FontableTextView) view.findViewById(R.id.details);

        if (detailsView != null) {

            String infoFmt = getResources().getString(R.string.press_select_faq);
            // The title is substituted into the press_select_faq format string to form the details
            // text.
            String infoStr = String.format(infoFmt, faqPref.getTitle());
            detailsView.setText(infoStr);
            detailsView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        }

        return view;
    }
}
