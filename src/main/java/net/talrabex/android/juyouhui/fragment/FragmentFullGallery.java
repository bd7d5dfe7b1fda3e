/*
 * Pages full screen through a list of image URLs, starting at a chosen index. newInstance packs
 * both into the arguments Bundle, and onCreateView reads them back to build a pager. Each of its
 * pages is a FragmentGallery for one URL, held by the child fragment manager.
 */
package net.talrabex.android.juyouhui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.talrabex.android.juyouhui.R;

/**
 * All images of a card full screen, one page each, opened at the tapped one.
 */
public class FragmentFullGallery extends Fragment {
    private static final String GET_IMAGES_KEY = "get_images_key";
    private static final String GET_POSITION_KEY = "get_position_key";

    public static FragmentFullGallery newInstance(List<String> images, int position) {
        FragmentFullGallery fragment = new FragmentFullGallery();
        Bundle args = new Bundle();
        // Copied into an ArrayList because the Bundle stores string lists as ArrayList; later
        // changes to the caller's list do not reach the pager.
        args.putStringArrayList(GET_IMAGES_KEY, new ArrayList<String>(images));
        args.putInt(GET_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<String> images = getArguments().getStringArrayList(GET_IMAGES_KEY);
        ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_full_gallery, container, false);
        // The child fragment manager ties the page fragments to this fragment, so removing it
        // removes them too.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return FragmentGallery.newInstance(position, images.get(position), true);
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        // Set after the adapter so the pager knows its page count; for example, position 2 of 5
        // images opens on the third page.
        pager.setCurrentItem(getArguments().getInt(GET_POSITION_KEY));
        return pager;
    }
}
