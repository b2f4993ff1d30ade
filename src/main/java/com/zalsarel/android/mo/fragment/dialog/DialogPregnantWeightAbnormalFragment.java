/*
 * Works like the pregnancy-change dialog but adds a fourth choice that saves a measurement under a
 * nickname. newInstance stores the nickname in both a field and the arguments, and stores the
 * animation and the MeasurementRequest in fields only. The instance method show then attaches the
 * listener and adds the fragment. onCreateView wires four text views, writes the nickname into the
 * save label, and plays the slide-in animation. Each tap calls the matching listener method and
 * then closes the dialog.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.entity.MeasurementRequest;
import com.zalsarel.android.mo.framework.BaseActivity;

public class DialogPregnantWeightAbnormalFragment extends BaseDialogFragment implements View.OnClickListener {

    private Animation downIn;
    private View containerView;
    private PregnantWeightAbnormalListener listener;
    /**
     * The nickname shown on the save option. It is kept in arguments under "nick", so it survives
     * recreation.
     */
    private String nick;

    private MeasurementRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.common_dialog_style);
        if (getArguments() != null) {
            // This restores the nickname when the system rebuilds the fragment without going
            // through newInstance.
            nick = getArguments().getString("nick");
        }
    }
    public void setListener(PregnantWeightAbnormalListener listener) {
        this.listener = listener;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * request lives only in a field. Nothing puts it in arguments, so a recreated
     * fragment loses it.
     */
    public static DialogPregnantWeightAbnormalFragment newInstance(Context mContext,
                                                                   MeasurementRequest request,String nick) {
        DialogPregnantWeightAbnormalFragment mInstance = new DialogPregnantWeightAbnormalFragment();
        mInstance.downIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_down_in);
        // The field is set here for direct use, and onCreate later reads the same value back from
        // the arguments.
        mInstance.nick = nick;
        mInstance.request = request;
        Bundle args = new Bundle();
        args.putString("nick", nick);
        mInstance.setArguments(args);
        return mInstance;

    }
    /**
     * Unlike the other dialog's static show, this is an instance method, so it must be called on
     * the object newInstance returned.
     */
    public void show(BaseActivity context,
                     PregnantWeightAbnormalListener listener) {
        setListener(listener);
        show(context.getSupportFragmentManager(),null);

    }
    @Override
    public void onClick(View v) {
        // If no listener was set, for example after recreation, taps do nothing and the dialog
        // stays open.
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
                case R.id.saveToText:
                    // The request passed is the one captured in newInstance.
                    listener.saveTo(v, request);
                    break;
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Extending the three-choice listener lets one implementation handle all four options.
     */
    public interface PregnantWeightAbnormalListener extends DialogPregnantStateChangeFragment.PregnantChangeListener {
        public void saveTo(View v,MeasurementRequest request);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pregnant_weight_abnormal, null);

        view.findViewById(R.id.changePregnantText).setOnClickListener(this);
        view.findViewById(R.id.saveToText).setOnClickListener(this);
        view.findViewById(R.id.babyBornText).setOnClickListener(this);
        view.findViewById(R.id.cancelText).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.saveToText)).setText(String.format(getString(R.string.dialog_home_pregnant_save_to), nick));
        containerView = view;
        if (downIn == null) {
            downIn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_down_in);
        }
        containerView.startAnimation(downIn);
        return view;
    }
}
