/*
 * Serves as the common ListFragment base for the list screens and adds no behaviour beyond the
 * framework's onCreate.
 */
package com.belnelia.idolclock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;

public class BaseFragment extends ListFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
