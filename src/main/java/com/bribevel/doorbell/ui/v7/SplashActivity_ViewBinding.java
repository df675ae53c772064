/*
 * Butter Knife view binding for SplashActivity. The constructor looks up the log_in and buy
 * buttons in the given view, which is the window's decor view by default, and writes them into the
 * activity's login and toBuy fields, failing if either is missing or not a Button. unbind clears
 * both fields.
 */
package com.bribevel.doorbell.ui.v7;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bribevel.doorbell.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.login = Utils.findRequiredViewAsType(source, R.id.log_in, "field 'login'", Button.class);
    target.toBuy = Utils.findRequiredViewAsType(source, R.id.buy, "field 'toBuy'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws, because the target is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.login = null;
    target.toBuy = null;
  }
}
