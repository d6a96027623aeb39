/*
 * Wraps one private SharedPreferences file, named at construction, with typed get/set overloads
 * that are chosen by the value's type. Every setter opens a fresh editor and commits
 * synchronously. Subclasses add named keys on top of these overloads.
 */
package com.evrinia.yueliao.module_base.base.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreferences封装类
 */

public class BaseCommonSP {

    private SharedPreferences mSharePre;

    public BaseCommonSP(Context context , String spName){
        // The file is opened once. The context is only needed here and is not kept.
        mSharePre = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void setValue(String key, String value){
        // commit() writes synchronously, so it blocks the calling thread. Reading a key back with
        // a getter of a different type throws ClassCastException.
        mSharePre.edit().putString(key, value).commit();
    }

    public String getValue(String key , String defValue){
        return mSharePre.getString(key,defValue);
    }


    public void setValue(String key, boolean value){
        mSharePre.edit().putBoolean(key, value).commit();
    }

    public boolean getValue(String key , boolean defValue) {
        return mSharePre.getBoolean(key,defValue);
    }


    public void setValue(String key, int value){
        mSharePre.edit().putInt(key, value).commit();
    }

    public int getValue(String key , int defValue){
        return mSharePre.getInt(key,defValue);
    }


    public void setValue(String key, float value){
        mSharePre.edit().putFloat(key, value).commit();
    }

    public float getValue(String key , float defValue){
        return mSharePre.getFloat(key,defValue);
    }


    public void setValue(String key, long value){
        mSharePre.edit().putLong(key, value).commit();
    }

    public long getValue(String key , long defValue){
        return mSharePre.getLong(key,defValue);
    }


    public void setValue(String key, Set<String> value){
        // The stored set should not be modified after it is saved or after it is read back.
        mSharePre.edit().putStringSet(key, value).commit();
    }

    public Set<String> getValue(String key , Set<String> defValue){
        return mSharePre.getStringSet(key,defValue);
    }



    /**
     * Listeners fire on every committed change to this file.
     */
    public void registerSpChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        mSharePre.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterSpChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        mSharePre.unregisterOnSharedPreferenceChangeListener(listener);
    }


}
