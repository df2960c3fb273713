/*
 * Stand-in for the material dialogs library, written from this app's calls alone: a plain
 * android.app.Dialog with a title and icon, a message, a custom view or a list of items, and a
 * positive and a negative button. Only the obfuscated members that the app calls are here.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    private final a builder;

    MaterialDialog(a builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        int padding = (int) (16 * builder.context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(builder.backgroundColor);
        TextView title = addText(root, builder.title, builder.titleColor, builder.titleFont);
        title.setCompoundDrawablesWithIntrinsicBounds(builder.icon, 0, 0, 0);
        title.setCompoundDrawablePadding(padding / 2);
        if (builder.content != null) {
            addText(root, builder.content, builder.contentColor, builder.bodyFont);
        }
        if (builder.customView != null) {
            root.addView(builder.customView);
        }
        if (builder.items != null) {
            ScrollView scrollView = new ScrollView(builder.context);
            LinearLayout list = new LinearLayout(builder.context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < builder.items.length; i++) {
                final int which = i;
                TextView item = addText(list, builder.items[i], builder.itemColor, builder.bodyFont);
                item.setPadding(0, padding / 2, 0, padding / 2);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MaterialDialog.this.builder.listCallback != null) {
                            MaterialDialog.this.builder.listCallback.a(MaterialDialog.this, view, which, MaterialDialog.this.builder.items[which]);
                        }
                        dismiss();
                    }
                });
            }
            scrollView.addView(list);
            root.addView(scrollView);
        }
        LinearLayout buttons = new LinearLayout(builder.context);
        buttons.setGravity(Gravity.END);
        addButton(buttons, builder.negativeText, builder.negativeColor, false);
        addButton(buttons, builder.positiveText, builder.positiveColor, true);
        root.addView(buttons);
        setContentView(root);
    }

    private TextView addText(LinearLayout parent, CharSequence text, int color, Typeface typeface) {
        TextView textView = new TextView(builder.context);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTypeface(typeface);
        parent.addView(textView);
        return textView;
    }

    private void addButton(LinearLayout parent, CharSequence text, int color, final boolean positive) {
        if (text == null) {
            return;
        }
        Button button = new Button(builder.context);
        button.setText(text);
        button.setTextColor(color);
        button.setTypeface(builder.titleFont);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder.buttonCallback != null) {
                    if (positive) {
                        builder.buttonCallback.b(MaterialDialog.this);
                    } else {
                        builder.buttonCallback.c(MaterialDialog.this);
                    }
                }
                dismiss();
            }
        });
        parent.addView(button);
    }

    /** The builder. */
    public static class a {
        private final Context context;
        private CharSequence title, content, positiveText, negativeText;
        private CharSequence[] items;
        private int icon;
        private int backgroundColor = Color.WHITE, titleColor = Color.BLACK, contentColor = Color.BLACK,
                itemColor = Color.BLACK, positiveColor = Color.BLACK, negativeColor = Color.BLACK;
        private boolean cancelable = true;
        private Typeface titleFont, bodyFont;
        private View customView;
        private b buttonCallback;
        private d listCallback;

        public a(Context context) {
            this.context = context;
        }

        public a a(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public a c(int iconRes) {
            icon = iconRes;
            return this;
        }

        public a b(CharSequence message) {
            content = message;
            return this;
        }

        public a k(int color) {
            backgroundColor = color;
            return this;
        }

        public a b(int color) {
            titleColor = color;
            return this;
        }

        public a d(int color) {
            contentColor = color;
            return this;
        }

        public a f(int color) {
            itemColor = color;
            return this;
        }

        public a h(int color) {
            positiveColor = color;
            return this;
        }

        public a i(int color) {
            negativeColor = color;
            return this;
        }

        public a g(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public a j(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public a a(boolean isCancelable) {
            cancelable = isCancelable;
            return this;
        }

        public a a(Typeface titleTypeface, Typeface bodyTypeface) {
            titleFont = titleTypeface;
            bodyFont = bodyTypeface;
            return this;
        }

        public a a(CharSequence... listItems) {
            items = listItems;
            return this;
        }

        public a a(View view, boolean wrapInScrollView) {
            customView = view;
            return this;
        }

        public a a(b callback) {
            buttonCallback = callback;
            return this;
        }

        public a a(d callback) {
            listCallback = callback;
            return this;
        }

        public MaterialDialog b() {
            return new MaterialDialog(this);
        }
    }

    /** The button callback: b is the positive button, c the negative one. */
    public static abstract class b {
        public void b(MaterialDialog dialog) {
        }

        public void c(MaterialDialog dialog) {
        }
    }

    /** The list callback. */
    public interface d {
        void a(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }
}
