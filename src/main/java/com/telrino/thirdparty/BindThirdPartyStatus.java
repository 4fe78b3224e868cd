/*
 * Saves and reads integer binding flags for QQ and Sina under the keys "qq" and "sina" in the
 * private "BIND_STATUS" preferences. Getters return -1 when no flag was ever saved, and setters
 * write synchronously with commit.
 */
package com.telrino.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;

public class BindThirdPartyStatus {
    private SharedPreferences mSharedPreferences;

    public BindThirdPartyStatus(Context context) {
        mSharedPreferences = context.getSharedPreferences("BIND_STATUS", Context.MODE_PRIVATE);
    }

    public int getQQBindStatus() {
        int status = mSharedPreferences.getInt("qq", -1);
        return status;
    }

    public void setQQBindStatus(int status) {
        mSharedPreferences.edit().putInt("qq", status).commit();
    }

    public int getSinaBindStatus() {
        int status = mSharedPreferences.getInt("sina", -1);
        return status;
    }

    public void setSinaBindStatus(int status) {
        mSharedPreferences.edit().putInt("sina", status).commit();
    }
}
