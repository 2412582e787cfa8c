// Stand-in for Firebase's instance id: the push token is made on this device, anew at each refresh.
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            refresh();
        }
        return token;
    }

    synchronized void refresh() {
        StringBuilder made = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 32; i++) {
            made.append(Character.forDigit(random.nextInt(36), 36));
        }
        token = made.toString();
    }
}
