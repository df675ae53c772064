package com.obbefen.door.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The screens' drawer container, the support library's DrawerLayout under the app's name.
 */
public class ObbefenDrawerLayout extends DrawerLayout {

    public ObbefenDrawerLayout(Context context) {
        super(context);
    }

    public ObbefenDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObbefenDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
