package ru.ag.a24htv;

import android.view.View;

import butterknife.Unbinder;

/**
 * Binds Basic24htvActivity's views; the base screen binds none.
 */
public class Basic24htvActivity_ViewBinding implements Unbinder {

  public Basic24htvActivity_ViewBinding(Basic24htvActivity target, View source) {
  }

  @Override
  public void unbind() {
  }
}
