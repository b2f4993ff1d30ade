/*
 * Inflates the search layout, sets the field's hint from the XML attribute, and passes the field's
 * whole text to the ITextChange listener after each edit. The listener can be set at any time;
 * edits made before that are not reported.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.R;

/**
 * Search box that reports its text on every change.
 */
public class SearchView extends LinearLayout {

    public interface ITextChange {
        void onTextChanged(String content);
    }

    private final EditText mSearchContent;
    private ITextChange mTextChangeListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_editext_search, this);
        mSearchContent = (EditText) findViewById(R.id.txtSearchContent);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.attribute_editSearch);
        mSearchContent.setHint(a.getString(R.styleable.attribute_editSearch_searchContentHint));
        a.recycle();
        // Only afterTextChanged reports, once per edit, and it sends the full text rather than the
        // changed span.
        mSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The null check makes edits silent while no listener is set.
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChanged(s.toString());
                }
            }
        });
    }

    public void setTextChangeListener(ITextChange listener) {
        mTextChangeListener = listener;
    }

    public void setTextContent(String content) {
        // Setting text from code also fires the listener, just as typing does.
        mSearchContent.setText(content);
    }

    public void setSelection(int index) {
        // The index must lie within the current text; after setTextContent, passing the text's
        // length puts the cursor at the end.
        mSearchContent.setSelection(index);
    }
}
