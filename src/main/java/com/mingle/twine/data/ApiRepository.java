package com.mingle.twine.data;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.CreditProduct;
import com.mingle.twine.models.response.ActionTokenSettingResponse;
import com.mingle.twine.models.response.LuckySpinClaimResponse;
import com.mingle.twine.models.response.LuckySpinRewards;
import com.mingle.twine.models.response.LuckySpinSettings;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.rx.SchedulerUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The app's calls to its API, through RetrofitHelper.
 */
public class ApiRepository {
    private static final ApiRepository INSTANCE = new ApiRepository();

    public static ApiRepository getInstance() {
        return INSTANCE;
    }

    private RetrofitHelper.TwineApi api() {
        return TwineApplication.getInstance().getRetrofitHelper().getApi();
    }

    public Single<ActionTokenSettingResponse> getActionTokenSettings() {
        return api().getActionTokenSettings(new HashMap<>());
    }

    /** The packages of this type (e.g. "coin") sold in the country; delivered on the main thread. */
    public Single<List<CreditProduct>> getCreditProducts(String countryCode, String type) {
        Map<String, Object> query = new HashMap<>();
        query.put("country_code", countryCode);
        query.put("type", type);
        return api().getRichPackagesAvailable(TwineApplication.getInstance().getString(R.string.app_name), query)
                .compose(SchedulerUtils.ioToMain());
    }

    public Completable verifyTransaction(Map<String, Object> transaction) {
        return api().verifyTransactions(transaction);
    }

    /** The lucky-spin wheel's image and slot labels; delivered on the main thread. */
    public Single<LuckySpinSettings> getSpinSettings() {
        return api().luckySpinSettings(new HashMap<>()).compose(SchedulerUtils.ioToMain());
    }

    /** The reward the server picked for the user's spin of this slot time; delivered on the main thread. */
    public Single<LuckySpinRewards> getSpinRewards(String endSlotTime) {
        Map<String, Object> body = new HashMap<>();
        body.put("end_slot_time", endSlotTime);
        return api().luckySpinReward(body).compose(SchedulerUtils.ioToMain());
    }

    /** Claims the spin's reward; the answer has the next spin time. Delivered on the main thread. */
    public Single<LuckySpinClaimResponse> claimSpin(String spinId) {
        return api().claimLuckySpinReward(spinId, new HashMap<>()).compose(SchedulerUtils.ioToMain());
    }
}
