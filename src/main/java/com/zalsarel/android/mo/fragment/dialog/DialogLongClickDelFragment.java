/*
 * Shows a bottom-style dialog offering delete and cancel, sliding its content in with an
 * animation. The static show method builds the fragment, preloads the animation, stores the click
 * listener and shows it. Only the delete button is forwarded to the listener; both buttons dismiss
 * the dialog, but only when a listener is set.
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

public class DialogLongClickDelFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Receives the delete button's click; also gates dismissal in onClick.
     */
    private View.OnClickListener listener;
    private Animation downIn;
    private View containerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.common_dialog_style);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    /**
     * The entry animation is assigned here. A fragment created any other way has it loaded in
     * onCreateView.
     */
    private static DialogLongClickDelFragment newInstance(Context mContext) {
        DialogLongClickDelFragment fragment = new DialogLongClickDelFragment();
        fragment.downIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_down_in);
        return fragment;
    }
    
    public static void show(BaseActivity context,View.OnClickListener l){
        DialogLongClickDelFragment fragment = newInstance(context);
        fragment.setListener(l);
        fragment.show(context.getSupportFragmentManager(), null);
    }


    @Override
    public void onClick(View v) {
        // Without a listener, neither button dismisses the dialog.
        if(listener != null){
            // Cancel has no case here, so it only falls through to dismissal.
            switch (v.getId()) {
                case R.id.delBtn:
                    listener.onClick(v);
                    break;
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_longclick_del_fragment, null);
        
        view.findViewById(R.id.delBtn).setOnClickListener(this);
        view.findViewById(R.id.cancelBtn).setOnClickListener(this);
        containerView = view;
        // Covers a fragment not created through newInstance, where the animation field is still
        // null.
        if (downIn == null) {
            downIn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_down_in);
        }
        // Animates the whole inflated root view each time the view is created.
        containerView.startAnimation(downIn);
        return view;
    }
}
