package com.amazon.tv.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.view.SingleViewProvider;

/**
 * Dialog that shows the view its SingleViewProvider supplies, for reading text.
 */
public class ReadDialogFragment extends DialogFragment {

    private SingleViewProvider mContentViewProvider;

    public void setContentViewProvider(SingleViewProvider provider) {
        mContentViewProvider = provider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment recreated by the system has no provider and shows nothing.
        if (mContentViewProvider == null) {
            return null;
        }
        return mContentViewProvider.getView(getActivity(), inflater, container);
    }
}
