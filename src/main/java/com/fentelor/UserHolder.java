package com.fentelor;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentelor.bean.User;
import com.google.gson.Gson;

import java.util.UUID;

/**
 * 登录状态、登录用户、设置项和设备号，保存在SharedPreferences中，重启后仍然有效
 */
public class UserHolder {

    private static UserHolder instance;
    private SharedPreferences sp;

    private UserHolder(Context context) {
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Application.onCreate calls this before any screen starts.
     */
    public static void init(Context context) {
        instance = new UserHolder(context.getApplicationContext());
    }

    public static UserHolder getInstance() {
        return instance;
    }

    public boolean isLogined() {
        return sp.getBoolean("login", false);
    }

    public void setLoginState(boolean login) {
        sp.edit().putBoolean("login", login).apply();
    }

    public User getLoginUser() {
        return new Gson().fromJson(sp.getString("user", "{}"), User.class);
    }

    public void setLoginUser(User user) {
        sp.edit().putString("user", new Gson().toJson(user)).apply();
    }

    /**
     * "ring", "notice" and "shake"; each is on until it is turned off.
     */
    public boolean getSetting(String key) {
        return sp.getBoolean("setting_" + key, true);
    }

    public void setSetting(String key, boolean value) {
        sp.edit().putBoolean("setting_" + key, value).apply();
    }

    /**
     * The device id sent as device_id: made once and kept, so it stays the same on every run.
     */
    public String getIMEI() {
        String imei = sp.getString("imei", null);
        if (imei == null) {
            imei = UUID.randomUUID().toString();
            sp.edit().putString("imei", imei).apply();
        }
        return imei;
    }
}
