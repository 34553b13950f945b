/*
 * Hosts three pages in a pager, in this order: MainChannelFragment, LiveFragment and
 * EntertainmentFragment. Each page has a tab header, and a banner ad is shown or hidden based on
 * the app settings. Tab clicks and page swipes both go through selectTab, which moves the pager
 * and marks one tab and its underline. handleChannels takes channel lists from outside and
 * forwards them to the live page, or relaunches the app when the channel page is not attached.
 * onCreateView must call findViews before setupPager and setupListeners.
 */
package com.lanririo.dangtv.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.application.DebugLog;
import com.lanririo.dangtv.model.Channel;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.AppStringHelper;
import com.lanririo.dangtv.viewpager.CustomViewPager;
import com.lanririo.dangtv.viewpager.FragmentListAdapter;

import java.util.ArrayList;

/**
 * Home fragment for app. It contains 3 tabs: channel list, live and
 * entertainment fragment
 *
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    private CustomViewPager viewPager;
    private FragmentListAdapter pagerAdapter;

    private RelativeLayout channelTab, liveTab, entertainmentTab;
    private TextView channelUnderline, liveUnderline, entertainmentUnderline;

    private MainChannelFragment channelFragment;
    private LiveFragment liveFragment;
    private EntertainmentFragment entertainmentFragment;

    private AdView adView;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // When AppStringHelper.isAppPackage returns false, the host activity is finished and no
        // view is returned.
        if (AppStringHelper.isAppPackage(getActivity()) == false) {
            getActivity().finish();
            return null;
        }

        adView = (AdView) rootView.findViewById(R.id.adView);

        ProgramInfo programInfo = AppController.getInstance().getSettings();

        // Loads an ad when there are no settings or getChannelName() is false; otherwise the
        // banner is hidden.
        if (programInfo == null || programInfo.getChannelName() == false) {
            AdRequest request = new AdRequest.Builder()
                    .build();

            adView.loadAd(request);
        } else {
            adView.setVisibility(View.GONE);
        }

        findViews();
        setupPager();
        setupListeners();

        return rootView;
    }

    /**
     * Looks the ad view up again if it is not set yet; rootView must already exist, so call this
     * only after onCreateView.
     */
    public void hideAd() {
        if (adView == null) {
            adView = (AdView) rootView.findViewById(R.id.adView);
        }

        adView.setVisibility(View.GONE);
    }

    private void findViews() {
        viewPager = (CustomViewPager) rootView.findViewById(R.id.pager_home);

        channelTab = (RelativeLayout) rootView.findViewById(R.id.tab_channel);
        liveTab = (RelativeLayout) rootView.findViewById(R.id.tab_live);
        entertainmentTab = (RelativeLayout) rootView.findViewById(R.id.tab_entertainment);

        channelUnderline = (TextView) rootView.findViewById(R.id.underline_channel);
        liveUnderline = (TextView) rootView.findViewById(R.id.underline_live);
        entertainmentUnderline = (TextView) rootView.findViewById(R.id.underline_entertainment);
    }

    private void setupPager() {
        channelFragment = new MainChannelFragment();
        liveFragment = new LiveFragment();

        entertainmentFragment = new EntertainmentFragment();

        // The order of adding sets the page indexes 0, 1 and 2 used by selectTab and onClick.
        fragments.add(channelFragment);
        fragments.add(liveFragment);
        fragments.add(entertainmentFragment);

        pagerAdapter = new FragmentListAdapter(getActivity().getSupportFragmentManager(), fragments);

        // A limit of 2 keeps both other pages alive off screen, so none of the three is destroyed
        // when switching.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(pagerAdapter);

        // Swiping between pages is enabled on API 14 and up; below that only tab clicks change the
        // page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            viewPager.setSwipeEnable(true);
        } else {
            viewPager.setSwipeEnable(false);
        }

        channelTab.setSelected(true);
        selectTab(0);
    }

    private void selectTab(int position) {

        // When the page changes, the pager listener calls selectTab again with the same position,
        // which sets the same state a second time.
        viewPager.setCurrentItem(position);

        // Everything is cleared first so that only one tab ends up marked; a position outside 0 to
        // 2 leaves none marked.
        channelTab.setSelected(false);
        liveTab.setSelected(false);
        entertainmentTab.setSelected(false);

        channelUnderline.setVisibility(View.GONE);
        liveUnderline.setVisibility(View.GONE);
        entertainmentUnderline.setVisibility(View.GONE);

        if (position == 0) {
            channelTab.setSelected(true);
            channelUnderline.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            liveTab.setSelected(true);
            liveUnderline.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            entertainmentTab.setSelected(true);
            entertainmentUnderline.setVisibility(View.VISIBLE);
        }
    }

    private void setupListeners() {
        channelTab.setOnClickListener(this);
        liveTab.setOnClickListener(this);
        entertainmentTab.setOnClickListener(this);

        try {
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    selectTab(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the pager's live page once setupPager has run; before that it creates a new
     * LiveFragment that is not in the pager.
     */
    public LiveFragment getLiveFragment() {
        if (liveFragment == null) {
            liveFragment = new LiveFragment();
        }

        return liveFragment;
    }

    public void handleChannels(ArrayList<Channel> channels) {
        // If the channel page is not attached, the activity is finished and the app's launch
        // intent is started with NEW_TASK and CLEAR_TOP. Otherwise the list goes to the live page.
        if (channelFragment.isAdded() == false) {
            DebugLog.log("MAIN_finish", "------ handEvent HOME FRAGMENT crash -------");
            getActivity().finish();
            Intent intent = getActivity()
                    .getPackageManager()
                    .getLaunchIntentForPackage(getActivity().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            liveFragment.handleEvent(channels);
        }

    }

    public MainChannelFragment getChannelFragment() {
        if (channelFragment == null) {
            channelFragment = new MainChannelFragment();
        }
        return channelFragment;
    }

    @Override
    public void onClick(View view) {
        // Each tab id maps to the page index it was added at in setupPager.
        switch (view.getId()) {
            case R.id.tab_channel:
                selectTab(0);
                break;
            case R.id.tab_live:
                selectTab(1);
                break;

            case R.id.tab_entertainment:
                selectTab(2);
                break;
        }
    }
}
