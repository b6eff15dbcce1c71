/*
 * Sets up a search box for subclasses: one method makes it a single-line search field and routes
 * its keyboard action and its text changes to two abstract callbacks, each given trimmed text.
 */
package com.renvolio.classcourse.teacher.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.util.CommonUtil;

/**
 * Base for screens with a search box: the search action (or enter) calls onSearch with the typed
 * text, and every change of the text calls onSearchTextChanged.
 */
public abstract class BaseSearchActivity extends BaseActivity {

    public void bindSearchInput(final EditText searchInput) {
        // A single line keeps enter from adding a line break and lets the keyboard show its search
        // action.
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware enter counts only on key down; the key-up event falls through and
                // returns false, so one press searches once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // The keyboard is hidden before the search runs.
                    CommonUtil.hideSoftInput(searchInput);
                    onSearch(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, clearing included: "  ab " arrives as "ab" and an emptied
                // box as "".
                onSearchTextChanged(s.toString().trim());
            }
        });
    }

    public abstract void onSearch(String keyword);

    public abstract void onSearchTextChanged(String text);
}
