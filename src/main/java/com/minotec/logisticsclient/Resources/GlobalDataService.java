package com.minotec.logisticsclient.Resources;

/** State that the screens hand to each other while the app runs. */
public class GlobalDataService {
    private static GlobalDataService instance;
    private int isForgetPAssword;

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
}
