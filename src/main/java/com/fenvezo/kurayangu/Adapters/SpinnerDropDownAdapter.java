package com.fenvezo.kurayangu.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter of the jimbo spinner. It holds the caller's list by reference, so changes to it show
 * once the adapter is notified.
 */
public class SpinnerDropDownAdapter extends ArrayAdapter<String> {

    public SpinnerDropDownAdapter(Context context, int resource, ArrayList<String> majimbo) {
        super(context, resource, majimbo);
    }
}
