/*
 * Plain data holder for one ad provider entry, whose toString gives the bracketed form that
 * AdBlockModel joins into its provider string.
 */
package com.cylerix.smartvpns.utils.firebase;

public class ProviderModel {

    public String name = "";
    public String provider = "";

    public boolean enabled = false;
    public int frequency = 0;

    public ProviderModel(

            String name,
            String provider,
            boolean enabled,
            int frequency)
    {

        this.name = name;
        this.provider = provider;
        this.enabled        = enabled;
        this.frequency      = frequency;

    }
    
    public ProviderModel()
    {

    }
    @Override
    public String toString()
    {

        String s ="";

        // For name "a", frequency 2, enabled true and provider "p" this yields "[ name : a,
        // frequency : 2, enabled : true, provider : p ]".
        s+="[ name"+" : "+name+
                ", frequency"+" : "+frequency+
                ", enabled"+" : "+enabled+
                ", provider"+" : "+provider+" ]";

        return s;
    }
}
