/*
 * The main screen is a cube-turning ViewPager with three pages of tiles. Each page is an
 * InfomationFlowFragment, given its index and title from VERTICAL_AXES. The adapter records every
 * page fragment it hands out in pages_. The page-change listener forwards scroll and selection
 * events to all recorded pages. It also stores the selected index in
 * CubicTransitionFragmentTransitionCoordinatorModule, which onCreateView reads to reopen on the
 * same page.
 */
package com.dorritor.global.modules.cubic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.InfomationFlowFragment;
import com.dorritor.global.views.CubicTransformViewPager;

/**
 * The main ("sanjiku") screen: the three pages of tiles (InfomationFlowFragment 0..2, built from
 * the layout API's rows) on the faces of a cube that turns with a swipe. It opens on the page
 * CubicTransitionFragmentTransitionCoordinatorModule keeps.
 */
public class CubicFragment extends Fragment {

    /**
     * One title string per page; the array's length sets the page count and the size of pages_.
     */
    private static final int[] VERTICAL_AXES = {
            R.string.sanjiku_page0, R.string.sanjiku_page1, R.string.sanjiku_page2
    };

    public static CubicFragment newInstance(FragmentFactory factory) {
        return factory.createFragment(CubicFragment.class, new Bundle());
    }

    private final InfomationFlowFragment[] pages_ = new InfomationFlowFragment[VERTICAL_AXES.length];
    private CubicTransformViewPager pager_;

    private final ViewPager.OnPageChangeListener pageChangeListener_ = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            for (InfomationFlowFragment page : pages_) {
                if (page != null) {
                    page.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The page is stored before the pages are told, so a CubicFragment rebuilt later
            // reopens at this index.
            CubicTransitionFragmentTransitionCoordinatorModule.getInstance().setCurrentPage(position);
            for (InfomationFlowFragment page : pages_) {
                if (page != null) {
                    page.onPageSelected(position);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cubic_fragment_layout, container, false);
        pager_ = (CubicTransformViewPager) v.findViewById(R.id.cubic_view_pager);
        // A limit of length minus one, which is 2, keeps all three pages alive, so every entry of
        // pages_ keeps receiving events.
        pager_.setOffscreenPageLimit(VERTICAL_AXES.length - 1);
        pager_.setAdapter(new PagesAdapter());
        pager_.setOnPageChangeListener(pageChangeListener_);

        int page = CubicTransitionFragmentTransitionCoordinatorModule.getInstance().getCurrentPage();
        // No animation is used, so reopening does not scroll through the pages in between.
        pager_.setCurrentItem(page, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the pager is dropped, so no page event arrives after the
        // view is gone.
        pager_.setOnPageChangeListener(null);
        pager_ = null;
        super.onDestroyView();
    }

    /**
     * Keeps the page fragments it hands out, restored ones included, so the page events reach them.
     */
    private class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return VERTICAL_AXES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return InfomationFlowFragment.newInstance(FragmentFactory.getInstance(),
                    R.layout.information_flow_fragment, R.layout.tile_container_layout,
                    position, getString(VERTICAL_AXES[position]));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page fragments restored by the child fragment manager come back through this method
            // without getItem being called, so they are recorded here rather than in getItem.
            InfomationFlowFragment f = (InfomationFlowFragment) super.instantiateItem(container, position);
            pages_[position] = f;
            // A page made after the pager settled still learns which page is shown.
            f.onPageSelected(pager_.getCurrentItem());
            return f;
        }
    }
}
