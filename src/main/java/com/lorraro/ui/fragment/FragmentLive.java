/*
 * Hosts a four-page pager for a live room. Three pages are match, week and total audience ranks,
 * each a FragmentAudienceRank given its rank type and the room id; the fourth is a
 * FragmentLiveAudience. The room id is read from the "room_id" argument in onAttach and copied
 * into the rank fragments' bundles when the view is built. The custom tab bar and the pager drive
 * each other, and both start on index 3. Fragments reach the adapter through a per-index cache.
 */
package com.lorraro.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorraro.server.bean.Rank;
import com.lorraro.video.R;

import java.util.HashMap;
import java.util.Map;

import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.runtime.RT;
import org.lorralix.ui.widget.CustomReverseTabView;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class FragmentLive extends Fragment implements CustomReverseTabView.OnTabCheckListener, ViewPager.OnPageChangeListener {
    public static final String TAG = "FragmentLive";
    /**
     * 比赛榜
     */
    public static final int TYPE_MATCH_RANK = 0x01;
    
    /**
     * 周贡献榜
     */
    public static final int TYPE_WEEK_RANK = 0x02;
    
    /**
     * 本月贡献榜
     */
    public static final int TYPE_MONTH_RANK = 0x03;
    
    /**
     * 在线
     */
    public static final int TPYE_ONLINE = 0x04;
    
    PaperAdapter adapter;
    private ViewPager vpLiveAudience;
    
    private CustomReverseTabView crtvOnlineRank;
    // Tab titles in page order. getCount and getPageTitle read this array, so its length sets the
    // page count.
    private String[] content = { RT.getString(R.string.theMatch), RT.getString(R.string.weekRank), RT.getString(R.string.totalRank),
            RT.getString(R.string.online) };
    // One selection colour per tab, in the same order as content.
    private String[] sel_color = { "#fb2740", "#f8b551", "#68c4ff", "#33d9a2" };
    private String roomId;
    private int onlineNumber;
    private int type = TYPE_MATCH_RANK;
    // Cache from page index to fragment, filled by getfra. An index keeps the first fragment
    // stored for it.
    Map<Integer, Fragment> framap = new HashMap<Integer, Fragment>();
    
    FragmentAudienceRank fragmentAudienceMatch = null;
    FragmentAudienceRank fragmentAudienceWeekRank = null;
    FragmentAudienceRank fragmentAudienceTotalRank = null;
    // Created lazily by setLiveInfo or initViewPager, whichever runs first, so live info set
    // before the view exists is kept.
    FragmentLiveAudience fragmentLiveAudience = null;
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.fragment_live_layout, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        initview(view);
        initViewPager();
    }
    
    @Override
    public void onAttach(Activity activity) {
        
        super.onAttach(activity);
        // Requires arguments holding room_id before attach; without arguments, getArguments
        // returns null and this line throws.
        roomId = getArguments().getString("room_id");
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    public void initview(View view) {
        
        vpLiveAudience = (ViewPager) view.findViewById(R.id.vpLiveAudience);
        crtvOnlineRank = (CustomReverseTabView) view.findViewById(R.id.crtvOnlineRank);
        crtvOnlineRank.setTabTitles(content);
        crtvOnlineRank.setTabCount(content.length);
        crtvOnlineRank.setTabSelectColor(sel_color);
        crtvOnlineRank.setOnTabCheckListener(this);
        crtvOnlineRank.setCurrentItem(3);
        
    }
    
    public void initViewPager() {
        
        // The three rank fragments are rebuilt on every call and take roomId as it stands now.
        // That value is set because onViewCreated runs after onAttach.
        fragmentAudienceMatch = new FragmentAudienceRank();
        Bundle matchBundle = new Bundle();
        matchBundle.putInt("live_rank_type", Rank.LIVE_RANK_TYPE_MATCH);
        matchBundle.putString("room_id", roomId);
        fragmentAudienceMatch.setArguments(matchBundle);
        
        fragmentAudienceWeekRank = new FragmentAudienceRank();
        Bundle weekbundle = new Bundle();
        weekbundle.putInt("live_rank_type", Rank.LIVE_RANK_TYPE_WEEK);
        weekbundle.putString("room_id", roomId);
        fragmentAudienceWeekRank.setArguments(weekbundle);
        
        fragmentAudienceTotalRank = new FragmentAudienceRank();
        Bundle totalbundle = new Bundle();
        totalbundle.putInt("live_rank_type", Rank.LIVE_RANK_TYPE_TOTAL);
        totalbundle.putString("room_id", roomId);
        fragmentAudienceTotalRank.setArguments(totalbundle);
        
        if (fragmentLiveAudience == null) {
            fragmentLiveAudience = new FragmentLiveAudience();
        }
        
        adapter = new PaperAdapter(getChildFragmentManager());
        vpLiveAudience.setAdapter(adapter);
        // A limit of 4 reaches every other page, so the pager keeps all four fragments created
        // instead of destroying off-screen ones.
        vpLiveAudience.setOffscreenPageLimit(4);
        vpLiveAudience.setOnPageChangeListener(this);
        // Starts on the online page, matching the tab selected in initview.
        vpLiveAudience.setCurrentItem(3);
        
    }
    
    // Returns the cached fragment for indexes 0 to 3, filling the cache on first use, and returns
    // null for any other index. Once cached, an index keeps returning that fragment even if
    // initViewPager later builds new ones.
    public Fragment getfra(int i) {
        
        switch (i) {
            case 0: // 比赛榜
                if (framap.get(i) == null) {
                    framap.put(i, fragmentAudienceMatch);
                }
                break;
            case 1: // 周贡献榜
                if (framap.get(i) == null) {
                    framap.put(i, fragmentAudienceWeekRank);
                }
                break;
            case 2:
                if (framap.get(i) == null) {
                    framap.put(i, fragmentAudienceTotalRank);
                }
                break;
            case 3:
                if (framap.get(i) == null) {
                    framap.put(i, fragmentLiveAudience);
                }
                break;
            default:
                break;
        }
        return framap.get(i);
        
    }
    
    
    // Stores both values and forwards them to the audience fragment. Rank fragments already built
    // keep the room id their bundles were given.
    public void setLiveInfo(String roomId, int onLineNumber){
        this.roomId = roomId;
        this.onlineNumber = onLineNumber;
        
        if (fragmentLiveAudience == null) {
            fragmentLiveAudience = new FragmentLiveAudience();
        }
        fragmentLiveAudience.setLiveInfo(roomId, onLineNumber);
    }
    
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        OkHttpProxy.cancel(TAG);
    }
    
    class PaperAdapter extends FragmentStatePagerAdapter {
        
        public PaperAdapter(FragmentManager fm) {
            super(fm);
            
        }
        
        @Override
        public Fragment getItem(int arg0) {
            
            // FragmentStatePagerAdapter calls this when a page needs a fragment, so pages come
            // from the getfra cache rather than from new instances.
            return getfra(arg0);
        }
        
        @Override
        public int getCount() {
            return content.length;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return content[position];
        }
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            
            super.setPrimaryItem(container, position, object);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            
            super.destroyItem(container, position, object);
        }
        
    }
    
    @Override
    public void checkTab(int position) {
        // A checked tab moves the pager at once, without the scroll animation.
        vpLiveAudience.setCurrentItem(position, false);
        
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }
    
    @Override
    public void onPageSelected(int position) {
        // Keeps the tab bar in step with swipes.
        crtvOnlineRank.setCurrentItem(position);
        
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
    
}
