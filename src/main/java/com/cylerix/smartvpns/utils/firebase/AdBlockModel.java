/*
 * Holds one ad block's settings together with the list of ProviderModel entries it uses;
 * providersToString turns that list into a single string.
 */
package com.cylerix.smartvpns.utils.firebase;

import java.util.ArrayList;
import java.util.List;

public class AdBlockModel {

    public String name;

    public boolean enabled = false;
    public int frequency = 0;
    /**
     * Neither constructor sets this, so it stays 3 unless assigned directly.
     */
    public int percentFrequency = 3;
    public List<ProviderModel> providers		        = new ArrayList<>();
    public int timeDelayHour = 0;

    public int type = 0;

    public AdBlockModel(

            String name,
            int    frequency,
            boolean enabled,

            List<ProviderModel> providers,
            int type,
            int timeDelayHour)
    {

        // Global params
        this.name           = name;
        this.enabled        = enabled;
        this.frequency      = frequency;
        this.providers      = providers;

        this.type      = type;

        this.timeDelayHour = timeDelayHour;


    }

    public AdBlockModel ()
    {

    }

    /**
     * Appends each provider's toString followed by a comma inside braces, so two providers give
     * "{[...],[...],}" and an empty list gives "{}"; providers must not be null.
     */
    public String providersToString() {

        String s = "{";

        for(int i=0;i<providers.size();i++) {

            s+=providers.get(i).toString();
            s+=",";
        }

        s+="}";

        return s;
    }
}
