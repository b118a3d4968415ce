package com.lordevio.audioplayer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding the phone memory and external memory folder browsers as two tabs, kept in the
 * child fragment manager.
 */
public class FragmentSDCard extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sd_card, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_sd_card_fragment);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_sd_card_fragment);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    /**
     * Page order follows the order of addFragment calls: phone memory is page 0 and external
     * memory is page 1. The pages live in the child fragment manager, so they belong to this tab.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new SDCardPhoneMemory(), getResources().getString(R.string.sd_card_activity_phone_memory));
        adapter.addFragment(new SDCardExternalMemory(), getResources().getString(R.string.sd_card_activity_external_memory));
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment adds to both, so an index
     * means the same page in each.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
