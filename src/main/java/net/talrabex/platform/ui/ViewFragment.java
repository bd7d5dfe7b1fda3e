/*
 * Wraps an existing View as a fragment's content, returning that same instance from onCreateView.
 * The framework recreates fragments through the no-argument constructor, which leaves mView null,
 * so a recreated instance shows no view.
 */
package net.talrabex.platform.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewFragment extends Fragment {
    private View mView;

    public ViewFragment(){}

    public ViewFragment(View view){
        if(view == null)
            throw new IllegalArgumentException("view can not be null");
        this.mView = view;
    }

    public static ViewFragment newInstance(View view){
        return new ViewFragment(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mView;
    }
}
