package com.drateno.sdk.yoping.detail;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.share.android.resource.ResourceHelper;
import com.drateno.sdk.yoping.tools.Tools;

/**
 * limit entry's content
 */
public class TextLimitWatcher {

    private String surplusFormat;

    private String surpassFormat;

    /**
     * Both formats are loaded once here and reused for every counter update.
     */
    public TextLimitWatcher(Context context) {
        surplusFormat = context.getString(ResourceHelper.getStringId(context,
                "drateno_community_input_surplus"));
        surpassFormat = context.getString(ResourceHelper.getStringId(context,
                "drateno_community_input_surpass"));
    }

    /**
     * Bind EditText counter
     *
     * @param editText     EditText object
     * @param textView     TextView object
     * @param maxLength    the max length of content
     */
    public void bindCounter(EditText editText, final TextView textView, final int maxLength) {
        // The counter is filled at once, so pre-filled text is counted before any edit.
        updateCounter(textView, editText.getText().toString(), maxLength);
        // Replaces any filters already on the EditText. The filter counts chars, while the counter
        // uses Tools.getTextLength, so the over-limit branch shows only when that measure exceeds
        // maxLength.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCounter(textView, s.toString(), maxLength);
            }
        });
    }

    private void updateCounter(TextView textView, String input, int maxLength) {
        int len = Tools.getTextLength(input);
        // Example: with maxLength 140, a length of 100 shows 40 left. A length of 150 gives -10,
        // shown as 10 in red.
        int diff = maxLength - len;
        String html = null;
        if (diff < 0) {
            String diffhtml = "<font color=\"#ff0000\">" + (-diff) + "</font>";
            html = String.format(surpassFormat, diffhtml);
        } else {
            html = String.format(surplusFormat, diff);
        }
        textView.setText(Html.fromHtml(html));
    }

}
