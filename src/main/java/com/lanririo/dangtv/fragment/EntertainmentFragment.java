/*
 * Shows a grid of five fixed entertainment entries and opens a screen for the tapped one.
 * setupItems gives the entries ids 1 to 5, and the click listener switches on that id rather than
 * on the grid position. Ids 1 and 2 open their own activities. Ids 3, 4 and 5 all open
 * TVShowCategoryActivity with a title and two strings in the bundle, and id 5 also adds a football
 * flag. setupViews must run before setupItems and setupListeners, since both use the grid.
 */
package com.lanririo.dangtv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.activity.MainActivity;
import com.lanririo.dangtv.activity.entertainment.FilmListActivity;
import com.lanririo.dangtv.activity.entertainment.ReplayCategoryActivity;
import com.lanririo.dangtv.activity.entertainment.TVShowCategoryActivity;
import com.lanririo.dangtv.adapter.EntertainmentAdapter;
import com.lanririo.dangtv.model.EntertainmentItem;

import java.util.ArrayList;

/**
 * Entertainment fragment
 *
 */
public class EntertainmentFragment extends Fragment {
    private View rootView;

    private GridView gridView;
    private EntertainmentAdapter adapter;

    private ArrayList<EntertainmentItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment returns no view and skips all setup.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_entertainment, container, false);

        setupViews();
        setupItems();
        setupListeners();

        return rootView;
    }

    private void setupViews() {
        gridView = (GridView) rootView.findViewById(R.id.grid_content);
    }

    private void setupItems() {
        // The ids given here are the keys of the click switch, so a new entry also needs a
        // matching case there; reordering entries moves them in the grid without changing what
        // each opens.
        items = new ArrayList<EntertainmentItem>();

        // Each entry takes an id, a label, an icon and a background drawable.
        items.add(new EntertainmentItem(1, getActivity().getString(R.string.txt_entertainment_replay),
                R.drawable.ic_replay, R.drawable.bg_entertainment_item_1));

        items.add(new EntertainmentItem(2, getActivity().getString(R.string.txt_entertainment_film),
                R.drawable.ic_film, R.drawable.bg_entertainment_item_2));

        items.add(new EntertainmentItem(3, getActivity().getString(R.string.txt_entertainment_cartoon),
                R.drawable.ic_cartoon, R.drawable.bg_entertainment_item_3));

        items.add(new EntertainmentItem(4, getActivity().getString(R.string.txt_entertainment_tv_show),
                R.drawable.ic_tv_show, R.drawable.bg_entertainment_item_4));

        items.add(new EntertainmentItem(5, getActivity().getString(R.string.txt_entertainment_football_video),
                R.drawable.ic_football, R.drawable.bg_entertainment_item_5));

        // The adapter is built over the same list the click handler reads, so grid positions map
        // straight to entries.
        adapter = new EntertainmentAdapter(getActivity(), items);
        gridView.setAdapter(adapter);


    }

    private void setupListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps on a position past the end of the list are ignored.
                if (items.size() <= position) {
                    return;
                }
                EntertainmentItem item = items.get(position);
                int itemId = item.getId();
                // Created on every tap but filled only for ids 3 to 5; ids 1 and 2 open their
                // screens without extras.
                Bundle bundle = new Bundle();

                // An id with no case below does nothing.
                switch (itemId) {
                    case 1:
                        ((MainActivity) getActivity()).openActivity(getActivity(), ReplayCategoryActivity.class);
                        break;

                    case 2:
                        ((MainActivity) getActivity()).openActivity(getActivity(), FilmListActivity.class);
                        break;

                    case 3:
                        // The cartoon, TV show and football entries share TVShowCategoryActivity;
                        // it receives the title and the "url_category" and "url_list" strings
                        // exactly as written here.
                        bundle.putString("screen_title", getString(R.string.txt_entertainment_cartoon));
                        bundle.putString("url_category", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92My9jYXJ0b29uX2NhdGVnb3J5X2xpc3QucGhw");
                        bundle.putString("url_list", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92My9jYXJ0b29uX2xpc3QucGhw");
                        ((MainActivity) getActivity()).openActivity(getActivity(), TVShowCategoryActivity.class, bundle);
                        break;

                    case 4:
                        bundle.putString("screen_title", getString(R.string.txt_entertainment_tv_show));
                        bundle.putString("url_category", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92My90dnNob3dfY2F0ZWdvcnlfbGlzdC5waHA=");
                        bundle.putString("url_list", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92My90dnNob3dfbGlzdC5waHA=");
                        ((MainActivity) getActivity()).openActivity(getActivity(), TVShowCategoryActivity.class, bundle);
                        break;

                    // Same keys as ids 3 and 4, plus "football_video_type" true, which only this
                    // case sets.
                    case 5:
                        bundle.putString("screen_title", getString(R.string.txt_entertainment_football_video));
                        bundle.putString("url_category", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92My9mb290YmFsbF92aWRlb19jYXRlZ29yeS5waHA=");
                        bundle.putString("url_list", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92My9mb290YmFsbF92aWRlb19saXN0LnBocA==");
                        bundle.putBoolean("football_video_type", true);
                        ((MainActivity) getActivity()).openActivity(getActivity(), TVShowCategoryActivity.class, bundle);
                        break;
                }

            }
        });

        // Returning true consumes the long press, so a long tap on an entry opens nothing.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return true;
            }
        });
    }
}
