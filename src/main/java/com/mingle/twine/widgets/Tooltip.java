package com.mingle.twine.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mingle.global.widgets.tooltip.TooltipActionListener;

/**
 * A tooltip over a target view: a full-screen dialog that dims the screen except for a hole
 * (circle or rectangle) around the target, with the description view above or below the hole,
 * joined to it by a line or a pointer image when set. A tap in the hole is the target's action
 * (the target view is clicked when allowed, the listener is told, then the tooltip closes); a tap
 * elsewhere outside the description closes it (the app's tooltips all set canceled-on-touch-outside).
 */
public class Tooltip extends Dialog {
    /**
     * Black, with alpha 0xB3 out of 0xFF.
     */
    private static final int DIM_COLOR = 0xB3000000;

    public enum HoleStyle {
        Circle, Rectangle
    }

    private final OverlayView overlay;
    private View targetView;
    private View descriptionView;
    private ImageView pointerView;
    private int descriptionMargin;
    private HoleStyle holeStyle = HoleStyle.Rectangle;
    private int holePadding;
    private int holeBorderWidth;
    private int descriptionGravity = Gravity.BOTTOM;
    private int connectedLineVisibility = View.GONE;
    private int connectedLineLength;
    private int pointerGravity = Gravity.CENTER;
    private boolean allowClickOnTargetView;
    private TooltipActionListener tooltipActionListener;

    public Tooltip(Context context) {
        // A translucent theme with no title, so the app shows through where the dim is cleared.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        overlay = new OverlayView(context);
        setContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setDescriptionView(View descriptionView) {
        this.descriptionView = descriptionView;
        // Added at its wrapped size and placed in onLayout. Each call adds another view to the
        // overlay.
        overlay.addView(descriptionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The space between the hole (or the line or pointer) and the description. */
    public void setDescriptionMargin(int descriptionMargin) {
        this.descriptionMargin = descriptionMargin;
    }

    public void setHoleStyle(HoleStyle holeStyle) {
        this.holeStyle = holeStyle;
    }

    public void setHolePadding(int holePadding) {
        this.holePadding = holePadding;
    }

    public void setHoleBorderWidth(int holeBorderWidth) {
        this.holeBorderWidth = holeBorderWidth;
    }

    /** Gravity.TOP places the description above the hole, anything else below it. */
    public void setDescriptionGravity(int descriptionGravity) {
        this.descriptionGravity = descriptionGravity;
    }

    public void setConnectedLineVisibility(int connectedLineVisibility) {
        this.connectedLineVisibility = connectedLineVisibility;
    }

    /** The length of the line or the pointer's space between the hole and the description. */
    public void setConnectedLineLength(int connectedLineLength) {
        this.connectedLineLength = connectedLineLength;
    }

    public void setPointerResourceId(int pointerResourceId) {
        // Each call adds another pointer view to the overlay.
        pointerView = new ImageView(getContext());
        pointerView.setImageResource(pointerResourceId);
        overlay.addView(pointerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Where the pointer sits across the hole: Gravity.LEFT, Gravity.RIGHT or centred. */
    public void setPointerGravity(int pointerGravity) {
        this.pointerGravity = pointerGravity;
    }

    /** Whether a tap in the hole also clicks the target view itself. */
    public void setIsAllowClickOnTargetView(boolean allowClickOnTargetView) {
        this.allowClickOnTargetView = allowClickOnTargetView;
    }

    public void setTooltipActionListener(TooltipActionListener tooltipActionListener) {
        this.tooltipActionListener = tooltipActionListener;
    }

    private void onHoleTapped() {
        if (allowClickOnTargetView) {
            // targetView must be set whenever clicks on it are allowed. The target's click runs
            // before the listener, and both run before the dismiss.
            targetView.performClick();
        }
        if (tooltipActionListener != null) {
            tooltipActionListener.onTargetViewClicked();
        }
        dismiss();
    }

    /** Draws the dimmed screen with the hole, the border and the line; lays out the description and pointer. */
    private class OverlayView extends FrameLayout {
        private final RectF hole = new RectF();
        private final RectF description = new RectF();
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        OverlayView(Context context) {
            super(context);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;
            // The hole is worked out again on every layout from the target's current screen
            // position.
            placeHole();
            boolean above = descriptionGravity == Gravity.TOP;
            // A pointer alone also reserves connectedLineLength, even with the line hidden.
            boolean joined = connectedLineVisibility == View.VISIBLE || pointerView != null;
            // With margin 8, line length 40 and a pointer: gap 48.
            int gap = descriptionMargin + (joined ? connectedLineLength : 0);
            if (descriptionView != null) {
                int descriptionWidth = descriptionView.getMeasuredWidth();
                int descriptionHeight = descriptionView.getMeasuredHeight();
                // Centred on the hole, then kept inside the view. A description wider than the
                // view is pinned to the left edge (0).
                int x = clamp(Math.round(hole.centerX() - descriptionWidth / 2f), width - descriptionWidth);
                // Above, the description's bottom edge ends gap pixels over the hole. Below, its
                // top starts gap pixels under it.
                int y = clamp(Math.round(above ? hole.top - gap - descriptionHeight : hole.bottom + gap), height - descriptionHeight);
                descriptionView.layout(x, y, x + descriptionWidth, y + descriptionHeight);
                // Kept for the touch test and for the line's end.
                description.set(x, y, x + descriptionWidth, y + descriptionHeight);
            }
            if (pointerView != null) {
                int pointerWidth = pointerView.getMeasuredWidth();
                int pointerHeight = pointerView.getMeasuredHeight();
                Rect pointer = new Rect();
                // The zero-height rect gives only the horizontal place across the hole's width.
                // The layout direction decides how START and END resolve.
                Gravity.apply(pointerGravity, pointerWidth, pointerHeight, new Rect(Math.round(hole.left), 0, Math.round(hole.right), 0),
                        pointer, getLayoutDirection());
                // The pointer starts descriptionMargin from the hole. It fits in the gap only if
                // its height is at most connectedLineLength.
                float y = above ? hole.top - descriptionMargin - pointerHeight : hole.bottom + descriptionMargin;
                pointerView.layout(pointer.left, Math.round(y), pointer.left + pointerWidth, Math.round(y) + pointerHeight);
            }
        }

        private int clamp(int position, int max) {
            return Math.max(0, Math.min(position, max));
        }

        /** The target's bounds in this view (for Circle, the square round the circle about them), grown by the padding. */
        private void placeHole() {
            if (targetView == null) {
                // With no target, the hole is empty: the whole screen is dimmed and no tap counts
                // as in the hole.
                hole.setEmpty();
                return;
            }
            int[] target = new int[2];
            int[] own = new int[2];
            targetView.getLocationOnScreen(target);
            getLocationOnScreen(own);
            // Subtracting this view's own screen position puts the target in overlay coordinates,
            // whatever the window offset.
            float left = target[0] - own[0];
            float top = target[1] - own[1];
            hole.set(left, top, left + targetView.getWidth(), top + targetView.getHeight());
            if (holeStyle == HoleStyle.Circle) {
                // The square takes the larger side: a 100x40 target gives a 100x100 square on the
                // same centre.
                float radius = Math.max(hole.width(), hole.height()) / 2f;
                hole.set(hole.centerX() - radius, hole.centerY() - radius, hole.centerX() + radius, hole.centerY() + radius);
            }
            // A negative inset grows the hole by the padding on every side.
            hole.inset(-holePadding, -holePadding);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The dim goes into its own layer so that CLEAR erases only the dim, and
            // restoreToCount composites the result.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(DIM_COLOR);
            drawHole(canvas, clearPaint);
            canvas.restoreToCount(layer);
            if (holeBorderWidth > 0) {
                linePaint.setStrokeWidth(holeBorderWidth);
                // The border is drawn after the layer is restored, so it is not cleared. The
                // stroke is centred on the hole's edge.
                drawHole(canvas, linePaint);
            }
            if (connectedLineVisibility == View.VISIBLE && descriptionView != null) {
                // The line is at least 1 px wide even without a border.
                linePaint.setStrokeWidth(Math.max(1, holeBorderWidth));
                boolean above = descriptionGravity == Gravity.TOP;
                // Runs from the hole's edge to the description's nearest edge.
                canvas.drawLine(hole.centerX(), above ? hole.top : hole.bottom,
                        hole.centerX(), above ? description.bottom : description.top, linePaint);
            }
            // The children come last, so the description and pointer sit over the dim.
            super.dispatchDraw(canvas);
        }

        private void drawHole(Canvas canvas, Paint paint) {
            if (holeStyle == HoleStyle.Circle) {
                // The radius is half the square's width, padding included.
                canvas.drawCircle(hole.centerX(), hole.centerY(), hole.width() / 2f, paint);
            } else {
                canvas.drawRect(hole, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Acts only on release. Returning true for every event keeps the whole gesture from
            // reaching the app beneath.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (hole.contains(event.getX(), event.getY())) {
                    onHoleTapped();
                } else if (!description.contains(event.getX(), event.getY())) {
                    // cancel rather than dismiss, so a cancel listener also runs.
                    cancel();
                }
            }
            return true;
        }
    }
}
