/*
 * Builds static province and city lookup tables from a JSON asset so any code can read them once
 * loadData has run. loadData reads the whole asset into one string and parses it as an array of
 * single-key objects, each mapping a province name to its array of cities. It fills provinceList
 * in file order and cityMap keyed by province. The getters return these shared collections
 * directly, so they stay empty until loadData is called and show the effect of later reloads. The
 * demo methods build placeholder lists without touching the loaded tables.
 */
package com.telrolin.htsg.profile.service;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//地址服务,提供省份与城市的联动数据
public class AddressHelper {
    private static final String assertsAddressFileName = "address.txt";

    private static List<String> provinceList = new ArrayList<String>();
    private static Map<String, List<String>> cityMap = new HashMap<String, List<String>>();


    static JSONArray jsonArray = null;

    public static void loadData(Context context) {

        //清空数据
        provinceList.clear();
        // Both tables are cleared first so a repeated call replaces rather than appends; if
        // reading or parsing then fails they stay empty or only partly filled.
        cityMap.clear();

        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        BufferedReader buffReader = null;
        try {
            in = context.getResources().getAssets().open(assertsAddressFileName);
            if (in != null) {
                buffReader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = buffReader.readLine()) != null) {
                    // Lines are joined with no separator, which drops line breaks; JSON allows
                    // that between tokens.
                    sb.append(line);
                }
            }
        } catch (IOException e) {
            // A read failure is only logged; whatever text was read before it is still parsed
            // below.
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (buffReader != null)
                try {
                    buffReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        String text = sb.toString();
        if (text == null)
            return;

        try {
            // Expected shape is [{"A":["a1","a2"]}, ...]; for that element provinceName is "A" and
            // cityMap gets A -> [a1, a2].
            JSONArray provinceArray = new JSONArray(text);
            JSONObject provinceObj;
            JSONArray cityArray;
            String provinceName;
            for (int i = 0; i < provinceArray.length(); i++) {
                provinceObj = provinceArray.getJSONObject(i);
                // Each object is expected to hold one key, the province name; with several keys
                // only the one names() lists first is used.
                provinceName = provinceObj.names().getString(0);
                provinceList.add(provinceName);
                cityArray = provinceObj.getJSONArray(provinceName);
                List<String> cityList = new ArrayList<String>();
                for (int j = 0; j < cityArray.length(); j++) {
                    cityList.add(cityArray.getString(j));
                }
                cityMap.put(provinceName, cityList);
            }

        } catch (JSONException e) {
            // A bad element ends the loop here; provinces parsed before it stay in both tables.
            e.printStackTrace();
        }
    }

    //返回默认数据用于测试
    public static List<String> getProvincesDemo() {
        String value;
        List<String> provinces = new ArrayList<String>();
        // Yields province0 through province9.
        for (int i = 0; i < 10; i++) {
            value = "province" + i;
            provinces.add(value);
        }
        return provinces;
    }

    public static List<String> getCitiesDemo(String province) {
        String value;
        List<String> cities = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            // For province "X" this gives X-tity0 through X-tity9.
            value = province + "-tity" + i;
            cities.add(value);
        }
        return cities;
    }


    public static List<String> getProvinceList() {
        return provinceList;
    }

    public static Map<String, List<String>> getCityMap() {
        return cityMap;
    }

    public static List<String> getCityList(String province) {
        // Returns null for a province not in cityMap, including every province before loadData
        // runs.
        return cityMap.get(province);
    }
}
