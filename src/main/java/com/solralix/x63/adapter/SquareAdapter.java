/*
 * Supplies a view pager with one fragment per WebTab, picking the fragment class from the tab's
 * tag type. For most types it passes the tab, the two shared image URLs and the page index in a
 * Bundle. Callers must set tabs and tabViews (index-aligned) before the pager asks for pages;
 * getCount is 0 while tabs is null. getItemPosition forces every page to be rebuilt on each data
 * change. destroyItem also removes the fragment through the kept FragmentManager.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.solralix.mila.ui.MiLaForwardFragment;
import com.solralix.widget.ListenerLayout;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.fragments.BoardFragment;
import com.solralix.x63.fragments.FansTopFragment;
import com.solralix.x63.fragments.GroupListFragment;
import com.solralix.x63.fragments.NewBoardFragment;
import com.solralix.x63.fragments.PhotoPKFragment;
import com.solralix.x63.fragments.PicFragment;
import com.solralix.x63.fragments.SquareBaseFragment;
import com.solralix.x63.fragments.StarTripFragment;
import com.solralix.x63.fragments.VerifyFragment;
import com.solralix.x63.fragments.VideoListFragment;
import com.solralix.x63.fragments.VoteFragment;
import com.solralix.x63.fragments.WebViewFragment;
import com.solralix.x63.fragments.WeiboFragment;
import com.solralix.x63.fragments.WorldCupVoteFragment;

import java.util.ArrayList;
import java.util.List;

public class SquareAdapter extends FragmentStatePagerAdapter {

    private String titleImageUrl;
    private String circleImageUrl;
    /**
     * Index-aligned with tabs. Entry i is the layout whose setRi receives the fragment built for
     * tab i, so for the types that register, it must be at least as long as tabs.
     */
    private ArrayList<ListenerLayout> tabViews;
    Context context;
    /**
     * Kept so destroyItem can run its own remove transaction on the same manager the pager uses.
     */
    FragmentManager fm;

    private List<WebTab> tabs;

    public SquareAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.fm = fm;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
    private int musicFragmentFlag = 0;

    public int getMusicFragmentFlag() {
        return musicFragmentFlag;
    }

    public void setMusicFragmentFlag(int musicFragmentFlag) {
        this.musicFragmentFlag = musicFragmentFlag;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }



    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }

    public String getCircleImageUrl() {
        return circleImageUrl;
    }

    public void setCircleImageUrl(String circleImageUrl) {
        this.circleImageUrl = circleImageUrl;
    }

    public ArrayList<ListenerLayout> getTabViews() {
        return tabViews;
    }

    public void setTabViews(ArrayList<ListenerLayout> tabViews) {
        this.tabViews = tabViews;
    }

    public List<WebTab> getTabs() {
        return tabs;
    }

    public void setTabs(List<WebTab> tabs) {
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        SquareBaseFragment squareFragment;
        // Shared arguments: the tab itself under "webtab", both image URLs and the page index
        // under "index".
        Bundle b = new Bundle();
        b.putSerializable("webtab", tabs.get(i));
        b.putString("titleImageUrl", titleImageUrl);
        b.putString("circleImageUrl", circleImageUrl);
        b.putInt("index", i);
        // The tag type picks the fragment class. For example, 6 falls through to the same video
        // list as 3, and an unlisted value such as 5 gets NewBoardFragment like 4 but logs no
        // analytics event.
        int tagtype = tabs.get(i).getTagtype();
        switch (tagtype){
            case 1:
                Analytic.onAnalyticEvent("Tab_News");
                squareFragment = BoardFragment.newInstance(b);
                tabViews.get(i).setRi(squareFragment);
                fragment = squareFragment;
                break;
            case 4:
                Analytic.onAnalyticEvent("Tab_music");
                squareFragment = NewBoardFragment.newInstance(b);
                tabViews.get(i).setRi(squareFragment);
                fragment = squareFragment;
                break;
            case 2:
                Analytic.onAnalyticEvent("Tab_Photo");
                squareFragment = PicFragment.newInstance(b);
                tabViews.get(i).setRi(squareFragment);
                fragment = squareFragment;
                break;
            case 3:
            case 6:
                Analytic.onAnalyticEvent("Tab_Video");
                squareFragment = VideoListFragment.newInstance(b);
                tabViews.get(i).setRi(squareFragment);
                fragment = squareFragment;
                break;
            case 11:
                VoteFragment vfragment = VoteFragment.newInstance(b);
                tabViews.get(i).setRi(vfragment);
                fragment = vfragment;
                break;
            case 16:
                Analytic.onAnalyticEvent("Tab_PhotoPK");
                // Only the PhotoPK page gets the extra "title" flag in the shared bundle.
                b.putBoolean("title", true);
                squareFragment = PhotoPKFragment.newInstance(b);
                tabViews.get(i).setRi(squareFragment);
                fragment = squareFragment;
                break;

            case 10:
                // Types 10, 7, 22 and 21 are not registered with tabViews, so their tab layout
                // gets no setRi call.
                VerifyFragment vff = VerifyFragment.newInstance(b);
                fragment = vff;
                break;
            case 8:
                WeiboFragment weibofragment = WeiboFragment.newInstance(b);
                tabViews.get(i).setRi(weibofragment);
                fragment = weibofragment;
                break;
            case 14:
                FansTopFragment fanfragment = FansTopFragment.newInstance(b);
                tabViews.get(i).setRi(fanfragment);
                fragment = fanfragment;
                break;
            case 13:
                WebViewFragment cfragment = WebViewFragment.newInstance(b);
                tabViews.get(i).setRi(cfragment);
                fragment = cfragment;
                break;
            case 7:
                fragment = StarTripFragment.newInstance(b);
                break;
            case 20:
                // Uses a separate bundle holding only the title flag, so this page receives no
                // webtab, URLs or index.
                Bundle groupb = new Bundle();
                groupb.putBoolean("title", true);
                GroupListFragment groupList = GroupListFragment.newInstance(groupb);
                tabViews.get(i).setRi(groupList);
                fragment = groupList;
                break;
            case 22:
                // Types 22 and 21 are created with no arguments at all.
                WorldCupVoteFragment worldcupfragment = WorldCupVoteFragment.newInstance();
                fragment = worldcupfragment;
                break;
            case 21:
                MiLaForwardFragment milafragment = MiLaForwardFragment.newInstance();
                fragment = milafragment;
                break;
            default:
                squareFragment = NewBoardFragment.newInstance(b);
                tabViews.get(i).setRi(squareFragment);
                fragment = squareFragment;
                break;
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
        try{
            // The base class saves the fragment's state and detaches it first. The extra
            // transaction then removes the fragment from the manager. commitAllowingStateLoss lets
            // that commit go through even after the host has saved its state.
            super.destroyItem(paramViewGroup, paramInt, paramObject);
            // also drop the fragment from the manager so it is not kept around
            FragmentTransaction trans = fm.beginTransaction();
            trans.remove((Fragment) paramObject);
            trans.commitAllowingStateLoss();
        }catch (Throwable os){
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy every page and build it again through
        // getItem. Replacing tabs therefore rebuilds all pages, not just the changed ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return tabs  == null  ? 0 : tabs.size();
    }

}
