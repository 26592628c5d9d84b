/*
 * Shows a live room's ranking list in a pull-to-refresh ListView, with an EmptyLayout for the
 * loading, empty and error states. The room id and rank type come from the fragment arguments in
 * onAttach; the first load starts in onActivityCreated, and pull-to-refresh and the empty/error
 * retry buttons repeat the same request. Every response goes through rankCallback, which replaces
 * rankData, attaches or refreshes the adapter, and picks the state to show.
 */
package com.lorraro.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorraro.server.api.API_Gift;
import com.lorraro.server.bean.Rank;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.FoundRankAdapter;
import com.lorraro.video.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.net.okhttp.OkHttpProxy;
import org.lorralix.ui.refresh.PtrClassicFrameLayout;
import org.lorralix.ui.refresh.PtrDefaultHandler;
import org.lorralix.ui.refresh.PtrFrameLayout;
import org.lorralix.ui.refresh.PtrHandler;
import org.lorralix.ui.widget.EmptyLayout;
import org.lorralix.util.DMG;
import org.lorralix.util.PhoneUtil;

@SuppressLint({
        "InflateParams", "HandlerLeak"
})
public class FragmentAudienceRank extends Fragment implements PtrHandler {

    // Tag for every request here, which lets onDestroy cancel them together.
    public static final String TAG = "FragmentLiveAudience";

    private EmptyLayout emptyLayout;

    private String roomId;

    private PtrClassicFrameLayout refresh_layout;
    private ListView xlvAduience;
    private FoundRankAdapter rankAdapter;
    private List<Rank> rankData;
    // Rank type sent with each request; it defaults to 0 when the arguments hold no
    // live_rank_type.
    private int type = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments must be set before attaching; a null bundle would fail on the next line.
        Bundle bundle = getArguments();
        type = bundle.getInt("live_rank_type", 0);
        roomId = bundle.getString("room_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.found_rank_list, null);
        refresh_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
        xlvAduience = (ListView) rootView.findViewById(R.id.found_rank_list);

        // Zero-height, non-selectable views, one added as header and one as footer.
        LinearLayout tempView = new LinearLayout(getActivity());
        // -1 is MATCH_PARENT; the height works out to zero pixels, and passing false keeps both
        // views from being selected.
        tempView.setLayoutParams(new AbsListView.LayoutParams(-1, PhoneUtil.dipToPixel(0f, getActivity())));
        LinearLayout footView = new LinearLayout(getActivity());
        footView.setLayoutParams(new AbsListView.LayoutParams(-1, PhoneUtil.dipToPixel(0f, getActivity())));
        xlvAduience.addHeaderView(tempView, null, false);
        xlvAduience.addFooterView(footView, null, false);

        refresh_layout.disableWhenHorizontalMove(true);
        refresh_layout.setPtrHandler(this);
        refresh_layout.setLastUpdateTimeRelateObject(this);

        emptyLayout = new EmptyLayout(getActivity(), refresh_layout);
        emptyLayout.setErrorButtonShow(true);
        emptyLayout.setEmptyButtonShow(true);
        // Both retry buttons show the loading state and reissue the initial request, whose result
        // lands in rankCallback.
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                API_Gift.ins().getLiveRankList(TAG, UserManager.ins().getUid(), roomId, type,
                        rankCallback);
            }
        });
        emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                API_Gift.ins().getLiveRankList(TAG, UserManager.ins().getUid(), roomId, type,
                        rankCallback);
            }
        });
        emptyLayout.showLoading();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (rankData == null)
            rankData = new ArrayList<Rank>();
        API_Gift.ins().getLiveRankList(TAG, UserManager.ins().getUid(), roomId, type, rankCallback);
    }

    JsonResponseCallback rankCallback = new JsonResponseCallback() {

        @Override
        public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
            // Ends the pull-to-refresh animation on every response, success or failure.
            refresh_layout.refreshComplete();
            Rank rank;
            // Success clears and refills the list; a failure only shows errmsg and keeps the
            // previous ranks on screen.
            if (errcode == 200 && json != null) {
                if (rankData != null) {
                    rankData.clear();
                } else {
                    rankData = new ArrayList<Rank>();
                }
                JSONArray jdata = json.optJSONArray("data");
                if (jdata != null && jdata.length() > 0) {
                    for (int i = 0, len = jdata.length(); i < len; i++) {
                        rank = new Rank(jdata.optJSONObject(i));
                        rankData.add(rank);
                    }
                }

            } else {
                DMG.showToast(errmsg);
            }
            if (rankAdapter == null) {
                rankAdapter = new FoundRankAdapter();
            }
            rankAdapter.setFromLiveView(true);
            rankAdapter.setData(rankData);
            // The adapter is attached only once data exists, after which changes are pushed with
            // notifyDataSetChanged. For example, an empty first load attaches nothing and shows
            // the empty state; a later refresh returning three ranks attaches the adapter then.
            if (xlvAduience.getAdapter() == null) {
                if (rankData.size() > 0)
                    xlvAduience.setAdapter(rankAdapter);
            } else {
                rankAdapter.notifyDataSetChanged();
            }
            // Content stays visible whenever rankData has items, even after a failed refresh;
            // otherwise errcode decides between the empty and error views.
            if (rankData != null && rankData.size() > 0) {
                emptyLayout.showContent();
            } else {
                emptyLayout.showEmptyOrError(errcode);
            }
            return false;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpProxy.cancel(TAG);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Uses the list itself rather than the passed content view, so pulling only starts when
        // the list can be pulled down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, xlvAduience, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Refresh sends the same request as the first load, with the same room, type and callback.
        API_Gift.ins().getLiveRankList(TAG, UserManager.ins().getUid(), roomId, type, rankCallback);
    }

}
