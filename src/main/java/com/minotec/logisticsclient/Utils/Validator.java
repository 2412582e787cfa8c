package com.minotec.logisticsclient.Utils;

import android.util.Patterns;

/** Checks what the user types into the account forms. */
public class Validator {

    public boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.matches("\\+?[0-9]{10,13}");
    }

    /** At least six characters, with a letter and a digit. */
    public boolean isPasswordValid(String password) {
        return password != null && password.length() >= 6 && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    public boolean isValidEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
