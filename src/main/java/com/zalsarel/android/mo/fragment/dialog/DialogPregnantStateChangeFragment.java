/*
 * A dialog fragment offering three choices: change the pregnancy, mark the baby as born, or
 * cancel. The static show builds an instance with the slide-in animation already loaded, attaches
 * the listener and adds it through the activity's support fragment manager. onCreateView wires the
 * three text views to onClick and plays the animation on the root view. Each tap goes to the
 * matching PregnantChangeListener method, and then the dialog closes.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.BaseActivity;

public class DialogPregnantStateChangeFragment extends BaseDialogFragment implements View.OnClickListener {

    private Animation downIn;
    private View containerView;
    private PregnantChangeListener listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, which runs before the fragment builds its dialog, so the
        // style applies to that dialog.
        setStyle(STYLE_NORMAL, R.style.common_dialog_style);
    }
    public void setListener(PregnantChangeListener listener) {
        this.listener = listener;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Private, so show() is the only way in. The listener is kept only in a field, not in
     * arguments, so a fragment the system recreates has none; downIn is loaded again if missing.
     */
    private static DialogPregnantStateChangeFragment newInstance(Context mContext) {
        DialogPregnantStateChangeFragment mInstance = new DialogPregnantStateChangeFragment();
        mInstance.downIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_down_in);
        return mInstance;

    }
    public static void show(BaseActivity context,
                            PregnantChangeListener listener) {
        DialogPregnantStateChangeFragment dialog = newInstance(context);
        dialog.setListener(listener);
        // A null tag is used, so callers cannot look this dialog up by tag later.
        dialog.show(context.getSupportFragmentManager(),null);

    }
    @Override
    public void onClick(View v) {
        // When there is no listener, taps are ignored and the dialog stays open.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.cancelText:
                    listener.cancel(v);
                    break;
                case R.id.babyBornText:
                    listener.changeState(v);
                    break;
                case R.id.changePregnantText:
                    listener.changePregnant(v);
                    break;
            }
            // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
            // state, where a plain dismiss would throw.
            dismissAllowingStateLoss();
        }
    }

    /**
     * All three callbacks get the tapped view. The weight dialog's listener interface extends this
     * one.
     */
    public interface PregnantChangeListener {
        void changePregnant(View v);
        void changeState(View v);
        void cancel(View v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pregnant_change, null);

        view.findViewById(R.id.changePregnantText).setOnClickListener(this);
        view.findViewById(R.id.babyBornText).setOnClickListener(this);
        view.findViewById(R.id.cancelText).setOnClickListener(this);
        containerView = view;
        // A fragment recreated by the system skips newInstance, so the animation is loaded here
        // instead.
        if (downIn == null) {
            downIn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_down_in);
        }
        containerView.startAnimation( downIn);
        return view;
    }
}
