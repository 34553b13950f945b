/*
 * Shows the channels passed in the "channel_list" argument as a list. Tapping a row opens
 * PlayerActivity with that channel and category type 0, or shows a toast when the channel has no
 * usable link. The adapter's own channel click callback opens ChannelMenu for that channel.
 * onCreateView must call setupList before setupAdapter and setupListeners, because both use the
 * list view, and the listeners use the menu, that setupList creates.
 */
package com.lanririo.dangtv.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.activity.BaseActivity;
import com.lanririo.dangtv.activity.PlayerActivity;
import com.lanririo.dangtv.adapter.ChannelListAdapter;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.listeners.ChannelClickListener;
import com.lanririo.dangtv.model.Channel;
import com.lanririo.dangtv.util.ChannelMenu;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChannelFragment extends Fragment {
    private View rootView;
    private ChannelListAdapter channelAdapter;
    private List<Channel> channels;
    private List<Channel> displayedChannels;

    private ListView listView;

    private ChannelMenu channelMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_channel_list, container, false);

        // Requires fragment arguments; getArguments() must not be null here.
        channels = getArguments().getParcelableArrayList("channel_list");

        // Without a channel list the fragment returns no view and skips all setup.
        if (channels == null) {
            return null;
        }

        displayedChannels = new ArrayList<Channel>();
        displayedChannels.addAll(channels);

        setupList();
        setupAdapter();
        setupListeners();

        return rootView;
    }

    private void setupList() {
        listView = (ListView) rootView.findViewById(R.id.listview_content);

        int sdkVersion = AppController.getInstance().getSdkVersion();

        // Fast scroll is turned off on the three API levels 11 to 13 and turned on for every other
        // level.
        if (sdkVersion == android.os.Build.VERSION_CODES.HONEYCOMB
                || sdkVersion == android.os.Build.VERSION_CODES.HONEYCOMB_MR1
                || sdkVersion == android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            listView.setFastScrollEnabled(false);
        } else {
            listView.setFastScrollEnabled(true);
        }

        channelMenu = new ChannelMenu(getActivity(), 1);
    }

    private void setupAdapter() {
        // The adapter is given the channels list itself, so a click position indexes the same list
        // in the handler below.
        channelAdapter = new ChannelListAdapter(getActivity(), channels);
        listView.setAdapter(channelAdapter);
        listView.setVisibility(View.VISIBLE);
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ((BaseActivity) getActivity()).hideKeyboard(getActivity());
                if (channels != null) {

                    // Positions past the end of the list are ignored.
                    if (position < channels.size()) {
                        Channel channel = channels.get(position);

                        // A null channel, a null link or a blank link such as "  " shows the
                        // updating-data toast, and the player does not open.
                        if (channel == null || channel.getLink() == null
                                || channel.getLink().trim().length() == 0) {
                            Toast.makeText(getActivity(),
                                    getActivity().getResources().getString(R.string.txt_updating_data), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The player gets the channel under "channel" and category type 0.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("channel", channel);
                        bundle.putInt("category_type", 0);

                        ((BaseActivity) getActivity()).openActivity(getActivity(), PlayerActivity.class, bundle);
                    }
                }

            }

        });

        // The adapter is always set by setupAdapter before this runs, so the check passes in the
        // shown flow.
        if (channelAdapter != null) {

            channelAdapter.setOnChannelClickListener(new ChannelClickListener() {

                @Override
                public void onChannelClick(View view, Channel channel) {
                    channelMenu.show(channel, view);
                }
            });
        }
    }
}
