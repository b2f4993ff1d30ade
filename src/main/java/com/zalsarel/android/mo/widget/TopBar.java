/*
 * Wraps a screen's top bar views. A factory finds the back image, title, right image and right
 * text by id in an Activity or a View, and the instance keeps those references. Most setters
 * return the same TopBar so calls can be chained. The right side shows either an image or a text,
 * and each right-side setter hides the other. Changes to the whole container go to the parent view
 * of the back image or of the title.
 */
package com.zalsarel.android.mo.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.TextUtil;

public class TopBar {

    private TextView title;
    private ImageView mLeftImage;
    private ImageView mRightImage;
    private TextView mRightText;

    /**
     * Private, so instances come only from createTopBar, which binds the views before returning.
     */
    private TopBar() {

    }

    public static TopBar createTopBar(Activity context) {
        TopBar topBar = new TopBar();
        topBar.initElements(context);
        return topBar;
    }

    public static TopBar createTopBar(View context) {
        TopBar topBar = new TopBar();
        topBar.initElements(context);
        return topBar;
    }

    /**
     * A lookup that finds no view leaves its field null, and any later setter that uses that field
     * would throw.
     */
    private void initElements(Activity context) {
        mLeftImage = (ImageView) context.findViewById(R.id.topbar_back);
        title = (TextView) context.findViewById(R.id.topbar_title);
        mRightImage = (ImageView) context.findViewById(R.id.topbar_next_image);
        mRightText = (TextView) context.findViewById(R.id.topbar_nextText);
    }

    private void initElements(View context) {
        mLeftImage = (ImageView) context.findViewById(R.id.topbar_back);
        title = (TextView) context.findViewById(R.id.topbar_title);
        mRightImage = (ImageView) context.findViewById(R.id.topbar_next_image);
        mRightText = (TextView) context.findViewById(R.id.topbar_nextText);
    }

    public void setBackGroudColor(int res){
        // Colors the back image's parent view; the argument is passed to setBackgroundColor as a
        // color value.
        View layout = (View) mLeftImage.getParent();
        layout.setBackgroundColor(res);
    }

    public void setTitleColor(int res){
        title.setTextColor(res);
    }

    public TopBar titleText(int title) {
        this.title.setText(title);
        setVisiable(this.title, true);
        return this;
    }

    public TopBar titleText(String title) {
        this.title.setText(title);
        setVisiable(this.title, true);
        return this;
    }

    /**
     * false uses GONE, so hidden views free their space.
     */
    private static void setVisiable(View view, boolean visiable) {
        if (visiable) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public TopBar setLeftMenuDrawable(int id) {
        this.mLeftImage.setImageResource(id);
        setVisiable(this.mLeftImage, true);

        return this;
    }

    public TopBar setRightMenuDrawable(int id) {
        this.mRightImage.setImageResource(id);
        // The right text is hidden so that only the image shows on the right.
        setVisiable(this.mRightText, false);
        setVisiable(this.mRightImage, true);
        return this;
    }

    public TopBar setRightMenuTextColor(int res){
        this.mRightText.setTextColor(res);
        return this;
    }

    public TopBar setRightMenuText(int id) {
        // TextUtil.trans turns the id into the string shown, and the right image is then hidden.
        String text = TextUtil.trans(id);
        this.mRightText.setText(text);
        setVisiable(this.mRightImage, false);
        setVisiable(this.mRightText, true);

        return this;
    }

    public TopBar setOnLeftClickListener(View.OnClickListener click) {
        this.mLeftImage.setOnClickListener(click);
        return this;
    }

    public void setAlpha(float alpha) {
        View layout = (View) title.getParent();
        layout.setAlpha(alpha);
    }

    public TopBar setOnRightClickListener(View.OnClickListener clickEvent) {
        // One listener serves both right-side views, so it fires for whichever of the image or
        // text is showing.
        this.mRightImage.setOnClickListener(clickEvent);
        this.mRightText.setOnClickListener(clickEvent);
        return this;
    }

    public enum NavMode {
        RIGHT_DRAWABLE,
        RIGHT_TEXT,
    }

    public void setVisible(boolean visible) {
        View layout = (View) title.getParent();
        // Shows or hides the title's parent view, using GONE when hidden.
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public String getTitle(){
        return (String) title.getText();
    }

}
