/*
 * Forwards a click on a span of text to an accessibility node. Clicking runs the stored action on
 * the stored host node and passes this span's id in the action arguments.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class ClickableActionSpan extends ClickableSpan
{
	private final int spanId;
	private final AccessibilityNodeInfoCompat host;
	private final int actionId;

	public ClickableActionSpan(int spanId, AccessibilityNodeInfoCompat host, int actionId)
	{
		this.spanId = spanId;
		this.host = host;
		this.actionId = actionId;
	}

	@Override
	public void onClick(View view)
	{
		final Bundle arguments = new Bundle();
		// The host reads the span id back under this key.
		arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
		host.performAction( actionId, arguments );
	}
}
