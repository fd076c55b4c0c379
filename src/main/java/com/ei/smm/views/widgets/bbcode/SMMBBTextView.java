/*
 * Text view that reads bracket markup on every setText call. It runs BBCode on the incoming text
 * and displays the stripped text. em spans are rendered in the bold text appearance; alert spans
 * get the same appearance plus the alert color. Null text is passed to the superclass unchanged.
 */
package com.ei.smm.views.widgets.bbcode;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.ei.smm.R;
import com.ei.smm.views.widgets.SMMTextView;

import java.util.ArrayList;

public class SMMBBTextView extends SMMTextView {

    /**
     * Emphasis and alert share one style; alerts differ only by the added foreground color.
     */
    private static final int BB_EMPHASIS_STYLE = R.style.BBTextBold;
    private static final int BB_ALERT_STYLE = R.style.BBTextBold;
    private static final int BB_ALERT_COLOR = R.color.alert;


    public SMMBBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(final CharSequence patternText, BufferType type) {
        // Null skips parsing, since BBCode reads the text's length in its constructor.
        if (patternText == null){
            super.setText(patternText, type);
            return;
        }
        BBCode bbCode = new BBCode(patternText);
        ArrayList<BBCode.BBSpan> finalSpans = bbCode.getFinalSpans();

        // Without spans, a plain NORMAL buffer is used and the caller's BufferType is ignored.
        if (finalSpans.isEmpty()) {
            super.setText(bbCode.getFinalText(), BufferType.NORMAL);
        } else {
            SpannableString finalText = new SpannableString(bbCode.getFinalText());

            for (BBCode.BBSpan span : finalSpans) {
                if (span.getType() != null) {
                    switch (span.getType()) {
                        case EMPHASIS:
                            // Standalone tags leave end at 0, so this check drops them unless they
                            // start at 0; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at the
                            // edges outside the span.
                            if(span.getStart() <= span.getEnd()) {
                                finalText.setSpan(new SMMTypefaceTextAppearanceSpan(getContext(), BB_EMPHASIS_STYLE), span.getStart(), span.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            break;

                        case ALERT:
                            if(span.getStart() <= span.getEnd()) {
                                finalText.setSpan(new SMMTypefaceTextAppearanceSpan(getContext(), BB_ALERT_STYLE), span.getStart(), span.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                finalText.setSpan(new ForegroundColorSpan(getResources().getColor(BB_ALERT_COLOR)), span.getStart(), span.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            // SPANNABLE is passed here whatever BufferType the caller passed.
            super.setText(finalText, BufferType.SPANNABLE);
        }
    }

}
