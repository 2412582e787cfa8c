package com.minotec.logisticsclient.Fragments;

import android.support.v4.app.Fragment;

/** Named by MainHomeFragment's launcher(), which nothing calls; the journey screens do this job. */
public class DriverRequestAcceptFragment extends Fragment {
}
