/*
 * Maps two-letter lowercase country codes to flag drawable resource ids. The map lives in an
 * eagerly created singleton and is read through getFlag, which falls back to a generic flag image
 * for any code that has no entry.
 */
package com.cylerix.smartvpns.utils;

import com.cylerix.smartvpns.R;

import java.util.HashMap;
import java.util.Map;

public class  CountryHelper {
    /**
     * Created when the class loads, so getInstance never returns null and the map is already
     * filled before any lookup.
     */
    private static CountryHelper ourInstance = new CountryHelper();
    private Map<String, Integer> flags = null;

    private CountryHelper() {
        flags = new HashMap<>();

        flags.put("au", R.drawable.flag_australia);
        flags.put("ca", R.drawable.flag_canada);
        flags.put("de", R.drawable.flag_germany);
        flags.put("in", R.drawable.flag_india);
        flags.put("mx", R.drawable.flag_mexico);
        flags.put("ru", R.drawable.flag_russia);
        flags.put("us", R.drawable.flag_usa);
        flags.put("jp", R.drawable.flag_japan);
        // Keys are matched exactly, so a lookup must pass this exact "uk" key to get this flag.
        flags.put("uk", R.drawable.flag_united_kingdom);
        flags.put("ch", R.drawable.flag_switzerland);
        flags.put("se", R.drawable.flag_sweden);
        flags.put("sg", R.drawable.flag_singapore);
        flags.put("nl", R.drawable.flag_netherlands);
        flags.put("my", R.drawable.flag_malaysia);
        flags.put("be", R.drawable.flag_belgium);
        flags.put("at", R.drawable.flag_austria);
        flags.put("it", R.drawable.flag_italy);
        flags.put("za", R.drawable.flag_sa);
        flags.put("cn", R.drawable.flag_china);
        flags.put("hk", R.drawable.flag_hong_kong);
        flags.put("dk", R.drawable.flag_denmark);
        flags.put("fr", R.drawable.flag_france);
        flags.put("ie", R.drawable.flag_ireland);
        flags.put("no", R.drawable.flag_norway);
        flags.put("es", R.drawable.flag_spain);
        flags.put("cf", R.drawable.flag_car);
        flags.put("ua", R.drawable.flag_ukraine);
        flags.put("cl", R.drawable.flag_chile);
        flags.put("il", R.drawable.flag_israel);
        flags.put("pl", R.drawable.flag_poland);
        flags.put("ro", R.drawable.flag_romania);
        flags.put("si", R.drawable.flag_slovenia);
        flags.put("tr", R.drawable.flag_turkey);
        flags.put("bg", R.drawable.flag_bulgaria);
        flags.put("lt", R.drawable.flag_lithuania);
    }

    public static CountryHelper getInstance() {
        return ourInstance;
    }

    /**
     * Exact, case-sensitive lookup: "us" returns the USA flag, while "US", "xx" or null
     * (HashMap.containsKey accepts null) all return flag_no_flag.
     */
    public int getFlag(String key){
        if(flags.containsKey(key))
            return flags.get(key);
        else
            return R.drawable.flag_no_flag;
    }


}
