package androidx.constraintlayout.motion.widget;

import android.view.View;

import androidx.constraintlayout.core.motion.utils.Easing;
import androidx.constraintlayout.widget.ConstraintAttribute;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Instances sort by position in ascending order through Float.compare, so a NaN position sorts
 * after every number.
 */
class k_2 implements Comparable<k_2> {
   // the indices 1 to 5 used below follow this order
   static String[] names = new String[]{"position", "x", "y", "width", "height", "pathRotate"};
   Easing keyFrameEasing;
   LinkedHashMap<String, ConstraintAttribute> attributes;
   float height;
   int c;
   float d;
   int m;
   int l;
   int q;
   float j;
   float k;
   MotionController relativeToController;
   float x;
   float y;
   float position;
   float n;
   double[] tempValue;
   double[] tempDelta;
   float width;

   /**
    * tempValue and tempDelta start with 18 slots, and setView enlarges both when toUse names a
    * higher index.
    */
   public k_2() {
      this.l = Key.UNSET;
      this.m = this.l;
      this.n = Float.NaN;
      this.relativeToController = null;
      this.attributes = new LinkedHashMap<>();
      this.c = 0;
      this.q = 0;
      this.j = Float.NaN;
      this.k = Float.NaN;
      this.tempValue = new double[18];
      this.tempDelta = new double[18];
   }

   /**
    * Writes the box centre into point and its rate of change into velocity. Only indices 1 to 4 of
    * toUse are read, and any other index is skipped.
    */
   void getCenter(double position, int[] toUse, double[] data, float[] point, double[] slope, float[] velocity) {
      float x = this.x;
      float y = this.y;
      float width = this.width;
      float height = this.height;
      float dx = 0.0F;
      float dy = 0.0F;
      float dWidth = 0.0F;
      float dHeight = 0.0F;

      for (int index = 0; index < toUse.length; ++index) {
         float value = (float) data[index];
         float rate = (float) slope[index];
         int attribute = toUse[index];
         if (attribute != 1) {
            if (attribute != 2) {
               if (attribute != 3) {
                  if (attribute == 4) {
                     height = value;
                     dHeight = rate;
                  }
               } else {
                  width = value;
                  dWidth = rate;
               }
            } else {
               y = value;
               dy = rate;
            }
         } else {
            x = value;
            dx = rate;
         }
      }

      // The centre moves with the edge plus half the size change. For example, dx 2 and dWidth 4
      // give velocityX 4.
      float velocityX = dWidth / 2.0F + dx;
      float velocityY = dHeight / 2.0F + dy;
      MotionController relative = this.relativeToController;
      if (relative != null) {
         float[] center = new float[2];
         float[] centerVelocity = new float[2];
         relative.getCenter(position, center, centerVelocity);
         float centerX = center[0];
         float centerY = center[1];
         float centerVelocityX = centerVelocity[0];
         float centerVelocityY = centerVelocity[1];
         // x and y act as radius and angle around the relative center
         double radius = x;
         double angle = y;
         // An angle of 0 puts the box centre straight above the relative centre, at centerY minus
         // radius, because screen y grows downward.
         double left = centerX + Math.sin(angle) * radius;
         y = (float) (centerY - radius * Math.cos(angle) - height / 2.0F);
         double dRadius = dx;
         double partialX = centerVelocityX + Math.sin(angle) * dRadius;
         double cos = Math.cos(angle);
         double dAngle = dy;
         velocityY = (float) (centerVelocityY - dRadius * Math.cos(angle) + Math.sin(angle) * dAngle);
         velocityX = (float) (partialX + cos * dAngle);
         x = (float) (left - width / 2.0F);
      }

      point[0] = x + width / 2.0F + 0.0F;
      point[1] = y + height / 2.0F + 0.0F;
      velocity[0] = velocityX;
      velocity[1] = velocityY;
   }

   void setView(float position, View view, int[] toUse, double[] data, double[] slope, double[] cycle, boolean forceMeasure) {
      float x = this.x;
      float y = this.y;
      float width = this.width;
      float height = this.height;
      // Only the last entry of toUse is checked, so toUse must be ascending for every index to fit
      // in tempValue and tempDelta.
      if (toUse.length != 0 && this.tempValue.length <= toUse[toUse.length - 1]) {
         int size = toUse[toUse.length - 1] + 1;
         this.tempValue = new double[size];
         this.tempDelta = new double[size];
      }

      // NaN marks the slots that this call supplies no data for. tempDelta is not cleared.
      Arrays.fill(this.tempValue, Double.NaN);

      for (int index = 0; index < toUse.length; ++index) {
         this.tempValue[toUse[index]] = data[index];
         this.tempDelta[toUse[index]] = slope[index];
      }

      float pathRotate = Float.NaN;
      float dx = 0.0F;
      float dy = 0.0F;
      float dWidth = 0.0F;
      float dHeight = 0.0F;

      for (int index = 0; index < this.tempValue.length; ++index) {
         // A slot is used if it has data or a nonzero cycle offset. A non-null cycle must have at
         // least tempValue.length entries.
         if (!Double.isNaN(this.tempValue[index]) || cycle != null && cycle[index] != 0.0D) {
            double value = 0.0D;
            if (cycle != null) {
               value = cycle[index];
            }

            if (!Double.isNaN(this.tempValue[index])) {
               // The cycle offset is added to the data. With no data the offset alone becomes the
               // value, so x becomes 5 rather than the held x plus 5 when only cycle[1] is 5.
               value = this.tempValue[index] + value;
            }

            float current = (float) value;
            float rate = (float) this.tempDelta[index];
            if (index != 1) {
               if (index != 2) {
                  if (index != 3) {
                     if (index != 4) {
                        if (index == 5) {
                           pathRotate = current;
                        }
                     } else {
                        height = current;
                        dHeight = rate;
                     }
                  } else {
                     width = current;
                     dWidth = rate;
                  }
               } else {
                  y = current;
                  dy = rate;
               }
            } else {
               x = current;
               dx = rate;
            }
         }
      }

      MotionController relative = this.relativeToController;
      if (relative != null) {
         float[] center = new float[2];
         float[] centerVelocity = new float[2];
         relative.getCenter(position, center, centerVelocity);
         float centerX = center[0];
         float centerY = center[1];
         float centerVelocityX = centerVelocity[0];
         float centerVelocityY = centerVelocity[1];
         // x and y act as radius and angle around the relative center
         double radius = x;
         double angle = y;
         // An angle of 0 places the box directly above the relative centre. radius and angle come
         // from indices 1 and 2.
         x = (float) (centerX + Math.sin(angle) * radius - width / 2.0F);
         y = (float) (centerY - Math.cos(angle) * radius - height / 2.0F);
         double dRadius = dx;
         double partialX = centerVelocityX + Math.sin(angle) * dRadius;
         double radiusCos = Math.cos(angle) * radius;
         double dAngle = dy;
         float velocityX = (float) (partialX + radiusCos * dAngle);
         float velocityY = (float) (centerVelocityY - dRadius * Math.cos(angle) + radius * Math.sin(angle) * dAngle);
         // The caller's slope array is overwritten with the path velocity, but only when it has
         // room for two values.
         if (slope.length >= 2) {
            slope[0] = velocityX;
            slope[1] = velocityY;
         }

         if (!Float.isNaN(pathRotate)) {
            // pathRotate is added to the heading in degrees. A velocity of (0, 1) adds 90.
            view.setRotation((float) (pathRotate + Math.toDegrees(Math.atan2(velocityY, velocityX))));
         }
      } else if (!Float.isNaN(pathRotate)) {
         // With no relative path, the heading comes from the centre velocity, dx + dWidth / 2 and
         // dy + dHeight / 2.
         view.setRotation((float) (0.0F + (pathRotate + Math.toDegrees(Math.atan2(dy + dHeight / 2.0F, dx + dWidth / 2.0F)))));
      }

      // FloatLayout views receive the unrounded float edges, and every other view is laid out in whole
      // pixels.
      if (view instanceof FloatLayout) {
         ((FloatLayout) view).layout(x, y, x + width, y + height);
      } else {
         // round the edges to whole pixels
         float left = x + 0.5F;
         // The int cast truncates toward zero. For example, x 10.4 and width 20.3 give left 10 and
         // right 31, and x -0.7 gives left 0.
         int viewLeft = (int) left;
         float top = y + 0.5F;
         int viewTop = (int) top;
         int viewRight = (int) (left + width);
         int viewBottom = (int) (top + height);
         int measuredWidth = viewRight - viewLeft;
         int measuredHeight = viewBottom - viewTop;
         // The view is measured again only when its size changed or forceMeasure is set.
         if (measuredWidth != view.getMeasuredWidth() || measuredHeight != view.getMeasuredHeight() || forceMeasure) {
            view.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
         }

         view.layout(viewLeft, viewTop, viewRight, viewBottom);
      }

   }

   @Override
   public int compareTo(k_2 other) {
      return Float.compare(this.position, other.position);
   }
}
