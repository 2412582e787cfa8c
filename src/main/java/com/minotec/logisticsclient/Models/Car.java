package com.minotec.logisticsclient.Models;

/** A car of the booking screen's list (MainHomeFragment keeps a list of them). */
public class Car {
}
