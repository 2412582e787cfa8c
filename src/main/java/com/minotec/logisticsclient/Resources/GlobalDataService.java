package com.minotec.logisticsclient.Resources;

import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

/** State that the screens hand to each other while the app runs. */
public class GlobalDataService {
    private static GlobalDataService instance;
    private int isForgetPAssword;
    private String locationType = "TO";
    private Fragment backFragment;
    private String fromlocationStr;
    private LatLng fromlocationLatLng;
    private String userId;
    /** "true" while the pay-by-cash notice is shown. */
    private String cashInfoFlag = "false";

    public static synchronized GlobalDataService getInstance() {
        if (instance == null) {
            instance = new GlobalDataService();
        }
        return instance;
    }

    public int getIsForgetPAssword() {
        return isForgetPAssword;
    }

    public void setIsForgetPAssword(int isForgetPAssword) {
        this.isForgetPAssword = isForgetPAssword;
    }

    /** "FROM" while the pickup is being chosen, "TO" for the destination. */
    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    /** The screen that the search screens return to. */
    public Fragment getBackFragment() {
        return backFragment;
    }

    public void setBackFragment(Fragment backFragment) {
        this.backFragment = backFragment;
    }

    public void setFromlocationStr(String fromlocationStr) {
        this.fromlocationStr = fromlocationStr;
    }

    public void setFromlocationLatLng(LatLng fromlocationLatLng) {
        this.fromlocationLatLng = fromlocationLatLng;
    }

    public String getUserId() {
        return userId;
    }

    public String getCashInfoFlag() {
        return cashInfoFlag;
    }

    public void setCashInfoFlag(String cashInfoFlag) {
        this.cashInfoFlag = cashInfoFlag;
    }
}
