/*
 * LinearLayoutManager that reports no support for predictive item animations, so RecyclerView runs
 * only simple item animations without predictive ones.
 */
package com.jallavia.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
