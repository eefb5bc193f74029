/*
 * Collects an ordered list of intents that form a back stack and launches them together.
 * addParentStack and addParentStacks place ancestors from parent-activity metadata ahead of the
 * target, and addNextIntent appends. startIntents starts the whole array, so the last intent shows
 * on top of its parents.
 */
package app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NavUtils;

import app.compat.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

public final class TaskStackBuilder implements Iterable<Intent> {
    private final ArrayList<Intent> intents = new ArrayList();
    private final Context context;

    private TaskStackBuilder(Context context) {
        this.context = context;
    }

    public TaskStackBuilder addParentStack(Activity sourceActivity) {
        Intent parent = null;
        // A ParentIntentProvider's own intent comes first. The manifest's parent metadata is used
        // only when that intent is null.
        if (sourceActivity instanceof TaskStackBuilder.ParentIntentProvider) {
            parent = ((TaskStackBuilder.ParentIntentProvider)sourceActivity).getParentIntent();
        }

        if (parent == null) {
            parent = NavUtils.getParentActivityIntent(sourceActivity);
        }

        if (parent != null) {
            ComponentName target = parent.getComponent();
            // An implicit parent intent is resolved through the package manager to find the
            // component whose ancestors are added first.
            if (target == null) {
                target = parent.resolveActivity(context.getPackageManager());
            }

            this.addParentStacks(target);
            this.addNextIntent(parent);
        }

        return this;
    }

    public TaskStackBuilder addParentStacks(ComponentName sourceActivityName) {
        int insertAt = this.intents.size();

        try {
            // Walks upward one parent at a time and inserts each at the same index, so older
            // ancestors push younger ones to the right: for C with parent B and grandparent A, the
            // list gains [A, B]. An unknown component in the chain becomes an
            // IllegalArgumentException.
            for(Intent parent = NavUtils.getParentActivityIntent(context, sourceActivityName); parent != null; parent = NavUtils.getParentActivityIntent(this.context, parent.getComponent())) {
                this.intents.add(insertAt, parent);
            }

            return this;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            throw new IllegalArgumentException(e);
        }
    }

    public void startIntents(Bundle options) {
        if (intents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities");
        }

        final Intent[] intentArray = intents.toArray(new Intent[intents.size()]);
        // The first intent is copied before the flags are added, so the caller's Intent stays
        // unchanged. The flags clear the existing task and start a new one for the stack.
        intentArray[0] = new Intent(intentArray[0])
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!ContextCompat.startActivities(context, intentArray, options)) {
            final Intent lastIntent = new Intent(intentArray[intentArray.length - 1]);
            lastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lastIntent);
        }
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addNextIntent(Intent nextIntent) {
        intents.add(nextIntent);
        return this;
    }

    public void startActivities() {
        this.startIntents(null);
    }

    @Deprecated
    public Iterator<Intent> iterator() {
        return intents.iterator();
    }


    public interface ParentIntentProvider {
        Intent getParentIntent();
    }
}
