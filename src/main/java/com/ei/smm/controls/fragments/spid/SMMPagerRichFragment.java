/*
 * Pager page shown under a transparent toolbar, with a slowly drifting background image and a
 * tinted icon. On view creation it lets the fragment holder extend under the toolbar, loads the
 * background and icon images and the color tint for index 0, then starts four endless background
 * animators. onDestroyView cancels them and puts the holder back below the toolbar, and onResume
 * and onPause switch the toolbar background between transparent and opaque.
 */
package com.ei.smm.controls.fragments.spid;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ei.smm.R;
import com.ei.spidengine.bo.common.SpidOutput;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SMMPagerRichFragment extends SMMPagerFragment {

    // Output names read from the page
    private static final String COLOR = "color";
    private static final String ICON = "icon";
    private static final String BACKGROUND = "background";

    private static final long TRANSITION_DURATION = 1000;
    private static final long ICON_DURATION = 400;
    /**
     * Alpha applied to the tint before it filters the background image, out of 255.
     */
    private static final int TINT_ALPHA = 200;

    private ImageView backgroundIV;
    private ImageView iconIV;
    private ViewGroup iconVG;
    private View transitionIV;
    /**
     * Created in onViewCreatedWithCache and cancelled in onDestroyView, so it is only valid
     * between those two calls.
     */
    private ArrayList<ObjectAnimator> objectAnimators;


    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);

        // Let the fragment holder extend under the toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // removeRule needs API 17, so on older versions the holder stays below the toolbar.
            RelativeLayout.LayoutParams fragmentHolderLayoutParams = (RelativeLayout.LayoutParams) getEIActivity().findViewById(R.id.fragment_holder).getLayoutParams();
            fragmentHolderLayoutParams.removeRule(RelativeLayout.BELOW);
        }

        backgroundIV = (ImageView) view.findViewById(R.id.background);
        iconIV = (ImageView) view.findViewById(R.id.icon);
        transitionIV = view.findViewById(R.id.transition_IV);
        iconVG = (ViewGroup) view.findViewById(R.id.icon_VG);

        updateImage(0, BACKGROUND, backgroundIV);
        updateImage(0, ICON, iconIV);
        updateTint(0);

        // Keyframes run evenly over the duration, so the scale goes 1.1, 1.35, 1.25, then back to
        // 1.1.
        ObjectAnimator bgScaleXAnimator = ObjectAnimator.ofFloat(backgroundIV, "scaleX", 1.1f, 1.35f, 1.25f, 1.1f);
        ObjectAnimator bgScaleYAnimator = ObjectAnimator.ofFloat(backgroundIV, "scaleY", 1.1f, 1.35f, 1.25f, 1.1f);
        ObjectAnimator bgTranslationXAnimator = ObjectAnimator.ofFloat(backgroundIV, "translationX", 0, getEIResources().getDimension(R.dimen.large_margin_h), -getEIResources().getDimension(R.dimen.small_margin_h), 0);
        ObjectAnimator bgTranslationYAnimator = ObjectAnimator.ofFloat(backgroundIV, "translationY", 0, getEIResources().getDimension(R.dimen.small_margin_h), getEIResources().getDimension(R.dimen.large_margin_h), 0);


        objectAnimators = new ArrayList<>();
        objectAnimators.add(bgScaleXAnimator);
        objectAnimators.add(bgScaleYAnimator);
        objectAnimators.add(bgTranslationXAnimator);
        objectAnimators.add(bgTranslationYAnimator);

        // Each property runs for 10 s and then reverses, until the view is destroyed. The background
        // is always scaled to at least 1.1, so the translation offsets never show its edges.
        for (ObjectAnimator objectAnimator : objectAnimators) {
            objectAnimator.setDuration(10000);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            objectAnimator.start();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the infinite loops from running against views that are being destroyed.
        for (ObjectAnimator objectAnimator : objectAnimators) {
            objectAnimator.cancel();
        }
        // The fragments shown next in the holder go below the toolbar again
        ((RelativeLayout.LayoutParams) getEIActivity().findViewById(R.id.fragment_holder).getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.toolbar);
    }

    /**
     * Reads the output with the given name at that index. Once the view has been measured, Picasso
     * resizes the image to its bounds with centerInside; before layout the measured size is 0, so
     * the image loads at its own size.
     */
    private void updateImage(final int index, final String position, final ImageView imageView) {
        SpidOutput img = getOutput(position, index);
        if (imageView.getMeasuredWidth() > 0 && imageView.getMeasuredHeight() > 0) {
            Picasso.with(imageView.getContext()).load(img.getValue()).resize(imageView.getMeasuredWidth(), imageView.getMeasuredHeight()).centerInside().into(imageView);
        } else {
            Picasso.with(imageView.getContext()).load(img.getValue()).into(imageView);
        }
    }

    /**
     * Color.parseColor throws on a value it cannot parse. The background gets the translucent
     * tint, the transition and icon backgrounds the opaque one, and the icon is drawn white. The
     * icon group then grows from 0 to full size in 400 ms, while the transition view grows to five
     * times its size and fades out over 1000 ms.
     */
    private void updateTint(final int index) {
        SpidOutput tint = getOutput(COLOR, index);
        int color = Color.parseColor(tint.getValue());
        // For example, "#3366CC" becomes argb(200, 0x33, 0x66, 0xCC).
        color = Color.argb(TINT_ALPHA, Color.red(color), Color.green(color), Color.blue(color));

        backgroundIV.setColorFilter(color);
        ((GradientDrawable) transitionIV.getBackground()).setColor(Color.parseColor(tint.getValue()));

        iconIV.setColorFilter(Color.WHITE);
        ((GradientDrawable) iconVG.getBackground()).setColor(Color.parseColor(tint.getValue()));

        ObjectAnimator iconSX = ObjectAnimator.ofFloat(iconVG, "scaleX", 0, 1f);
        ObjectAnimator iconSY = ObjectAnimator.ofFloat(iconVG, "scaleY", 0, 1f);

        ObjectAnimator transSX = ObjectAnimator.ofFloat(transitionIV, "scaleX", 0, 5f);
        ObjectAnimator transSY = ObjectAnimator.ofFloat(transitionIV, "scaleY", 0, 5f);
        ObjectAnimator transA = ObjectAnimator.ofFloat(transitionIV, "alpha", 1f, 0);


        AnimatorSet iconAs = new AnimatorSet();
        iconAs.setDuration(ICON_DURATION);

        AnimatorSet transAs = new AnimatorSet();
        transAs.setDuration(TRANSITION_DURATION);

        iconAs.playTogether(iconSX, iconSY);
        iconAs.start();
        transAs.playTogether(transSX, transSY, transA);
        transAs.start();

    }

    // ToolBar transparency: transparent while this fragment is displayed
    @Override
    public void onResume() {
        super.onResume();
        // Alpha 0 hides the toolbar background while this page is shown.
        getEIActivity().getToolbar().getBackground().setAlpha(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Alpha 255 restores the opaque toolbar for the screens that follow.
        getEIActivity().getToolbar().getBackground().setAlpha(255);
    }

    @Override
    public boolean willDisplayASpidView() {
        return true;
    }
}
