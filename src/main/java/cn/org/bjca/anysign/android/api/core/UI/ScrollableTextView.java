/*
 * Draws its text itself on a private Paint, in fixed-width character cells, at the fixed size
 * given to the constructor. setContent stores the text and asks for a redraw, and onDraw then
 * wraps it into rows of width / textSize characters. Each row's baseline sits one text size plus
 * lineSpacing below the previous one. The color, size and spacing setters feed that same Paint and
 * spacing field, and setContent must be called before the first draw because onDraw reads the text
 * without a null check.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

public class ScrollableTextView extends TextView {

    private static final float PADDING_X = 0;
    private static final float PADDING_Y = 0;
    private SpannableString text;
    private Paint paint;
    private float lineSpacing;
    private int height;
    private int width;

    public ScrollableTextView(Context context, int width, int height) {
        super(context);
        // This Paint, not TextView's own, is the one onDraw uses, so the overridden setters below
        // act on it.
        paint = new Paint();
        this.width = width;
        this.height = height;
        paint.setAntiAlias(true);
        this.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void setContent(CharSequence text) {
        if (text instanceof String) {
            this.text = new SpannableString(text);
        } else {
            // Any CharSequence other than a String must already be a SpannableString or the cast
            // throws.
            this.text = (SpannableString) text;
        }
        this.postInvalidate();
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    // Lays characters out in fixed-width cells; the character carrying the first
    // RelativeSizeSpan is drawn enlarged and the rest of its line shifted after it.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] spanObject = text.getSpans(0, text.length(), Object.class);
        float y = PADDING_Y;
        if (spanObject.length == 0) {
            // Each character gets a cell as wide as the text size. For example, width 300 and size
            // 30 give 10 cells, so a 25-character text draws two full rows plus a row of 5.
            int lineWordCount = (int) (width / paint.getTextSize());
            int lineNumber = text.length() / lineWordCount;
            int lastWordCount = text.length() - lineNumber
                    * lineWordCount;
            int start = 0;
            int end = 0;
            for (int i = 0; i < lineNumber; i++) {
                start = end;
                end += lineWordCount;
                // y is advanced before drawing, so it is the baseline of the row and the first row
                // does not start at the top edge.
                y += paint.getTextSize() + lineSpacing;
                canvas.drawText(text, start, end, PADDING_X, y, paint);
            }
            if (lastWordCount > 0) {
                y += paint.getTextSize() + lineSpacing;
                canvas.drawText(text, end, end + lastWordCount, PADDING_X, y,
                        paint);
            }
        } else {
            // Only the first span is used, and it must be a RelativeSizeSpan.
            RelativeSizeSpan span = (RelativeSizeSpan) spanObject[0];
            int spanIndex = text.getSpanStart(span);
            int lineWordCount = (int) (width / paint.getTextSize());

            // This is the number of cells reserved for the enlarged character: a size change of
            // 2.0 reserves 3.
            int wordWidth = (int) (span.getSizeChange() + 1);
            int lineNumber = spanIndex / lineWordCount;

            int start, end;
            for (int i = 0; i < lineNumber; i++) {
                start = i * lineWordCount;
                end = start + lineWordCount;
                y += paint.getTextSize() + lineSpacing;
                canvas.drawText(text, start, end, PADDING_X, y, paint);
            }
            start = lineNumber * lineWordCount;
            end = spanIndex;
            y += paint.getTextSize() + lineSpacing;
            canvas.drawText(text, start, end, PADDING_X, y, paint);
            int x = end;
            float txtSize = paint.getTextSize();
            paint.setTextSize(txtSize * span.getSizeChange());
            // The enlarged character starts at its cell offset in the current row, measured in the
            // unscaled text size, which is restored right after.
            canvas.drawText(text, x, x + 1, (spanIndex - start) * txtSize, y, paint);
            paint.setTextSize(txtSize);
            x = x + 1;
            // This is how many characters still fit on the span's row after the reserved cells,
            // capped by the characters left. With 10 cells, the span at index 13 and size change
            // 2, that gives min(length - 14, 10 - 3 - 3) = 4.
            int rem = Math.min(text.length() - spanIndex - 1, lineWordCount
                    - wordWidth - (spanIndex - start));
            if (rem > 0) {
                // This x is the span's left edge plus its enlarged width; in the example that is 3
                // * 30 + 2 * 30 = 150.
                canvas.drawText(text, x, x + rem, (spanIndex - start) * txtSize + span.getSizeChange() * paint.getTextSize(), y, paint);
            }
            // The next line starts after what this line drew, or right after the span when no
            // cells were left beside it.
            x += Math.max(rem, 0);
            int restWordCount = text.length() - x;
            if (restWordCount > 0) {
                int lines = restWordCount / lineWordCount + 1;
                end = x;
                for (int i = 0; i < lines; i++) {
                    start = end;
                    end = start + lineWordCount;
                    if (end > text.length()) {
                        end = text.length();
                    }
                    y += paint.getTextSize() + lineSpacing;
                    canvas.drawText(text, start, end, PADDING_X, y, paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view always takes the constructor's size.
        setMeasuredDimension(width, height);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Only the additive spacing is kept; the multiplier has no effect.
        lineSpacing = add;
    }

    @Override
    public void setTextColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

}
