/*
 * Reports AppLovin ad events to the GameAnalytics bridge and counts new-user ad milestones in
 * shared preferences. trackAdEvent first sends every event as a GameAnalytics ad action, then
 * sends known events as design events and updates the counters for that event. The counters only
 * change while RewardedSDK's oneDay() returns true. Milestone events fire only when a counter hits
 * one of a fixed set of exact values. Reward impressions and clicks are each counted by two
 * methods, which must run in a set order so the shared stored count stays consistent.
 */
package app.analytics;

import com.applovin.mediation.MaxAd;
import com.miremex.pro.RewardedApp;
import com.miremex.pro.RewardedSDK;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.PrefsUtil;

/**
 * 广告事件追踪器（单例）
 *
 * 将广告事件上报到 GameAnalytics，并统计新用户 24 小时内的展示/点击/完成次数里程碑。
 */
public class AdEventTracker {

    /**
     * Created lazily in getInstance under a class lock, so every caller shares one tracker and one
     * FirebaseAnalytics handle.
     */
    private static AdEventTracker instance;
    private FirebaseAnalytics firebaseAnalytics;

    public static AdEventTracker getInstance() {
        if (instance == null) {
            synchronized (AdEventTracker.class) {
                if (instance == null) {
                    instance = new AdEventTracker();
                }
            }
        }
        return instance;
    }

    private AdEventTracker() {
        // Binds to RewardedApp.application, so that field must be set before the first getInstance
        // call.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(RewardedApp.application);
    }

    /**
     * 追踪广告事件
     *
     * @param event    事件名（reward_request / reward_imp / reward_click / inter_show / inter_click / inter_complete / reward_complete）
     * @param placement 广告位标识
     * @param maxAd    AppLovin 广告对象（可为 null）
     */
    public void trackAdEvent(String event, String placement, MaxAd maxAd) {
        // A null ad is reported under the network name "max".
        String networkName = maxAd == null ? "max" : maxAd.getNetworkName();
        // Runs before the switch for every event, including inter_complete, which the bridge
        // drops.
        GameAnalyticsBridge.getInstance().trackAdAction(event, placement, networkName);

        // An unknown event matches no case, so only trackAdAction runs. A null event throws here,
        // after trackAdAction has already been called.
        switch (event) {
            case "reward_request":
                GameAnalyticsBridge.getInstance().logEvent(event);
                break;
            case "reward_imp":
                GameAnalyticsBridge.getInstance().logEvent(event);
                // Order matters: countAdImpression(1) adds one to the stored reward_imp_count
                // without saving it, and countRewardImpression then saves that same incremented
                // value. For example, stored reward 2 and inter 3 give a total of 6 (no milestone)
                // and a saved reward count of 3. Swapping the calls would add the new impression
                // twice.
                countAdImpression(1);
                countRewardImpression();
                break;
            case "reward_click":
                GameAnalyticsBridge.getInstance().logEvent(event);
                // Same pairing as for impressions: countAdClick(1) previews the incremented
                // reward_click_count and countRewardClick saves it.
                countAdClick(1);
                countRewardClick();
                break;
            case "inter_show":
                GameAnalyticsBridge.getInstance().logEvent(event);
                countAdImpression(2);
                break;
            case "inter_click":
                GameAnalyticsBridge.getInstance().logEvent(event);
                countAdClick(2);
                break;
            case "inter_complete":
                GameAnalyticsBridge.getInstance().logEvent(event);
                break;
            case "reward_complete":
                GameAnalyticsBridge.getInstance().logEvent(event);
                countRewardComplete();
                break;
        }
    }

    public void onAdEvent(String event) {

    }

    /**
     * 游戏事件上报到 Firebase Analytics
     *
     * @param event 事件名
     */
    public void trackEvent(String event) {
        // Goes straight to Firebase with no parameters, whether or not GameAnalytics was
        // initialized.
        firebaseAnalytics.logEvent(event, null);
    }

    /**
     * 统计广告展示（按类型：1=激励/2=插屏）
     *
     * @param adType 1=激励广告 2=插屏广告
     */

    private void countAdImpression(int adType) {
        // Outside oneDay() nothing is counted or stored, so the milestone counters freeze at their
        // last values.
        if (!RewardedSDK.getInstance().oneDay()) return;

        int rewardImp = 0;
        int interImp = 0;
        int total = 0;

        // Any adType other than 1 is counted as an interstitial. Only that branch saves its own
        // counter.
        if (adType == 1) {
            rewardImp = PrefsUtil.getInt(RewardedApp.application, "reward_imp_count") + 1;
            interImp = PrefsUtil.getInt(RewardedApp.application, "inter_imp_count");
            total = rewardImp + interImp;
        } else {
            rewardImp = PrefsUtil.getInt(RewardedApp.application, "reward_imp_count");
            interImp = PrefsUtil.getInt(RewardedApp.application, "inter_imp_count") + 1;
            PrefsUtil.putInt(RewardedApp.application, "inter_imp_count", interImp);
            total = rewardImp + interImp;
        }

        // A milestone fires only on an exact total, e.g. 4 stored plus this one gives
        // "nuser_in24h_ad_imp5". Totals above 40 never log.
        String milestoneEvent = "nuser_in24h_ad_imp" + total;
        switch (total) {
            case 1:
            case 5:
            case 10:
            case 15:
            case 20:
            case 25:
            case 30:
            case 40:
                GameAnalyticsBridge.getInstance().logEvent(milestoneEvent);
                break;
            default:
                break;
        }
    }

    /**
     * 统计激励展示
     */

    private void countRewardImpression() {
        if (!RewardedSDK.getInstance().oneDay()) return;

        // Read, add one, then log the milestone before saving. A third reward impression reads 2,
        // becomes 3 and logs nothing, because 3 is not in the list.
        int count = PrefsUtil.getInt(RewardedApp.application, "reward_imp_count") + 1;
        String milestoneEvent = "nuser_in24h_reward_imp" + count;
        switch (count) {
            case 1:
            case 5:
            case 10:
            case 15:
            case 20:
            case 30:
            case 40:
                GameAnalyticsBridge.getInstance().logEvent(milestoneEvent);
                break;
            default:
                break;
        }
        PrefsUtil.putInt(RewardedApp.application, "reward_imp_count", count);
    }

    /**
     * 统计激励完成观看
     */

    private void countRewardComplete() {
        if (!RewardedSDK.getInstance().oneDay()) return;

        // Same read, add and save pattern on its own counter, with milestones up to 30.
        int count = PrefsUtil.getInt(RewardedApp.application, "reward_complete_count") + 1;
        String milestoneEvent = "nuser_in24h_reward_complete" + count;
        switch (count) {
            case 1:
            case 3:
            case 5:
            case 10:
            case 15:
            case 18:
            case 20:
            case 25:
            case 30:
                GameAnalyticsBridge.getInstance().logEvent(milestoneEvent);
                break;
            default:
                break;
        }
        PrefsUtil.putInt(RewardedApp.application, "reward_complete_count", count);
    }

    /**
     * 统计激励点击
     */

    private void countRewardClick() {
        if (!RewardedSDK.getInstance().oneDay()) return;

        // This is the reward click count that countAdClick(1) read a moment earlier. Saving it
        // here makes the two agree.
        int count = PrefsUtil.getInt(RewardedApp.application, "reward_click_count") + 1;
        String milestoneEvent = "nuser_in24h_reward_click" + count;
        switch (count) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 8:
            case 12:
            case 15:
            case 18:
                GameAnalyticsBridge.getInstance().logEvent(milestoneEvent);
                break;
            default:
                break;
        }
        PrefsUtil.putInt(RewardedApp.application, "reward_click_count", count);
    }

    /**
     * 统计广告点击（按类型：1=激励/2=插屏）
     *
     * @param adType 1=激励 2=插屏
     */

    private void countAdClick(int adType) {
        // Mirrors countAdImpression for clicks. Stored reward 1 and inter 3 plus one interstitial
        // click give "nuser_in24h_ad_click5".
        if (!RewardedSDK.getInstance().oneDay()) return;

        int rewardClick = 0;
        int interClick = 0;
        int total = 0;

        if (adType == 1) {
            rewardClick = PrefsUtil.getInt(RewardedApp.application, "reward_click_count") + 1;
            interClick = PrefsUtil.getInt(RewardedApp.application, "inter_click_count");
            total = rewardClick + interClick;
        } else {
            rewardClick = PrefsUtil.getInt(RewardedApp.application, "reward_click_count");
            interClick = PrefsUtil.getInt(RewardedApp.application, "inter_click_count") + 1;
            PrefsUtil.putInt(RewardedApp.application, "inter_click_count", interClick);
            total = rewardClick + interClick;
        }

        String milestoneEvent = "nuser_in24h_ad_click" + total;
        switch (total) {
            case 1:
            case 5:
            case 10:
            case 15:
            case 20:
            case 25:
            case 30:
            case 40:
                GameAnalyticsBridge.getInstance().logEvent(milestoneEvent);
                break;
            default:
                break;
        }
    }
}
