/*
 * A floating panel with two tabs over a pager that cannot be swiped. Page 0 is a
 * CloudVideoListLayout and page 1 is a LocalVideoListLayout, in the order they are added to
 * pageViews. Each tab view gets its index as view id, so onClick sends any click that is not a
 * title button to switchTab; switchTab updates the tab highlight through selectTab and then moves
 * the pager. Closing or hiding the panel updates SrpPanelManager, and onDestroy unregisters
 * WXEventHandler before the superclass teardown.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.component.NoScrollViewPager;
import com.tencent.qqgamemi.srp.ui.component.TotalTabLayout;
import com.tencent.qqgamemi.srp.wxshare.WXEventHandler;

import java.util.ArrayList;
import java.util.List;

public class VideoManagerDialog extends SRPFloatPanel implements View.OnClickListener{
        private String logTag = "VideoManagerDialog";
        TotalTabLayout tabLayout;
        /**
         * Indexes must match pageViews in initPager: index 0 (other_video) sits over the cloud
         * page, and index 1 (local_video) over the local page.
         */
        int []tabTitles = {R.string.other_video,R.string.local_video};
        private List<View> pageViews;
        private View localView;
        private View cloudView;
        private Handler handler = new Handler(Looper.getMainLooper());
        private NoScrollViewPager viewPager;
        /**
         * Starts at 0 to match setCurrentTab(0) in initTabs, so selectTab ignores a request for
         * tab 0 until another tab is chosen.
         */
        private int currentTab = 0;
        private int tabIndex = 0;
        private Context context;

        public VideoManagerDialog(Context context) {
                super(context);
                this.context = context;
        }

        @Override
        protected void onCreate() {
                super.onCreate();
                initViews();
        }

        @Override
        protected int getLayoutId() {
                return R.layout.video_manager;
        }

        private void initViews() {
                ((TextView) findViewById(R.id.title_text)).setText("视频管理");
                findViewById(R.id.title_right_sub_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.title_right_sub_btn).setOnClickListener(this);
                findViewById(R.id.title_left_btn).setVisibility(View.GONE);
                findViewById(R.id.title_right_btn).setOnClickListener(this);
                initTabs();
                initPager();
        }
        
        /**
         * 加载选项卡
         */
        private void initTabs() {
                tabLayout = (TotalTabLayout) findViewById(R.id.tab_layout);
                tabLayout.setTabs(getContext(), tabTitles);
                tabLayout.setBottoShaderState(false);
                // Tab i gets view id i (0 or 1), so onClick's default case can pass the id
                // straight to switchTab as an index.
                for (int i=0; i<tabTitles.length; i++) {
                   View tab = tabLayout.getTabView(i);
                   if (tab != null) {
                           tab.setId(i);
                           tab.setOnClickListener(this);
                   }
                }
                tabLayout.setCurrentTab(0);
        }
        
        private void initPager() {
                viewPager = (NoScrollViewPager)findViewById(R.id.vPager);
                pageViews = new ArrayList<View>();
                String gamePkgName = com.tencent.qqgamemi.GameInfo.getGamePackageName();
                        // The package name is only logged by the local page. Both page
                        // constructors start loading, so both lists request data when the panel is
                        // created.
                        localView = new LocalVideoListLayout(context, gamePkgName);
                cloudView = new CloudVideoListLayout(context);
                pageViews.add(cloudView);
                pageViews.add(localView);
                viewPager.setAdapter(new VideoPagerAdapter(this,pageViews));
                viewPager.setOnPageChangeListener(new VideoPageChangeListener(this));
        }
        
        @Override
        public void onPanelClosed() {
                super.onPanelClosed();
                SrpPanelManager.getInstance().setPanelShowing(false);
        }
        
        @Override
        protected void onDestroy() {
                WXEventHandler.getInstance().unRegisterApp();
                super.onDestroy();
        }

        
        /**
         * Returns the title resource of the newly selected tab, or -1 when idx is already current
         * or outside 0..1. For example, with currentTab 0, selectTab(1) clears both tabs, selects
         * tab 1 and returns R.string.local_video; calling selectTab(1) again then returns -1.
         */
        final int selectTab(int idx) {
                int rc = -1;
                do {
                   // The bounds 0..1 and the loop to 2 hard-code exactly two tabs, unlike the
                   // tabTitles.length check in switchTab.
                   if (idx != currentTab && 0<=idx && idx<=1) {
                    for (int i=0; i<2; i++) {
                        tabLayout.setTabSelected(i, false);
                     }
                    currentTab = idx;
                    tabLayout.setTabSelected(idx, true);
                    rc = tabTitles[idx];
                  }
                } while (false);
                return rc;
        }


        @Override
        public void onClick(View v) {
                switch(v.getId()) {
                case R.id.title_right_btn:
                        // The close button closes the panel and clears the showing flag; the sub
                        // button only hides it and reports the hidden state to SrpPanelManager.
                        closePanel();
                        SrpPanelManager.getInstance().setPanelShowing(false);
                        break;
                case R.id.title_right_sub_btn:
                        hidePanel();
                        SrpPanelManager.getInstance().onPanelHidden();
                        break;
                default:
                        switchTab(v.getId(),true);
                        break;
                }
        }
        
        protected void switchTab(int idx,boolean smoothScroll) {
                do {
                        // Clicking the tab that is already current does nothing; the check uses
                        // the tab layout's index, not currentTab.
                        if (idx == tabLayout.getcurrentIndex())
                                break;
                        if (0 <= idx && idx <= (tabTitles.length - 1)) {
                                selectTab(idx);
                                // For example, a click on tab 1 from tab 0 highlights tab 1 and
                                // then moves the pager to page 1, the local list, smoothly when
                                // called from onClick.
                                viewPager.switchToPage(idx, smoothScroll);
                               }
                } while (false);
        }
}
