/*
 * Builds a clickable row from component_simple_row with a title, an editable value field, a
 * subtitle, an arrow, a right-side image and an optional left icon. Every constructor runs
 * initialize, which inflates the layout, caches the child views and then applies the XML
 * attributes. Because the views are cached first, the setters that the attributes call always find
 * their views bound. Callers then adjust the row through setters, most of which forward to one
 * child view. In read-only mode the value field stops taking input and passes finger lifts to the
 * listener kept by setOnClickListener.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.Utils;

/**
 * @Description: 带可输入项的基础条
 * @FileName: com.zalsarel.android.mo.widget.SimpleEditableRowView.java
 */
public class SimpleEditableRowView extends FrameLayout {

    TextView mRowTitle;
    EditText mRowValue;
    TextView mRowSubTitle;
    ImageView mSimpleRowArrow;
    ImageView mSimpleRightImage;
    /**
     * Copy of the listener given to setOnClickListener. The read-only value field reads it at
     * touch time, and it stays null until a listener is set.
     */
    OnClickListener clickListener;
    ImageView leftIconImage;


    public SimpleEditableRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    public SimpleEditableRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initialize(context, attrs);
	}

	public SimpleEditableRowView(Context context) {
		super(context);
        initialize(context, null);
	}
	
	/**
	 * The views must be looked up before parserAttributes runs, since each attribute is applied
	 * through a setter that uses one of these fields.
	 */
	private void initialize(Context context, AttributeSet attrs) {
		setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.component_simple_row, this);
        mRowTitle = (TextView) findViewById(R.id.mRowTitle);
		mRowValue = (EditText) findViewById(R.id.mRowValue);
		mSimpleRowArrow = (ImageView) findViewById(R.id.mSimpleRowArrow);
		mSimpleRightImage = (ImageView) findViewById(R.id.mSimpleRightImage);
		mRowSubTitle = (TextView) findViewById(R.id.subTitleText);
        leftIconImage= (ImageView) findViewById(R.id.leftIconImage);
        parserAttributes(context, attrs);
	}
	
	private void parserAttributes(Context context, AttributeSet attrs) {
        // Indexes follow the CSEditText styleable: 2 sets the title, 3 the value text, 4 the arrow
        // visibility, 1 the input type, 0 the max ems and 5 read-only mode. Each is applied only
        // when present, so absent ones keep the inflated layout's settings.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CSEditText);
		if (a.hasValue(2)) {
			String title = a.getString(2);
            setTitleText(title);
		}
		if (a.hasValue(3)) {
			String value = a.getString(3);
            setSummaryText(value);
        }
		if (a.hasValue(4)) {
			boolean arrowVisible = a.getBoolean(4, false);
			setArrowVisibility(arrowVisible);
		}
		if (a.hasValue(1)) {
			int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
            mRowValue.setInputType(inputType);
		}
		if (a.hasValue(0)) {
			int maxEms = a.getInt(0, Integer.MAX_VALUE);
			setMaxEms(maxEms);
		}
        if (a.hasValue(5)) {
            boolean isTextView = a.getBoolean(5, false);
            setIsTextView(isTextView);
        }
		a.recycle();
	}
	
	public void setValue(String title, String value) {
		// Only the title is defaulted to empty; value is passed straight to the field.
		title = (title == null) ? "" : title;
		setTitleText(title);
        setSummaryText(value);
	}
	
	public void setTitleText(String text) {
        mRowTitle.setText(text);
	}

    /**
     * Only true has an effect: the field keeps its text but loses its cursor, focus, key input and
     * background, so it reads as a label. Calling with false does not restore editing.
     */
    public void setIsTextView(boolean isTextView){
        if(isTextView){
            mRowValue.setCursorVisible(false);
            mRowValue.setFocusable(false);
            mRowValue.setFocusableInTouchMode(false);
            mRowValue.setKeyListener(null);
            mRowValue.setBackground(null);
            setClickable(true);
            mRowValue.setClickable(true);
            // Returning false leaves the touch to the EditText's own handling. The stored listener
            // runs on each ACTION_UP and receives this row, not the field, as its view, so it can
            // be set before or after this call.
            mRowValue.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(clickListener != null && event.getAction() == MotionEvent.ACTION_UP){
                        clickListener.onClick(SimpleEditableRowView.this);
                    }
                    return false;
                }
            });
        }
    }

    public void setTitleTextColor(int color) {
		mRowTitle.setTextColor(color);
	}
	
	/**
	 * Shows either the right-side image or the value field, never both: true makes the image
	 * VISIBLE and the field GONE, and false does the reverse.
	 */
	public void setRightImageBarcodeEnable(boolean enabled) {
		mSimpleRightImage.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mRowValue.setVisibility(enabled ? View.GONE : View.VISIBLE);
	}
	
	public void setMaxEms(int number) {
        mRowValue.setMaxEms(number);
	}
	
	public void setSummaryText(String text) {
        mRowValue.setText(text);
	}
	
	public String getSummaryText() {
        return mRowValue.getText().toString();
	}
	
	/**
	 * false uses INVISIBLE, so the arrow still takes its space; the int overload below accepts
	 * GONE.
	 */
	public void setArrowVisibility(boolean enabled) {
		mSimpleRowArrow.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

    public void setArrowVisibility(int visibility) {
        mSimpleRowArrow.setVisibility(visibility);
    }

    public void setSubTitleVisibility(boolean enabled){
        mRowSubTitle.setVisibility(enabled ? View.VISIBLE : View.GONE);

        // The container's parent must be a LinearLayout or this cast throws. The top margin
        // becomes 20dp when the subtitle shows and 0 otherwise, and it is written into the
        // existing params object.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.cotainerView).getLayoutParams();
        if (enabled){
            layoutParams.topMargin = Utils.dp2px(getContext(), 20);
        }else{
            layoutParams.topMargin = 0;
        }
    }

    public void setLeftIconImage(int drawableId){
        // Ids of 0 or below are ignored and leave the icon as it was; a positive id shows it.
        if (drawableId > 0) {
            leftIconImage.setVisibility(View.VISIBLE);
            leftIconImage.setImageResource(drawableId);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is also kept here so that the read-only field's touch handler can reach it.
        super.setOnClickListener(l);
        clickListener = l;
    }
}
