/*
 * Wraps an inflated layout, holding an EditText, a left and a right ImageView and a clear Button,
 * into one reusable input field. Each constructor inflates the layout into this FrameLayout, looks
 * up the four children and then applies any XML attributes. Every public method therefore works on
 * a child that init has already found. Text watchers and the clear button's click listener are
 * handed straight to the children, and setters switch whether the optional parts are shown.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalsarel.android.mo.R;

public class InputFieldView extends FrameLayout {

    private ImageView mInputLeftDrawable;
    private ImageView mInputRightDrawable;
    private EditText mInputEditText;
    private Button mInputClearView;

    /**
     * Null watchers are skipped rather than passed on to the EditText.
     */
    public void addTextWatcher(TextWatcher watch) {
        if (watch != null) {
            mInputEditText.addTextChangedListener(watch);
        }
    }

    public InputFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public InputFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public InputFieldView(Context context) {
        super(context);
        // With null attrs the styled-attribute lookup finds no values, so the field keeps the
        // defaults from its layout.
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Makes the container itself clickable, so touches on its padding or on the drawables are
        // consumed here.
        this.setClickable(true);
        // Inflating with this as root attaches the layout's views as children, which the
        // findViewById lookups below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.component_input_field, this);

        mInputLeftDrawable = (ImageView) findViewById(R.id.mInputLeftDrawable);
        mInputRightDrawable = (ImageView) findViewById(R.id.mInputReightDrawable);
        mInputEditText = (EditText) findViewById(R.id.mInputEditText);
        mInputClearView = (Button) findViewById(R.id.mInputClearView);
        // obtain xml attributes
        parserAttributes(context, attrs);
    }

    private void parserAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by their position in the CSInputField styleable: 0 text, 1 hint, 2
        // maxEms, 3 left drawable, 4 input type. Only attributes that are present get applied, so
        // absent ones leave the child's own settings in place.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CSInputField);
        if (typedArray.hasValue(1)) {
            setHint(typedArray.getString(1));
        }
        if (typedArray.hasValue(4)) {
            setInputType(typedArray.getInt(4, 0));
        }
        if (typedArray.hasValue(2)) {
            setMaxEms(typedArray.getInt(2, 0));
        }
        if (typedArray.hasValue(3)) {
            setLeftDrawable(typedArray.getDrawable(3));
        }
        if (typedArray.hasValue(0)) {
            setText(typedArray.getString(0));
        }
        // The TypedArray goes back to the pool here, so nothing may read it after this point.
        typedArray.recycle();
    }

    /**
     * Sets the text that the Clear will display to resID
     */
    public void setClearText(int resId) {
        // A resource id of 0 or less hides the button entirely (GONE, taking no space). A positive
        // id shows the button with that string.
        if (resId > 0) {
            mInputClearView.setVisibility(View.VISIBLE);
            mInputClearView.setText(resId);
        } else {
            mInputClearView.setVisibility(View.GONE);
        }
    }

    /**
     * if true RightDrawbleVisiable visiable,if otherwise invisiable
     */
    public void setRightDrawbleVisiable(boolean visiable) {
        mInputRightDrawable.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void setClearListener(View.OnClickListener lis) {
        mInputClearView.setOnClickListener(lis);
    }

    public void setHint(String hint) {
        mInputEditText.setHint(hint);
    }

    public TransformationMethod getTransformationMethod() {
        return mInputEditText.getTransformationMethod();
    }

    public void setTransformationMethod(TransformationMethod tm) {
        mInputEditText.setTransformationMethod(tm);
    }

    public void setInputType(int type) {
        mInputEditText.setInputType(type);
    }

    public void setText(String txt) {
        mInputEditText.setText(txt);
    }

    /**
     * Never returns null: a missing Editable yields an empty string.
     */
    public String getText() {
        return mInputEditText.getText() == null ? "" : mInputEditText.getText().toString();
    }

    public void setLeftDrawble(int res) {
        mInputLeftDrawable.setImageResource(res);
        // An id of 0 or less clears the image and collapses the view.
        mInputLeftDrawable.setVisibility(res > 0 ? View.VISIBLE : View.GONE);
    }

    public void setRightDrawble(int res) {
        // Unlike the left side, this leaves visibility alone; setRightDrawbleVisiable decides
        // whether the image shows.
        mInputRightDrawable.setImageResource(res);
    }

    public void setLeftDrawable(Drawable res) {
        mInputLeftDrawable.setImageDrawable(res);
        // A null drawable collapses the view, matching how the int overload handles an id of 0.
        mInputLeftDrawable.setVisibility(res != null ? View.VISIBLE : View.GONE);
    }

    public void setMaxEms(int maxEms) {
        mInputEditText.setMaxEms(maxEms);
    }

    public void setSelection(int length) {
        // The index must lie within the current text, or EditText throws
        // IndexOutOfBoundsException. Pass getText().length() to put the cursor at the end.
        mInputEditText.setSelection(length);
    }
}
