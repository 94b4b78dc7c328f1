package com.amazon.tv.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the one view a container shows.
 */
public interface SingleViewProvider {
    View getView(Context context, LayoutInflater inflater, ViewGroup container);
}
