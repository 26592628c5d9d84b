/*
 * Keeps a catalogue of 18 gifts, a free-gift counter, and the code that draws gift tags in text as
 * images. The counter lives in giftData.get(0).free_num and the preference key gift_free_num.
 * decrementFreeGift lowers it and starts a refill, and startFreeGiftIncrement raises it toward
 * MAX_FREEN_NUM, first by a countdown when it is at zero and then by a repeating Timer. Each
 * change is sent as event 4104 with the new count, and countdown ticks as event 4105 with the
 * seconds left.
 */
package com.lorraro.server.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.lorraro.server.api.API_Gift;
import com.lorraro.server.bean.Gift;
import com.lorraro.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.net.http.JsonResponseCallback;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;

public class GiftManager {
    /**
     * Matches one gift tag such as [gift_007]: the literal [gift_, exactly three digits, then ].
     */
    public static final String ZHENGZE = "\\[gift_\\d{3}\\]";
    private int[] giftIcons = {
            R.drawable.gift_001, R.drawable.gift_002, R.drawable.gift_003,
            R.drawable.gift_004, R.drawable.gift_005, R.drawable.gift_006,
            R.drawable.gift_007, R.drawable.gift_008, R.drawable.gift_009,
            R.drawable.gift_010, R.drawable.gift_011, R.drawable.gift_012,
            R.drawable.gift_013, R.drawable.gift_014, R.drawable.gift_015,
            R.drawable.gift_016, R.drawable.gift_017, R.drawable.gift_018
    };

    private String[] names;
    private int[] coins;
    /**
     * Cap for the free counter; it is not final because updateFreeConsumeNum lowers it to
     * TOTAL_FREEN_NUM minus the consumed count.
     */
    public static int MAX_FREEN_NUM = 10;
    public static final int TOTAL_FREEN_NUM = 10;
    /**
     * Milliseconds per refill step: the countdown length and both the delay and the period of the
     * repeating Timer.
     */
    public static final int INTERVAL_TIME = 10000;
    private static GiftManager instance;

    public List<Gift> giftData;
    public CountDownTimer timer1;
    public HashMap<String, Integer> giftMap = new HashMap<String, Integer>();

    private boolean isRunning = false;
    private boolean is_day_limit = false;
    public Timer timer;

    private GiftManager() {
        init();
    }

    /**
     * Lazily creates the singleton; construction reads resources through RT.application, so that
     * must be set first.
     */
    public synchronized static GiftManager ins() {
        if (instance == null) {
            instance = new GiftManager();
        }
        return instance;
    }

    private void init() {
        // Both arrays and giftIcons are indexed 0 to 17 below, so each needs at least 18 items or
        // the loop throws.
        names = RT.application.getResources().getStringArray(R.array.GiftNames);
        coins = RT.application.getResources().getIntArray(R.array.GiftCoins);
        if (giftData == null) {
            giftData = new ArrayList<Gift>();
        } else {
            giftData.clear();
        }
        if (giftMap != null) {
            giftMap.clear();
        }
        for (int i = 0; i < 18; i++) {
            Gift gift = new Gift();
            gift.id = i + 1;
            // dealExpression looks up regex matches by exact text in giftMap, so a tag is drawn
            // only if the alias built here has that same text.
            gift.alias = "[gift_" + StringUtil.formatGiftAlias(i + 1) + "]";
            gift.gift_icon = giftIcons[i];
            gift.name = names[i];
            gift.coin = coins[i];
            // Every gift reads the same stored count, but the counter methods only read or change
            // the first gift's free_num.
            gift.free_num = PreferenceHelper.ins().getIntShareData("gift_free_num", 0);
            giftData.add(gift);
            giftMap.put(gift.alias, gift.gift_icon);
        }
    }

    public synchronized int incrementFreeGift() {
        return giftData.get(0).free_num + 1;
    }

    public synchronized void decrementFreeGift() {
        // One free gift used: for example 5 becomes 4, which is broadcast and saved locally
        // without notifying the server.
        int num = giftData.get(0).free_num - 1;
        // With a day limit, the consumed count also rises, and updateFreeConsumeNum lowers
        // MAX_FREEN_NUM by one for each use.
        if (is_day_limit) {
            int consume_gift_free_num = PreferenceHelper.ins().getIntShareData("gift_free_consume_num", 0);
            consume_gift_free_num = consume_gift_free_num + 1;
            updateFreeConsumeNum(consume_gift_free_num);
        }
        EventManager.ins().sendEvent(4104, 0, 0, num);
        udpateFreeGiftNum(num, false);
        // At zero, any refill is cancelled, which clears isRunning, so the check below restarts it
        // in the countdown branch when the cap is above zero.
        if (num == 0) {
            cancleTimer();
        }
        if (num < MAX_FREEN_NUM && !isRunning) {
            startFreeGiftIncrement();
        }
    }

    public int getFreeGiftNum() {
        return giftData.get(0).free_num;
    }

    public synchronized void udpateFreeGiftNum(int num, boolean is_notify_server) {
        // The count is persisted before it is mirrored into the first gift; when the server is
        // told, its reply is ignored.
        PreferenceHelper.ins().storeIntShareData("gift_free_num", num);
        PreferenceHelper.ins().commit();
        Gift gift = giftData.get(0);
        gift.free_num = num;
        if (is_notify_server) {
            API_Gift.ins().updateFreeGiftCount("LiveActivity", UserManager.ins().getUid(), num, new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject json, int errcode, String errmsg, int id, boolean fromcache) {
                    return false;

                }
            });
        }
    }

    public void clearFreeGiftNumCache() {
        if (giftData != null && giftData.get(0) != null) {
            giftData.get(0).free_num = 0;
        }
        PreferenceHelper.ins().storeIntShareData("gift_free_num", 0);
        PreferenceHelper.ins().commit();
    }

    public synchronized void updateFreeConsumeNum(int num) {
        if (is_day_limit) {
            PreferenceHelper.ins().storeIntShareData("gift_free_consume_num", num);
            PreferenceHelper.ins().commit();
            // For example, num 3 gives a cap of 10 - 3 = 7; nothing changes when is_day_limit is
            // false.
            MAX_FREEN_NUM = TOTAL_FREEN_NUM - num;
        }
    }

    public synchronized void startFreeGiftIncrement() {
        int free_num = getFreeGiftNum();
        if (free_num < MAX_FREEN_NUM) {
            if (free_num <= 0) {
                // At zero, a ten-second countdown with one-second ticks runs first; each tick
                // sends whole seconds left, so 9999 ms is sent as 9.
                timer1 = new CountDownTimer(INTERVAL_TIME, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // update ui
                        EventManager.ins().sendEvent(4105, 0, 0, millisUntilFinished / 1000);
                    }

                    @Override
                    public void onFinish() {
                        // increment free gift num to server
                        EventManager.ins().sendEvent(4104, 0, 0, 1);
                        // Sets the count to 1 and tells the server, then calls itself again; since
                        // 1 is below the cap, that call takes the Timer branch.
                        udpateFreeGiftNum(1, true);
                        startFreeGiftIncrement();
                    }
                };
                timer1.start();
            } else {
                // Adds one after INTERVAL_TIME and again every INTERVAL_TIME; starting from zero
                // with a cap of 10, the count reaches 1 at 10 s and 10 at 100 s, when the task
                // cancels the Timer.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the Timer's own thread, so it takes the instance lock
                        // used by the synchronized methods while it reads and writes the count.
                        synchronized (GiftManager.this) {
                            int num = incrementFreeGift();
                            DLOG.d("gift", "num: " + num);
                            EventManager.ins().sendEvent(4104, 0, 0, num);
                            udpateFreeGiftNum(num, true);
                            if (num == MAX_FREEN_NUM) {
                                cancleTimer();
                            }
                        }
                    }
                }, INTERVAL_TIME, INTERVAL_TIME);
                isRunning = true;
            }
        }
    }

    /**
     * A cancelled java.util.Timer cannot be rescheduled, so startFreeGiftIncrement creates a new
     * one each time; isRunning is cleared only when a Timer exists.
     */
    public synchronized void cancleTimer() {
        if (timer != null) {
            timer.cancel();
            isRunning = false;
        }
        if (timer1 != null) {
            timer1.cancel();
        }
    }

    /* 获取表情的ID */
    public int getDrawableId(String key) {
        // For a key not in giftMap 0 is returned, so dealExpression skips it.
        Integer id = giftMap.get(key);
        return id == null ? 0 : id;
    }

    /*
     * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
     */
    public void dealExpression(Context context, Spannable spannableString,
                               Pattern patten, int start) throws SecurityException,
            NoSuchFieldException, NumberFormatException,
            IllegalArgumentException, IllegalAccessException {
        // Each call draws the first usable match at or after start, then recurses from that
        // match's end, so n drawable tags nest about n calls deep.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // 跳过起始位置之前的匹配
            if (matcher.start() < start) {
                continue;
            }
            int resId = getDrawableId(key);
            // 通过上面匹配得到的字符串来生成图片资源id
            if (resId == 0) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    resId);// 得到图片
            // Scales the image to a square 35 dp wide, for example 70 px per side at density 2.0.
            int scale = (int) (35 * context.getResources().getDisplayMetrics().density);
            bitmap = Bitmap.createScaledBitmap(bitmap, scale, scale, true);// 产生缩略图
            ImageSpan imageSpan = new ImageSpan(context, bitmap,
                    DynamicDrawableSpan.ALIGN_BOTTOM);
            int end = matcher.start() + key.length();
            spannableString.setSpan(imageSpan, matcher.start(), end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 用ImageSpan对象替换face、、
            if (end < spannableString.length()) {// 如果整个字符串还未验证完，则继续。。
                dealExpression(context, spannableString, patten, end);
            }
            // The recursive call has already handled every later match, so this level stops
            // instead of finding them again.
            break;
        }
    }

    public SpannableString getExpressionString(Context context, String str) {
        SpannableString spannableString = new SpannableString(str);
        Pattern sinaPatten = Pattern.compile(ZHENGZE, Pattern.CASE_INSENSITIVE); // 通过传入的正则表达式来生成一个pattern
        try {
            // Any exception is dropped, and the string is returned with whatever spans were
            // already set.
            dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
        }
        return spannableString;
    }
}
