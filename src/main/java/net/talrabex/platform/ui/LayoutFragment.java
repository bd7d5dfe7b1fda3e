/*
 * Shows one layout resource as a fragment's content: newInstance puts the resource id in the
 * arguments bundle and onCreateView inflates it, so the id survives the fragment being recreated
 * from its arguments.
 */
package net.talrabex.platform.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutFragment extends Fragment {
    public static final String KEY_GET_RES_ID = "resId";

    public static LayoutFragment newInstance(int resId){
        if(resId < 0)
            throw new IllegalArgumentException("resId must greater than zero");

        LayoutFragment fragment = new LayoutFragment();
        Bundle data = new Bundle();
        data.putInt(KEY_GET_RES_ID, resId);
        fragment.setArguments(data);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments the id stays 0.
        int resId = 0;
        Bundle data = getArguments();
        if(data != null)
            resId = data.getInt(KEY_GET_RES_ID);

        // The container only supplies layout parameters; the fragment manager attaches the view
        // itself.
        return inflater.inflate(resId, container, false);
    }
}
