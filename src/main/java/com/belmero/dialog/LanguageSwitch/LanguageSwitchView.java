/*
 * Runs the list in the language switch popup, showing the enabled languages and letting keys and
 * gamepad buttons move a highlight and pick a row. populateList builds "display name:code" rows
 * and a LanguageSwitchAdapter. The selection lives in the static fields
 * LanguageSwitchAdapter.selectedIndex and selectionActive, which handleKeyEvent and resetSelection
 * change before passing the index to adapter.updateSelection. Focus can move past the last row
 * onto the close button of the parent LanguageSwitchViewContainer, so this view must be that
 * container's direct child for the getParent() casts to work. populateList must run before
 * handleKeyEvent or resetSelection, which use adapter and layoutManager.
 */
package com.belmero.dialog.LanguageSwitch;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmero.car.imeservice.IMEService;
import com.belmero.car.imeservice.LanguageManager;
import com.belmero.car.keyboard.R;

import keyboard.view.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.attrs.ImeFlags;

import androidx.core.content.res.ResourcesCompat;

public class LanguageSwitchView extends LinearLayout {

    public LanguageSwitchAdapter adapter;
    private LinearLayoutManager layoutManager;
    public RecyclerView languageList;

    public LanguageSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A row counts as visible only when it lies strictly between the first and last visible
     * positions, so edge rows scroll even when fully shown: with rows 3 to 7 visible, moving up to
     * 3 scrolls. Going down, scrollToPosition brings the row in with the least movement. Going up,
     * a fully visible top row means scrolling back one row height; a clipped top row is scrolled
     * back just far enough to show it whole.
     */
    private void scrollToSelected(int position, boolean scrollDown) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int completelyVisibleStart = layoutManager.findFirstCompletelyVisibleItemPosition();
        int completelyVisibleEnd = layoutManager.findLastCompletelyVisibleItemPosition();
        // If the selected item is not fully visible, scroll the RecyclerView
        if (!(position > firstVisibleItem && position < lastVisibleItem)) {
            if (scrollDown) {
                // Bring the item into view
                languageList.scrollToPosition(position);
            } else {
                // Takes the row height from the second attached child, so at least two rows must
                // be laid out.
                int elementHeight = languageList.getChildAt(1).getHeight();
                if (firstVisibleItem == completelyVisibleStart) {
                    languageList.scrollBy(0, -elementHeight);
                } else {
                    // The clipped top row has a Y of zero or below; a Y of -30 scrolls back 30 px
                    // to show its hidden part.
                    languageList.scrollBy(0, (int) languageList.getChildAt(0).getY());
                }
            }
        }
    }

    /**
     * Hides the highlight but keeps selectedIndex, so the next Up or Down first shows the same row
     * again instead of stepping.
     */
    public void resetSelection() {
        LanguageSwitchAdapter.selectionActive = false;
        adapter.updateSelection(LanguageSwitchAdapter.selectedIndex);
    }

    /**
     * Every key is consumed, since the method always returns true. Confirm keys act on press and
     * again on release: with the close button selected, press schedules a dismiss after 150 ms and
     * release clears the selection and clicks the button.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_BUTTON_Y:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_BUTTON_THUMBL:
                    case KeyEvent.KEYCODE_BUTTON_THUMBR:
                        if (((LanguageSwitchViewContainer) this.getParent()).getCloseView().isSelected()) {
                            ((LanguageSwitchViewContainer) this.getParent()).getCloseView().setSelected(false);
                            ((LanguageSwitchViewContainer) this.getParent()).getCloseView().callOnClick();
                        }
                        break;
                    // Back, B and Escape close the popup on release, wherever the focus is.
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_BUTTON_B:
                    case KeyEvent.KEYCODE_ESCAPE:
                        IMEService.imeController.dismissLanguageSwitchPopup();
                        break;
                }
                break;
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up stops at the first row, unless the close button has the focus.
                        if (LanguageSwitchAdapter.selectedIndex == 0 && !((LanguageSwitchViewContainer) this.getParent()).getCloseView().isSelected()) {
                            break;
                        }
                        // Leaving the close button returns the highlight to the remembered row
                        // without changing the index.
                        if (((LanguageSwitchViewContainer) this.getParent()).getCloseView().isSelected()) {
                            ((LanguageSwitchViewContainer) this.getParent()).getCloseView().setSelected(false);
                            LanguageSwitchAdapter.selectionActive = true;
                            adapter.updateSelection(LanguageSwitchAdapter.selectedIndex);
                            break;
                        }

                        // updateSelection is called with the old index before the step and with
                        // the new one after, so the adapter gets both rows.
                        adapter.updateSelection(LanguageSwitchAdapter.selectedIndex);
                        // Steps only when the highlight was showing: with selectedIndex 2 and the
                        // highlight hidden, Up shows row 2; the next Up moves to 1.
                        if (LanguageSwitchAdapter.selectionActive) {
                            LanguageSwitchAdapter.selectedIndex--;
                        }
                        LanguageSwitchAdapter.selectionActive = true;
                        adapter.updateSelection(LanguageSwitchAdapter.selectedIndex);
                        scrollToSelected(LanguageSwitchAdapter.selectedIndex, false);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down from the last row moves focus to the close button and hides the row
                        // highlight, keeping selectedIndex for the way back up.
                        if (LanguageSwitchAdapter.selectedIndex == adapter.getItemCount() - 1) {
                            ((LanguageSwitchViewContainer) this.getParent()).getCloseView().setSelected(true);
                            LanguageSwitchAdapter.selectionActive = false;
                            adapter.updateSelection(LanguageSwitchAdapter.selectedIndex);
                            break;
                        }
                        adapter.updateSelection(LanguageSwitchAdapter.selectedIndex);
                        if (LanguageSwitchAdapter.selectionActive) {
                            LanguageSwitchAdapter.selectedIndex++;
                        }
                        LanguageSwitchAdapter.selectionActive = true;
                        adapter.updateSelection(LanguageSwitchAdapter.selectedIndex);
                        scrollToSelected(LanguageSwitchAdapter.selectedIndex, true);
                        break;
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_BUTTON_Y:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_BUTTON_THUMBL:
                    case KeyEvent.KEYCODE_BUTTON_THUMBR:
                        if (((LanguageSwitchViewContainer) this.getParent()).getCloseView().isSelected()) {
                            // Close after a short delay
                            Runnable closeTask = new Runnable() {
                                @Override
                                public void run() {
                                    IMEService.imeController.dismissLanguageSwitchPopup();
                                }
                            };
                            IMEService.imeController.postDelayedRunnable(closeTask, 150);
                        } else if (languageList.findViewHolderForAdapterPosition(LanguageSwitchAdapter.selectedIndex) != null) {
                            // Runs the row's own click handling as if the row had been tapped.
                            languageList.findViewHolderForAdapterPosition(LanguageSwitchAdapter.selectedIndex).itemView.performClick();
                        }
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Lists only languages that are both in IMEService.languageList.languages and enabled, as "display
     * name:code". A null enabled set gives an empty list.
     */
    public void populateList() {
        // Each call replaces the layout manager and adapter, so the list reflects the enabled set
        // at that moment.
        languageList = findViewById(R.id.language_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            languageList.setVerticalScrollbarThumbDrawable(ResourcesCompat.getDrawable(getContext().getResources(), ImeFlags.nightMode ? R.drawable.scrollbar_thumb_background_night : R.drawable.scrollbar_thumb_background_day, null));
            languageList.setVerticalScrollbarTrackDrawable(ResourcesCompat.getDrawable(getContext().getResources(), ImeFlags.nightMode ? R.drawable.scrollbar_track_background_night : R.drawable.scrollbar_track_background_day, null));
        }

        languageList.setWillNotDraw(false);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        languageList.setLayoutManager(layoutManager);

        Set<String> enabledLanguages = PreferenceStore.getEnabledLanguages(getContext());
        List<String> enabledLanguagesWithName = new ArrayList<>();
        // Row order follows IMEService.languageList.languages.
        for (String language : IMEService.languageList.languages) {
            if (enabledLanguages != null && enabledLanguages.contains(language)) {
                // A display name Name and code xx give the row "Name:xx".
                enabledLanguagesWithName.add(LanguageManager.getLanguageDisplayName(this.getContext(), language) + ":" + language);
            }
        }
        int initialSelected = 0;
        for (int i = 0; i < enabledLanguagesWithName.size(); i++) {
            // Matches the code after the colon. No hit leaves row 0 selected.
            if (enabledLanguagesWithName.get(i).endsWith(":" + LanguageManager.usingLanguageAttributes.languageName)) {
                initialSelected = i;
                break;
            }
        }

        // scrollToSelected below reads the static LanguageSwitchAdapter.selectedIndex, not
        // initialSelected.
        adapter = new LanguageSwitchAdapter(getContext(), enabledLanguagesWithName, initialSelected);
        languageList.setAdapter(adapter);
        languageList.setItemAnimator(null);
        // Leaves the list with no item decorations, whatever earlier calls or layouts added.
        while (languageList.getItemDecorationCount() > 0) {
            languageList.removeItemDecorationAt(0);
        }
        // initialSelected is reassigned in the loop, so the inner class needs this unchanging
        // copy.
        int selected = initialSelected;
        // Posted so the scroll runs on a later pass of the main loop, after the new adapter has
        // had a chance to lay out rows.
        post(new Runnable() {
            @Override
            public void run() {
                languageList.smoothScrollToPosition(selected);
            }
        });
        // Runs before the new rows are laid out; with no children every find...Position call
        // returns -1, the strict test fails, and scrollToPosition(selectedIndex) is used.
        scrollToSelected(LanguageSwitchAdapter.selectedIndex, true);
    }
}
