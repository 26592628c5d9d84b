/*
 * Gift picker panel. It copies the GiftManager catalog minus its first entry, splits it into pages
 * of six and shows each page as a grid in a ViewPager with a SlidingIndicator. Tapping a free gift
 * sends it straight away when free gifts remain; a paid gift opens a GiftNumberPop, which reports
 * back through balanceLess and sendGiftFinish. The balance text refreshes on events 4097 and 4099,
 * which are registered in onAttach and removed in onDetach, and both closing the panel and
 * finishing a send post event 4103. Arguments must be set before attach, and the host supplies the
 * recipient through setToUid.
 */
package com.lorraro.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.server.api.API_Gift;
import com.lorraro.server.bean.Gift;
import com.lorraro.server.bean.User;
import com.lorraro.server.logic.GiftManager;
import com.lorraro.server.logic.UserManager;
import com.lorraro.ui.adapter.GiftAdapter;
import com.lorraro.ui.pop.GiftNumberPop;
import com.lorraro.ui.view.ViewGT;
import com.lorraro.video.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.ui.widget.KeyboardLayout;
import org.lorralix.ui.widget.SlidingIndicator;
import org.lorralix.util.DMG;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;

public class GiftFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, GiftNumberPop.OnGiftListener, KeyboardLayout.OnKeyboardStateListener {

    /**
     * from_type value that switches the panel to a translucent background.
     */
    public static final int GIFT_FORM_PHONE_RTMP = 1;
    /**
     * Page size for count; the slicing loops in initView use the literal 6, so the two must change
     * together.
     */
    private static final int PAGE_SIZE = 6;
    private KeyboardLayout keyboard_layout;
    private LinearLayout ll_gift_bg;
    private RelativeLayout rl_gift_title;
    private Button btn_recharge;
    private ImageButton ib_close;
    private TextView tv_balance, tv_less;
    private ViewPager vp_gift;
    private SlidingIndicator indicator;
    private List<Gift> giftData;
    private List<List<Gift>> viewPageData;
    /**
     * Number of pager pages; also GiftPagerAdapter's count and the indicator's dot count.
     */
    private int count = 0;
    private GiftNumberPop pop;

    private int room_id = 0;
    private int fromType = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments must return a bundle here, or getInt throws a NullPointerException.
        Bundle bundle = getArguments();
        room_id = bundle.getInt("room_id", 0);
        fromType = bundle.getInt("from_type", 0);

        // Paired with the removals in onDetach so the manager does not keep calling a detached
        // fragment.
        EventManager.ins().registListener(4097, eventListener);
        EventManager.ins().registListener(4099, eventListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_view, null);
        keyboard_layout = (KeyboardLayout) view.findViewById(R.id.keyboard_layout);
        ll_gift_bg = (LinearLayout) view.findViewById(R.id.ll_gift_bg);
        rl_gift_title = (RelativeLayout) view.findViewById(R.id.rl_gift_title);
        btn_recharge = (Button) view.findViewById(R.id.btn_recharge);
        ib_close = (ImageButton) view.findViewById(R.id.ib_close);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_less = (TextView) view.findViewById(R.id.tv_less);
        vp_gift = (ViewPager) view.findViewById(R.id.vp_gift);
        indicator = (SlidingIndicator) view.findViewById(R.id.indicator);

        // Integer arithmetic: at density 3 on a 1080px-wide screen, 50dp is 150px, so (1080 - 150)
        // / 9 * 4 = 103 * 4 = 412. The pager is then 412 * 2 + 150 = 974px tall, room for two
        // rows.
        int item_height = (RT.getScreenWidth() - PhoneUtil.dipToPixel(50.0F, RT.application)) / 9 * 4;
        int vp_height = item_height * 2 + PhoneUtil.dipToPixel(50.0F, getActivity());
        // The cast requires vp_gift's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vp_gift.getLayoutParams();
        params.height = vp_height;
        vp_gift.setLayoutParams(params);


        vp_gift.addOnPageChangeListener(this);
        btn_recharge.setOnClickListener(this);
        ib_close.setOnClickListener(this);
        keyboard_layout.setOnKeyboardStateListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An existing list is cleared so a second onActivityCreated on the same instance does not
        // duplicate pages.
        if (viewPageData == null) {
            viewPageData = new ArrayList<List<Gift>>();
        } else {
            viewPageData.clear();
        }
        giftData = new ArrayList<Gift>();
        giftData.addAll(GiftManager.ins().giftData);
        // Drops the catalog's first entry; an empty catalog makes remove(0) throw
        // IndexOutOfBoundsException.
        giftData.remove(0);
        // Safe here because onCreateView has already found ll_gift_bg and rl_gift_title.
        if (fromType == GIFT_FORM_PHONE_RTMP) {
            resetBackgroundColor();
        }
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_close:
                // Posts event 4103 with no data, the same event sent after a completed send.
                EventManager.ins().sendEvent(4103, 0, 0, null);
                break;
            case R.id.btn_recharge:
                // Recharging requires a logged-in user; otherwise the login screen opens.
                if (UserManager.ins().isLogin()) {
                    ViewGT.gotoRechargeView(getActivity(), true);
                } else {
                    ViewGT.gotoLogin((ViewController) getActivity());
                }
                break;
        }
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the panel also dismisses any open count popup so it is not left on screen.
        if (hidden) {
            closeNumberPopup();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventManager.ins().removeListener(4097, eventListener);
        EventManager.ins().removeListener(4099, eventListener);

        try {
            // Uses reflection to null the support Fragment's private child manager after detach,
            // so a later attach does not reuse the old one. If the field is missing, a
            // RuntimeException is thrown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True only when the fragment is added, not hidden, and its root view exists and is VISIBLE;
     * context is not read.
     */
    public boolean isVisible(Context context) {
        return isAdded() && !isHidden() && (getView() != null && getView().getVisibility() == View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator dot in step with the page that has been swiped to.
        indicator.onItemSelect(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initView() {
        tv_balance.setText(getResources().getString(R.string.recharge_balance, StringUtil.formatNumber(UserManager.ins().getCoins())));
        // Divides the gift count by six, rounding up: 14 gifts gives 14 % 6 = 2, so 2 + 1 = 3
        // pages, while 12 gives 2.
        count = giftData.size() % PAGE_SIZE == 0 ? giftData.size() / PAGE_SIZE : giftData.size() / PAGE_SIZE + 1;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Every page but the last takes exactly six gifts; the last takes the rest. With
                // 14 gifts that is 0–5, 6–11 and 12–13.
                if (i < count - 1) {
                    List<Gift> tempList = new ArrayList<Gift>();
                    for (int j = i * 6; j < (i + 1) * 6; j++) {
                        tempList.add(giftData.get(j));
                    }
                    viewPageData.add(tempList);
                } else {
                    List<Gift> tempList = new ArrayList<Gift>();
                    for (int k = i * 6; k < giftData.size(); k++) {
                        tempList.add(giftData.get(k));
                    }
                    viewPageData.add(tempList);
                }
            }
        }
        GiftPagerAdapter pageAdapter = new GiftPagerAdapter();
        vp_gift.setAdapter(pageAdapter);
        vp_gift.setCurrentItem(0);
        // Keeps every page alive; together with the view cache and the empty destroyItem, pages
        // are never rebuilt from scratch.
        vp_gift.setOffscreenPageLimit(count);
        indicator.setCount(count);
        indicator.onItemSelect(0);
    }

    public void resetBackgroundColor() {
        ll_gift_bg.setBackgroundColor(0x80000000);
        rl_gift_title.setBackgroundColor(Color.TRANSPARENT);
    }

    private class GiftPagerAdapter extends PagerAdapter {
        /**
         * Page views cached by position so instantiateItem reuses them.
         */
        private HashMap<Integer, View> views = new HashMap<Integer, View>();


        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view;
            if (views.containsKey(position)) {
                view = views.get(position);
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.gift_grid_view, null);
                views.put(position, view);
            }
            // A new GiftAdapter is bound on every instantiate, even for a cached view.
            GridView grid_view = (GridView) view.findViewById(R.id.gv_gift);
            GiftAdapter giftAdapter = new GiftAdapter();
            giftAdapter.setData((List<Gift>) viewPageData.get(position));
            grid_view.setAdapter(giftAdapter);
            grid_view.setOnItemClickListener(giftItemClickListener);
            // Adds the view only if it is not already a child, since destroyItem never removes it.
            if (container.indexOfChild(view) == -1) {
                container.addView(view);
            }
            return view;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view.
            return view == object;
        }

        /**
         * Leaves the page in the container and the cache; instantiateItem relies on this through
         * its indexOfChild check.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    AdapterView.OnItemClickListener giftItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Gift gift = (Gift) parent.getAdapter().getItem(position);
            if (gift != null) {
                // A coin cost of 0 marks a free gift.
                if (gift.coin == 0) { //如果是免费礼物
                    // With no free gifts left, the cell's tv_num is expected to show a countdown
                    // such as "30s". Only text containing "s" triggers the toast, which shows the
                    // text with every "s" removed, here "30".
                    if (GiftManager.ins().getFreeGiftNum() == 0) {
                        final TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
                        String timeStr = tv_num.getText().toString().trim();
                        if (timeStr.contains("s")) {
                            DMG.showToast(getResources().getString(R.string.gift_free_num_0, timeStr.replaceAll("s", "")));
                        }
                    } else {
                        // Posts event 4112, then spends one free gift and sends it.
                        EventManager.ins().sendEvent(4112, 0, 0, null);
                        decrementFreeGift(gift);
                    }
                } else {
                    // A new popup is built on each tap; pop keeps only the latest one, for
                    // closeNumberPopup and stateChange.
                    pop = new GiftNumberPop(getActivity(), room_id, gift);
                    pop.setOnGiftListener(GiftFragment.this);
                    pop.setToUid(getToUid());
                    pop.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                    // Dismissing the popup also hides the low-balance notice that balanceLess may
                    // have shown.
                    pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tv_less.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    };

    private void decrementFreeGift(final Gift gift) {
        // Assumes loginUser is set; no login check is made on this path.
        final User user = UserManager.ins().loginUser;
        // The local free count drops before the request is sent, and the callback ignores the
        // response.
        GiftManager.ins().decrementFreeGift();
        API_Gift.ins().sendGift("LiveActivity",
                room_id,
                user.Uid,
                user.Large_Avatar,
                user.NickName,
                2,
                gift.id,
                1,
                getToUid(),
                new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                        return false;
                    }
                });
    }


    @Override
    public void balanceLess(boolean isLess) {
        if (isLess) {
            tv_less.setVisibility(View.VISIBLE);
        } else {
            tv_less.setVisibility(View.GONE);
        }
    }

    private void closeNumberPopup() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Recipient id, empty until the host calls setToUid; both send paths read it through getToUid.
     */
    private String toUid = "";

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    @Override
    public void sendGiftFinish() {
        // Re-reads the coin balance after a popup send, then posts 4103 as the close button does.
        tv_balance.setText(getResources().getString(R.string.recharge_balance, StringUtil.formatNumber(UserManager.ins().getCoins())));
        EventManager.ins().sendEvent(4103, 0, 0, null);
    }

    @Override
    public void stateChange(int state) {
        // Keyboard state is passed on only while a popup has been created.
        if (pop != null) {
            pop.stateChange(state);
        }
    }

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // Both events only refresh the balance text; the listener is removed in onDetach,
            // before getResources would lose its activity.
            switch (what) {
                case 4097:
                case 4099:
                    tv_balance.setText(getResources().getString(R.string.recharge_balance, StringUtil.formatNumber(UserManager.ins().getCoins())));
                    break;
            }
        }
    };


    public void closeInputMethod() {
        // Any exception is swallowed; for example, with no focused view the NullPointerException
        // is caught and the call does nothing.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getActivity().getCurrentFocus();
            IBinder ib = v.getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(ib, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }
}
