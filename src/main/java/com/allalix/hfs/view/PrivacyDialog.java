/*
 * Shows a centered, full-width consent dialog whose body text turns three 《…》 titles into colored
 * links, each opening WebViewActivity on a different URL. onCreate sets the layout, then wires the
 * text and the two buttons. Each button stores the choice in HfsCommonPref, calls the listener and
 * dismisses the dialog; agreeing also runs ThirdInitUtils.initThirdParty before the listener hears
 * of it. show sizes the window every time it is displayed, and showAt records an action value
 * after that.
 */
package com.allalix.hfs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.allalix.hfs.Constants;
import com.allalix.hfs.HfsCommonPref;
import com.allalix.hfs.R;
import com.allalix.hfs.h5.WebViewActivity;
import com.allalix.hfs.utils.ThirdInitUtils;

public class PrivacyDialog extends Dialog {

    /**
     * Receives the result of each button tap; the click handlers call it without a null check, so
     * it must not be null.
     */
    onClickAgreeListener agreeListener;
    /**
     * Value passed to showAt, or -1 after a plain show.
     */
    private int mAction = -1;

    public PrivacyDialog(@NonNull Context context, onClickAgreeListener listener) {
        super(context, R.style.Dialog);
        agreeListener = listener;
    }

    /**
     * Looks views up in the content that onCreate sets, so it must run after setContentView.
     */
    private void initPrivacyText() {
        TextView sbContent = findViewById(R.id.tvPrivacyContent);
        TextView tvNotAgree = findViewById(R.id.tvNotAgree);
        TextView tvAgree = findViewById(R.id.tvAgree);

        String text = getContext().getString(R.string.privacy_content);
        // The first and last 《 mark the first and third titles, and the middle search finds the
        // second. Each end index is one past its 》, so the span covers the closing bracket.
        // Example: in "a《x》b《y》c《z》" the spans are [1,4), [5,8) and [9,12). The string must hold
        // three such titles; with fewer, a search returns -1 or the last title is reused.
        int indexFirst = text.indexOf("《");
        int indexSecond = text.indexOf("《", indexFirst+1);
        int indexThird = text.lastIndexOf("《");
        int indexFirstEnd = text.indexOf("》") + 1;
        int indexSecondEnd = text.indexOf("》", indexFirstEnd+1) + 1;
        int indexThirdEnd = text.lastIndexOf("》") + 1;

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(text);

        tvNotAgree.setOnClickListener(v -> {
            HfsCommonPref.setPrivacyAgreed(false);
            agreeListener.onRefuse();
            dismiss();
        });

        // Stores the consent first, then starts the third-party setup, then notifies the listener,
        // then closes.
        tvAgree.setOnClickListener(v -> {
            HfsCommonPref.setPrivacyAgreed(true);
            ThirdInitUtils.initThirdParty();
            agreeListener.onAgree();
            dismiss();
        });

        ClickableSpan spanFirst = new ClickableSpan() {
            // Overriding without calling super drops ClickableSpan's default link color and
            // underline, so the title takes its color from the ForegroundColorSpan set below
            // instead.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", Constants.LICENSE_URL);
                getContext().startActivity(intent);
            }
        };

        ClickableSpan spanSecond = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", Constants.PRIVACY_URL);
                getContext().startActivity(intent);
            }
        };

        ClickableSpan spanThird = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", Constants.BOY_PRIVACY_URL);
                getContext().startActivity(intent);
            }
        };

        int color = ContextCompat.getColor(getContext(),R.color.r25);
        ForegroundColorSpan colorSpanFirst = new ForegroundColorSpan(color);
        ForegroundColorSpan colorSpanSecond = new ForegroundColorSpan(color);
        ForegroundColorSpan colorSpanThird = new ForegroundColorSpan(color);

        // Each title gets a color span and a click span over the same range; EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge out of the span.
        sb.setSpan(colorSpanFirst, indexFirst, indexFirstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(colorSpanSecond, indexSecond, indexSecondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(colorSpanThird, indexThird, indexThirdEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(spanFirst, indexFirst, indexFirstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(spanSecond, indexSecond, indexSecondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(spanThird, indexThird, indexThirdEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would not
        // react. The highlight color tints a link while it is pressed.
        sbContent.setMovementMethod(LinkMovementMethod.getInstance());
        sbContent.setHighlightColor(ContextCompat.getColor(getContext(),R.color.c01));
        sbContent.setText(sb);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_view);
        initPrivacyText();
    }


    /**
     * Window attributes are applied after super.show on each call, and removing the decor padding
     * lets MATCH_PARENT reach the screen edges. mAction is reset here so that a plain show does
     * not keep an earlier action.
     */
    @Override
    public void show() {
        super.show();
        mAction = -1;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0,0,0);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Sets mAction after calling show, because show resets it to -1.
     */
    public void showAt(int action){
        show();
        mAction = action;
    }

    /**
     * Callbacks for the two buttons; each runs just before the dialog is dismissed.
     */
    public interface onClickAgreeListener{
        void onAgree();
        void onRefuse();
    }

}
