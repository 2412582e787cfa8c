package com.minotec.logisticsclient.Models;

/** The signed-in passenger, as the OTP screen holds it. */
public class AppUser {
}
