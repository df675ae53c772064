/*
 * Wires an EulaActivity's accept and decline buttons and its ObservableWebView to the views with
 * matching ids, and clears those fields again on unbind. Construction looks each view up under a
 * source view and fails if one is missing or of the wrong type. unbind may run only once, because
 * a second call throws.
 */
package com.bribevel.doorbell.ui.v7;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbefen.door.ui.ObservableWebView;
import com.bribevel.doorbell.R;

public class EulaActivity_ViewBinding implements Unbinder {
  private EulaActivity target;

  @UiThread
  public EulaActivity_ViewBinding(EulaActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's layout are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EulaActivity_ViewBinding(EulaActivity target, View source) {
    this.target = target;

    target.accept = Utils.findRequiredViewAsType(source, R.id.accept, "field 'accept'", Button.class);
    target.decline = Utils.findRequiredViewAsType(source, R.id.decline, "field 'decline'", Button.class);
    target.mEulaTxt = Utils.findRequiredViewAsType(source, R.id.eula_txt, "field 'mEulaTxt'", ObservableWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EulaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accept = null;
    target.decline = null;
    target.mEulaTxt = null;
  }
}
