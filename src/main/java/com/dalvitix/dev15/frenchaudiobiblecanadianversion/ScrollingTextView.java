/*
 * A TextView that always reports itself as focused and ignores focus-loss events, so behaviour
 * that depends on focus, such as marquee scrolling, keeps running when other views take focus.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

  public ScrollingTextView(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
  }

  public ScrollingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScrollingTextView(Context context) {
    super(context);
  }

  @Override
  public boolean isFocused() {
    return true;
  }

  @Override
  protected void onFocusChanged(boolean focused,
                                int direction, Rect previouslyFocusedRect) {

    // Only gaining focus reaches the superclass; losing focus is dropped.
    if (focused)
      super.onFocusChanged(focused, direction, previouslyFocusedRect);
  }

  @Override
  public void onWindowFocusChanged(boolean focused) {

    if (focused)
      super.onWindowFocusChanged(focused);
  }

}
