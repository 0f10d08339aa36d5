/*
 * Keeps a separate stack of IDialog in a singleton for each Activity, so only the top dialog of
 * each Activity is on screen. push covers the current top with hide before showing the new dialog,
 * pop dismisses the top and uncovers the next one with display, and clear dismisses everything.
 * The map keys are Activities held as weak references by WeakHashMap.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One stack of dialogs per Activity. Only the top one is visible: push hides the current top and
 * shows the new one, pop dismisses the top and displays the one below again.
 */
public class DialogStack {

    private final Map<Activity, List<IDialog>> mStacks = new WeakHashMap<>();

    private DialogStack() {
    }

    public static DialogStack getInstance() {
        return Holder.INSTANCE;
    }

    public void push(IDialog dialog, Activity activity) {
        List<IDialog> stack = mStacks.get(activity);
        if (stack == null) {
            stack = new ArrayList<>();
            mStacks.put(activity, stack);
        }
        // A dialog pushed again (a cached one) moves to the top instead of appearing twice.
        stack.remove(dialog);
        // Example: with stack [A, B], pushing A again removes A first, hides B, then adds and
        // shows A, which gives [B, A].
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).hide();
        }
        stack.add(dialog);
        dialog.show();
    }

    public void pop(Activity activity) {
        List<IDialog> stack = mStacks.get(activity);
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // The top is removed before the next is displayed, so the list matches what is visible;
        // with [A, B], pop dismisses B and displays A again.
        stack.remove(stack.size() - 1).dismiss();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).display();
        }
    }

    /**
     * A covered (hidden) dialog counts as shown too, because it is still on the stack.
     */
    public boolean isShow(IDialog dialog, Activity activity) {
        List<IDialog> stack = mStacks.get(activity);
        return stack != null && stack.contains(dialog);
    }

    /**
     * Dismisses every dialog of every activity, top first.
     */
    public void clear() {
        for (List<IDialog> stack : mStacks.values()) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).dismiss();
            }
        }
        // Emptying the map after dismissing also drops each Activity's now-empty list.
        mStacks.clear();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class Holder {
        private static final DialogStack INSTANCE = new DialogStack();
    }
}
