/*
 * Binds five login-screen widgets into fields of a UserLoginUI: the constructor finds each view by
 * id and casts it to its type, and unbind clears those fields and the held target, so it runs only
 * once.
 */
package com.bribevel.doorbell.ui.v7;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bribevel.doorbell.R;

public class UserLoginUI_ViewBinding implements Unbinder {
  private UserLoginUI target;

  @UiThread
  public UserLoginUI_ViewBinding(UserLoginUI target) {
    // Uses the window's decor view as the root, so all five ids are searched across the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserLoginUI_ViewBinding(UserLoginUI target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted field name
    // goes into that error.
    target.mForgotPwd = Utils.findRequiredViewAsType(source, R.id.forget_pwd_txt, "field 'mForgotPwd'", TextView.class);
    target.mLogin = Utils.findRequiredViewAsType(source, R.id.login_ok, "field 'mLogin'", Button.class);
    target.mCreateAccount = Utils.findRequiredViewAsType(source, R.id.create_account_txt, "field 'mCreateAccount'", Button.class);
    target.mWebAcc = Utils.findRequiredViewAsType(source, R.id.user_account_input, "field 'mWebAcc'", EditText.class);
    target.mWebPwd = Utils.findRequiredViewAsType(source, R.id.user_pwd_input, "field 'mWebPwd'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserLoginUI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind fail the check above.
    this.target = null;

    target.mForgotPwd = null;
    target.mLogin = null;
    target.mCreateAccount = null;
    target.mWebAcc = null;
    target.mWebPwd = null;
  }
}
