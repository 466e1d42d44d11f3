/*
 * Builds three preconfigured Tooltip instances that share the view_introduce_description layout.
 * Each factory inflates that layout with the activity's inflater, sets its message and wires the
 * OK button to dismiss. It then styles the hole, the description placement and the connecting line
 * around targetView, and makes the tooltip cancel on an outside touch. Each returns null when the
 * context is not an Activity, since inflation goes through Activity.getLayoutInflater, so callers
 * must check for null.
 */
package com.mingle.twine.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.global.tokenhash.DisplayUtils;
import com.mingle.global.widgets.tooltip.TooltipActionListener;
import com.mingle.twine.widgets.Tooltip;

public class TooltipFactory {

    /**
     * Produces a circular hole with no padding and a 1 dp border, and places the text above the
     * target with a 12 dp margin and a visible 40 dp line. The OK button only dismisses; the
     * listener goes to the tooltip's action hook.
     */
    public static Tooltip createAutoDeleteTooltip(final Context context, final View targetView, final TooltipActionListener listener) {
        if (context instanceof Activity) {
            Tooltip tooltip = new Tooltip(context);

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            View view = inflater.inflate(R.layout.view_introduce_description, null);
            TextView tvIntroduction = view.findViewById(R.id.tv_introduction);
            LinearLayout btnOk = view.findViewById(R.id.btn_ok);

            tvIntroduction.setText(context.getString(R.string.tw_auto_delete_tooltip));
            // The lambda captures the local tooltip, so the button dismisses the same instance
            // configured below.
            btnOk.setOnClickListener(v -> tooltip.dismiss());

            tooltip.setTargetView(targetView);
            tooltip.setDescriptionView(view);
            // dpToPx returns a float that the cast truncates; for example, 12 dp at density 2.625
            // is 31.5, which becomes 31 px.
            tooltip.setDescriptionMargin((int) DisplayUtils.dpToPx(context, 12));
            tooltip.setHoleStyle(Tooltip.HoleStyle.Circle);
            tooltip.setHolePadding(0);
            tooltip.setHoleBorderWidth((int) DisplayUtils.dpToPx(context, 1));
            tooltip.setDescriptionGravity(Gravity.TOP);
            tooltip.setConnectedLineVisibility(View.VISIBLE);
            tooltip.setConnectedLineLength((int) DisplayUtils.dpToPx(context, 40));
            tooltip.setIsAllowClickOnTargetView(false);
            tooltip.setTooltipActionListener(listener);
            tooltip.setCanceledOnTouchOutside(true);

            return tooltip;
        }

        return null;
    }

    /**
     * Produces a rectangular hole, and places the description below the target with a 5 dp margin
     * and a centred pointer drawable. Hole padding, border width and line visibility are not set
     * here, so Tooltip's own values apply.
     */
    public static Tooltip createBlockDeleteTooltip(final Context context, final View targetView, final TooltipActionListener listener) {
        if (context instanceof Activity) {
            Tooltip tooltip = new Tooltip(context);

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            View view = inflater.inflate(R.layout.view_introduce_description, null);
            TextView tvIntroduction = view.findViewById(R.id.tv_introduction);
            LinearLayout btnOk = view.findViewById(R.id.btn_ok);

            tvIntroduction.setText(context.getString(R.string.tw_introduction_block_delete));
            btnOk.setOnClickListener(v -> tooltip.dismiss());

            tooltip.setTargetView(targetView);
            tooltip.setDescriptionView(view);
            tooltip.setDescriptionMargin((int) DisplayUtils.dpToPx(context, 5));
            tooltip.setHoleStyle(Tooltip.HoleStyle.Rectangle);
            tooltip.setDescriptionGravity(Gravity.BOTTOM);
            tooltip.setConnectedLineLength((int) DisplayUtils.dpToPx(context, 40));
            tooltip.setPointerResourceId(R.drawable.tw_tooltip_pointer);
            tooltip.setPointerGravity(Gravity.CENTER);
            tooltip.setIsAllowClickOnTargetView(false);
            tooltip.setTooltipActionListener(listener);
            tooltip.setCanceledOnTouchOutside(true);

            return tooltip;
        }

        return null;
    }

    /**
     * Takes a plain View.OnClickListener instead of a TooltipActionListener, and draws a circular
     * hole padded by 2 dp with a 30 dp line.
     */
    public static Tooltip createOnlineTooltip(final Context context, final View targetView, final View.OnClickListener clickListener) {
        if (context instanceof Activity) {
            Tooltip tooltip = new Tooltip(context);

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            View view = inflater.inflate(R.layout.view_introduce_description, null);
            TextView tvIntroduction = view.findViewById(R.id.tv_introduction);
            View btnOk = view.findViewById(R.id.btn_ok);

            tvIntroduction.setText(context.getString(R.string.tw_checkout_who_online_message));
            // OK runs the caller's listener with the button view first, then dismisses.
            btnOk.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                tooltip.dismiss();
            });

            tooltip.setTargetView(targetView);
            tooltip.setDescriptionView(view);
            tooltip.setDescriptionMargin((int) DisplayUtils.dpToPx(context, 4));
            tooltip.setHoleStyle(Tooltip.HoleStyle.Circle);
            tooltip.setHolePadding((int) DisplayUtils.dpToPx(context, 2));
            tooltip.setHoleBorderWidth((int) DisplayUtils.dpToPx(context, 1));
            tooltip.setDescriptionGravity(Gravity.TOP);
            tooltip.setConnectedLineVisibility(View.VISIBLE);
            tooltip.setConnectedLineLength((int) DisplayUtils.dpToPx(context, 30));
            tooltip.setIsAllowClickOnTargetView(false);
            // The action hook reuses the same listener but passes a null view, so clickListener
            // must not depend on its argument.
            tooltip.setTooltipActionListener(() -> {
                if (clickListener != null) {
                    clickListener.onClick(null);
                }
            });
            tooltip.setCanceledOnTouchOutside(true);

            return tooltip;
        }

        return null;
    }
}
