/*
 * Holds the EntitlementsFragment that hosts an entitlement step, through which subclasses share
 * state and switch steps.
 */
package com.dorlador.gq.india.fragment.entitlement;

import android.support.v4.app.Fragment;

public class BaseEntitlementsFragment extends Fragment {

    EntitlementsFragment parentFragment;

    public void setParentFragment(EntitlementsFragment entitlementsFragment) {
        parentFragment = entitlementsFragment;
    }
}
