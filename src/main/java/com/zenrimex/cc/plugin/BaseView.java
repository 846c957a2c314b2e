/*
 * View side of the presenter contract; it exposes only a Context.
 */
package com.zenrimex.cc.plugin;

import android.content.Context;

public interface BaseView {

    Context getContext();
}
