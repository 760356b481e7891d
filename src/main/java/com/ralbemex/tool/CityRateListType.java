/*
 * Subclassing TypeToken keeps ArrayList<WuXainCityRate> available at run time, so Gson can
 * deserialize a rate list.
 */
package com.ralbemex.tool;

import com.google.gson.reflect.TypeToken;
import com.ralbemex.data.WuXainCityRate;

import java.util.ArrayList;

/**
 * The Gson type of the rate list.
 */
class CityRateListType extends TypeToken<ArrayList<WuXainCityRate>> {

    CityRateListType(FragmentWuXian fragment) {
    }
}
