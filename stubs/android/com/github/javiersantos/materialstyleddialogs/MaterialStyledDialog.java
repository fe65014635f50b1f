package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * Stand-in for the material-styled-dialogs library's dialog, written for this app from its callers
 * (no registry serves the library). It hands on to material-dialogs' MaterialDialog: the title is
 * the MaterialDialog title and the description its content, and the title frame is the header
 * strip, painted in the header colour and holding the icon (HEADER_WITH_ICON only). With a custom
 * view the description, if any, is a TextView above it.
 */
public class MaterialStyledDialog {

    private final MaterialDialog dialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        private final Context context;
        private final MaterialDialog.Builder md;
        private CharSequence description;
        private Style style = Style.HEADER_WITH_ICON;
        private int iconRes;
        private int headerColor;
        private boolean darkerOverlay;
        private boolean scrollable;
        private View customView;

        public Builder(Context context) {
            this.context = context;
            this.md = new MaterialDialog.Builder(context);
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            md.title(title);
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            this.headerColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder setHeaderColorInt(int color) {
            this.headerColor = color;
            return this;
        }

        /** Dims the screen behind the dialog more than usual. */
        public Builder withDarkerOverlay(boolean darkerOverlay) {
            this.darkerOverlay = darkerOverlay;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            md.positiveText(text);
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            md.negativeText(text);
            return this;
        }

        public Builder setNeutralText(CharSequence text) {
            md.neutralText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            md.onPositive(callback);
            return this;
        }

        public Builder onNeutral(MaterialDialog.SingleButtonCallback callback) {
            md.onNeutral(callback);
            return this;
        }

        /** Wraps the custom view in a scroll view. */
        public Builder setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public MaterialStyledDialog show() {
            if (customView == null) {
                md.content(description);
            } else if (description == null) {
                md.customView(customView, scrollable);
            } else {
                // MaterialDialog takes content or a custom view, not both.
                LinearLayout box = new LinearLayout(context);
                box.setOrientation(LinearLayout.VERTICAL);
                TextView txtDescription = new TextView(context);
                txtDescription.setText(description);
                box.addView(txtDescription);
                box.addView(customView);
                md.customView(box, scrollable);
            }
            if (style == Style.HEADER_WITH_ICON && iconRes != 0) {
                md.iconRes(iconRes);
            }
            // Dark title text on light headers, white on dark ones.
            md.titleColor(ColorUtils.calculateLuminance(headerColor) > 0.5 ? Color.BLACK : Color.WHITE);
            MaterialDialog dialog = md.build();

            ((View) dialog.getTitleView().getParent()).setBackground(new ColorDrawable(headerColor));
            if (dialog.getIconView().getVisibility() == View.VISIBLE) {
                // A fixed size, so that drawables without an intrinsic size still show.
                int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
                ViewGroup.LayoutParams lp = dialog.getIconView().getLayoutParams();
                lp.width = size;
                lp.height = size;
                dialog.getIconView().setLayoutParams(lp);
            }
            if (darkerOverlay) {
                dialog.getWindow().setDimAmount(0.8f);
            }
            dialog.show();
            return new MaterialStyledDialog(dialog);
        }
    }
}
