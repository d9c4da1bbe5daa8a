/*
 * Shows a three-page introduction pager with dot indicators; the last page hides the dots and
 * offers a start button that restores the saved login and opens the home screen. The pages list is
 * shared by the adapter, the dot setup and the page listener, so initData must run before
 * initPoints, which sizes the dot array from it.
 */
package com.jallalor.mds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class LeadMainActivity extends ActivityBase {

    private ViewPager viewPager;
    /**
     * The inflated page views, created once and reused by the adapter whenever a page is shown
     * again.
     */
    private List<View> pages = null;
    // 引导页的小圆点View
    private ImageView[] pointImages;
    private LinearLayout pointLayout;
    private LoginUser loginUser;
    private String token;
    @Override
    public int getLayoutId() {
        return R.layout.activity_lead_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = (ViewPager) findViewById(R.id.viewPager_main);
        initData();
        initPoints();
        mTitleBar.setVisibility(View.GONE);
        mLead.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBluetoothConnectStateView();
    }

    private void initData() {
        LayoutInflater inflater = getLayoutInflater();
        pages = new ArrayList<>();
        // Inflated with no parent so the pager container can add them in instantiateItem.
        pages.add(inflater.inflate(R.layout.lead_item_v1, null));
        pages.add(inflater.inflate(R.layout.lead_item_v2, null));
        pages.add(inflater.inflate(R.layout.lead_item_v3, null));
        viewPager.setAdapter(new LeadPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                for (int i = 0; i < pages.size(); i++) {
                    // Marks the selected dot full and all others empty, e.g. selecting page 1
                    // gives empty, full, empty.
                    pointImages[page].setBackgroundResource(R.drawable.full_holo);
                    if(page != i){
                        pointImages[i].setBackgroundResource(R.drawable.empty_holo);
                    }

                    // The start button listener is attached again on every page change; swiping
                    // toward the last page always fires this first, so the button works once
                    // reached.
                    if (i == 2) {
                        ImageView btn = (ImageView) pages.get(2).findViewById(R.id.imageView_start);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                enterHome();
                            }
                        });
                    }
                }

                // With three pages the dots hide only on index 2.
                if (page == pages.size() - 1) {
                    pointLayout.setVisibility(View.GONE);
                } else {
                    pointLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private class LeadPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page views double as the adapter's keys, which is why instantiateItem returns
            // the view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached; it stays in pages so it can be added again later.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

    private void initPoints() {
        pointLayout = (LinearLayout) findViewById(R.id.guide_ll_point);
        pointImages = new ImageView[pages.size()];
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            pointImages[i] = (ImageView) pointLayout.getChildAt(i);
        }
    }

    private void enterHome() {
        Intent intent = new Intent();
        // 读取保存的登录信息
        String userString = mSharedFileUtils.getLoginUser();
        // The user counts as logged in only when both the saved user JSON and the token are
        // non-empty; otherwise the application login is cleared to null.
        if (TextUtils.isEmpty(userString)) {
            loginUser = null;
        } else {
            loginUser = GsonUtils.fromJson(userString, LoginUser.class);
        }
        token = mSharedFileUtils.getToken();
        if (TextUtils.isEmpty(token) || loginUser == null) {
            C90Application.getInstance().setLoginUser(null);
        } else
            C90Application.getInstance().setLoginUser(loginUser);

        // The home screen class is chosen by SplashActivity.getHomeClass from the shared settings.
        intent.setClass(LeadMainActivity.this, SplashActivity.getHomeClass(mSharedFileUtils));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes the guide so back does not return to it.
        finish();
    }

}
