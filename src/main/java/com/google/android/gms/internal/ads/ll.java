/*
 * Touch listener that, when the registry flag b8_2.ba is on, stores each ACTION_DOWN event in
 * owner.r.a, then sets owner.j.b and performs a click on the touched view.
 */
package com.google.android.gms.internal.ads;

import android.view.MotionEvent;
import android.view.View;

import client.ClientRegistry;

public final class ll implements View.OnTouchListener {
  public final nl b;

  public ll(nl owner) {
    this.b = owner;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    nl owner = this.b;
    W7_2 flag = b8_2.ba;
    // Action 0 is ACTION_DOWN, so later move and up events never replace the stored one.
    if ((Boolean) ClientRegistry.instance.flags.get(flag) && event != null && event.getAction() == 0) {
      owner.r.a = event;
    }
    owner.j.b = true;
    if (view != null) {
      view.performClick();
    }
    // Returning false leaves the touch unconsumed, so the view's own touch handling still runs.
    return false;
  }
}
