/*
 * Forwards touches that land outside a dialog's content area to the dialog itself. The rect's left
 * and top shift the content view's position into the event's coordinates. Touches inside return
 * false, so the view handles them as usual. Outside touches go to the dialog as a copy, and the
 * dialog's answer becomes the result.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
   private final Dialog dialog;
   private final int left;
   private final int top;
   private final int touchSlop;

   public OutsideTouchListener(Dialog dialog, Rect rect) {
      this.dialog = dialog;
      this.left = rect.left;
      this.top = rect.top;
      this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      View content = view.findViewById(android.R.id.content);
      int contentLeft = this.left + content.getLeft();
      int contentRight = content.getWidth() + contentLeft;
      int contentTop = this.top + content.getTop();
      int contentBottom = content.getHeight() + contentTop;
      // With rect left 100, content left 20 and width 300, the accepted x range is 120 to 420.
      if((new RectF(contentLeft, contentTop, contentRight, contentBottom)).contains(event.getX(), event.getY())) {
         return false;
      }

      // a release outside the content reaches the dialog as ACTION_OUTSIDE
      MotionEvent outsideEvent = MotionEvent.obtain(event);
      if(event.getAction() == MotionEvent.ACTION_UP) {
         outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
      }

      view.performClick();
      boolean handled = this.dialog.onTouchEvent(outsideEvent);
      // The copy from obtain is recycled after use, and the caller's event is left unchanged.
      outsideEvent.recycle();
      return handled;
   }
}
