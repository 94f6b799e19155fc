/*
 * Decides the country code and zone string and persists them through CountryZone. The constructor
 * moves any legacy JSON under KEY_COUNTRY_ZONE into CountryZone storage. It then rebuilds an
 * invalid zone or lets a known SIM country replace a locale-derived one, and finally applies a
 * fixed setting override. updateCountryZone later applies USER, IP or SIM changes, and the getters
 * prefer the override unless the user chose the zone.
 */
package channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.device2.SimCountryProvider;
import app.kv.AppPrefs;
import app.prefs.AppPreferences;
import app.setting.VivaSettingLoader;

import com.google.gson.Gson;
import com.valmenix.zoo.base.support.AppStateModel;
import com.valmenix.zoo.base.support.CountryCodeConstants;
import com.valmenix.zoo.base.support.bean.CountryZone;
import com.valmenix.zoo.base.support.bean.CountryZoneRecord;
import com.valmenix.zoo.base.support.bean.HelloWorld;

import java.util.Locale;

public class CountryZoneManager {

    public static final String TAG = "Tovan-->CountryZoneMgr";

    //该字段不可随意修改，不然迁移不了旧数据
    public static final String KEY_COUNTRY_ZONE = "key_country_zone";

    /**
     * Mutated in place by updateCountryZone and saved after each applied change.
     */
    public CountryZone zone;

    /**
     * Null unless the constructor sees a non-empty vivaCountryCode; while it is empty the getters
     * fall back to zone.
     */
    public String settingCountry;
    public String settingZone;
    /**
     * Its keys decide whether a SIM or locale country is accepted; it also supplies zones for
     * countries outside resolveZone's fixed lists.
     */
    public HelloWorld countryZoneTable = new HelloWorld();
    /**
     * Set only by markEffectiveNextStart and never cleared; when true, IP updates are saved
     * through a separate CountryZone and zone keeps its old values.
     */
    public boolean effectiveNextStart;

    public CountryZoneManager(Context context) {
        effectiveNextStart = false;
        String oldCountryZoneString = AppPrefs.getString(KEY_COUNTRY_ZONE, null);
        if (!TextUtils.isEmpty(oldCountryZoneString)) {
            try {
                Gson gson = new Gson();
                // Failures are swallowed by the catch below; blanking the key afterwards makes the
                // migration run only once after a success.
                zone = gson.fromJson(oldCountryZoneString, CountryZone.class);
                //数据迁移一次后，删除该缓存数据
                zone.save2Local();
                AppPrefs.putString(KEY_COUNTRY_ZONE, "");
            } catch (Exception e) {
                //ignore
            }
            // From here on zone is never null, whether parsing threw or returned null.
            if (null == zone) {
                zone = new CountryZone(true);
            }
        } else {
            zone = new CountryZone(true);
        }


        // A valid zone changes here only if it is locale-derived, since a known SIM country
        // outranks the locale.
        if (!zone.isValid()) {
            zone = buildInitialZone(context);
            CountryZoneRecord.Dev_Route_Country_Zone_Init(zone);
            zone.save2Local();
        } else {
            if (zone.getType() == CountryZone.Type.LOCALE) {
                String simCountryCode = SimCountryProvider.getSimCountryIso(context);
                if (!TextUtils.isEmpty(simCountryCode) && countryZoneTable.getHashMap().containsKey(simCountryCode)) {
                    // The SIM branch of updateCountryZone resolves the zone again itself, so this
                    // argument does not affect the result.
                    String newZone = resolveZone(simCountryCode);
                    updateCountryZone(simCountryCode, newZone, CountryZone.Type.SIM);
                }
            }
        }
        // Any non-empty vivaCountryCode, whatever its value, sets the override to "IQ" and its
        // resolved zone.
        if (!TextUtils.isEmpty(VivaSettingLoader.loadModel(context).vivaCountryCode)) {
            settingCountry = "IQ";
            settingZone = resolveZone(settingCountry);
        }
        Log.d(TAG, "CountryZone=" + zone + ",settingCountry=" + settingCountry + ",settingZone=" + settingZone);
    }

    /**
     * Priority is SIM, then locale, each only if it is in countryZoneTable, else "US"; one-shot
     * cached user values then override. Example: no SIM country, locale "JP" in the table, and a
     * cached zone but no cached country give country "JP", the cached zone and type USER.
     */
    public final CountryZone buildInitialZone(Context context) {
        CountryZone defaultZone = new CountryZone();
        String simCountry = SimCountryProvider.getSimCountryIso(context);
        String localeCountry = Locale.getDefault().getCountry().toUpperCase();
        if (!TextUtils.isEmpty(simCountry) && countryZoneTable.getHashMap().containsKey(simCountry)) {
            defaultZone.setCountryCode(simCountry);
            defaultZone.setType(CountryZone.Type.SIM);
            defaultZone.reason = "SIM";
        } else if (!TextUtils.isEmpty(localeCountry) && countryZoneTable.getHashMap().containsKey(localeCountry)) {
            defaultZone.setCountryCode(localeCountry);
            defaultZone.setType(CountryZone.Type.LOCALE);
            defaultZone.reason = "LOCALE";
        } else {
            defaultZone.setCountryCode("US");
            defaultZone.setType(CountryZone.Type.LOCALE);
            defaultZone.reason = "OTHER";
        }
        String zone = resolveZone(defaultZone.getCountryCode());
        defaultZone.setZone(zone);

        String currentUserCountry = AppPreferences.getInstance().getString("App_Route_Cache_CurrentUser_Country", null);
        String currentUserZone = AppPreferences.getInstance().getString("App_Route_Cache_CurrentUser_Zone", null);
        // Both keys are removed before use, so the cached user values apply to one build only.
        AppPreferences.getInstance().remove("App_Route_Cache_CurrentUser_Country");
        AppPreferences.getInstance().remove("App_Route_Cache_CurrentUser_Zone");
        if (!TextUtils.isEmpty(currentUserZone)) {
            defaultZone.setZone(currentUserZone);
            defaultZone.setType(CountryZone.Type.USER);
            defaultZone.reason = "USER";
        }
        // A cached country changes the code but not the type, which depends only on the cached
        // zone.
        if (!TextUtils.isEmpty(currentUserCountry)) {
            defaultZone.setCountryCode(currentUserCountry);
        }
        return defaultZone;
    }

    /*
     * 按来源（用户、SIM、IP）更新国家和地区
     * */
    public void updateCountryZone(String newCountryCode, String newZone, CountryZone.Type type) {
        // Copy of the prior values for the switch record, since zone is mutated in place below.
        CountryZone old = new CountryZone();
        old.setCountryCode(zone.getCountryCode());
        old.setType(zone.getType());
        old.setZone(zone.getZone());
        switch (type) {
            case USER:
                Log.d(TAG, "updateCountryZone USER old=" + zone.getCountryCode() + ",new=" + newCountryCode + ","
                        + "oldZone=" + zone.getZone() + ",newZone=" + newZone);
                zone.setType(CountryZone.Type.USER);
                zone.setCountryCode(newCountryCode);
                zone.setZone(newZone);

                CountryZoneRecord.Dev_Route_Switch(old, zone);
                zone.save2Local();
                break;
            case IP:
                // IP results apply only over a locale-derived zone; any other type ignores them
                // and nothing is recorded.
                if (zone.getType() == CountryZone.Type.LOCALE) {
                    if (effectiveNextStart) {
                        CountryZone next = new CountryZone();
                        next.setType(CountryZone.Type.IP);
                        next.setCountryCode(newCountryCode);
                        next.setZone(newZone);
                        next.save2Local();
                    } else {
                        zone.setType(CountryZone.Type.IP);
                        zone.setCountryCode(newCountryCode);
                        zone.setZone(newZone);
                        zone.save2Local();
                    }
                    CountryZoneRecord.Dev_Route_Switch(old, zone);
                    Log.d(TAG, "updateCountryZone effectiveNextStart=" + effectiveNextStart + " IP old=" + old
                            .getCountryCode() + ",new=" + newCountryCode + ","
                            + "oldZone=" + old.getZone() + ",newZone=" + newZone);
                }
                break;
            case SIM:
                zone.setCountryCode(newCountryCode);
                // The newZone argument is ignored here; the zone follows resolveZone for the SIM
                // country.
                zone.setZone(resolveZone(newCountryCode));
                zone.setType(CountryZone.Type.SIM);

                CountryZoneRecord.Dev_Route_Switch(old, zone);
                zone.save2Local();
                break;
        }
    }

    /**
     * Checks run in order, so a code in several lists takes the first match. Empty gives "asia1",
     * "CN" gives "hz", ASIA1COUNTRYS gives "asia1", and MEASTCOUNTRYS or either European check
     * gives "meast"; anything else uses the table lookup.
     */
    public final String resolveZone(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return "asia1";
        }
        if ("CN".equals(countryCode)) {
            return "hz";
        } else if (CountryCodeConstants.ASIA1COUNTRYS.contains(countryCode)) {
            return "asia1";
        } else if (CountryCodeConstants.MEASTCOUNTRYS.contains(countryCode)
                || AppStateModel.isEUnionCountry(countryCode)
                || AppStateModel.isEuropeNoUnionCountry(countryCode)) {
            return "meast";
        } else {
            return countryZoneTable.getZoneByCountryName(countryCode);
        }
    }


    public String getCountryCode() {
        // The override wins over every type except USER, so a user's own choice is never masked.
        if (zone.getType() != CountryZone.Type.USER && !TextUtils.isEmpty(settingCountry)) {
            return settingCountry;
        }
        return zone.getCountryCode();
    }

    public String getZone() {
        if (zone.getType() != CountryZone.Type.USER && !TextUtils.isEmpty(settingZone)) {
            return settingZone;
        }
        return zone.getZone();
    }

    public String getSettingCountry() {
        return settingCountry;
    }

    public String getSettingZone() {
        return settingZone;
    }

    public void markEffectiveNextStart() {
        this.effectiveNextStart = true;
    }
}
