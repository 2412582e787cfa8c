/*
 * Inflates the fragment_tygr_credit_balance layout as this fragment's whole view; it sets no data
 * and adds no behaviour of its own.
 */
package com.minotec.logisticsclient.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minotec.logisticsclient.R;

public class TygrCreditBalanceFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tygr_credit_balance, container, false);
    }
}
