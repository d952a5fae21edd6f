/**
 * Stand-in for the TextViewWithLinks widget (its class is not in the tree or served here): a
 * TextView whose <a href> links report their href to OnClickLinksListener.onLinkClick, and other
 * taps on the text to onTextViewClick.
 */
package pt.privotor.TextViewWithLinks;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TextViewWithLinks extends TextView {

    /** Told which link, or that the text outside the links, was tapped. */
    public interface OnClickLinksListener {
        void onTextViewClick();

        void onLinkClick(String url);
    }

    private OnClickLinksListener listener;

    public TextViewWithLinks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the links of the text now shown report to the listener instead of opening their
     * address. Call it after setText.
     */
    public void linkify(OnClickLinksListener listener) {
        this.listener = listener;
        SpannableString text = new SpannableString(getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new LinkSpan(span.getURL()), start, end, flags);
        }
        setText(text);
        setMovementMethod(new LinkTapMovementMethod());
    }

    /** The colour of the links, and the colour behind a link while it is pressed. */
    public void setLinkColors(int linkColor, int backgroundLinkColor) {
        setLinkTextColor(linkColor);
        setHighlightColor(backgroundLinkColor);
    }

    /** A link that hands its href to the listener. */
    private class LinkSpan extends URLSpan {

        LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onLinkClick(getURL());
            }
        }
    }

    /** Link taps go to the links; a tap that ends on no link is a tap on the text. */
    private class LinkTapMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                Layout layout = widget.getLayout();
                if (layout != null) {
                    int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                    int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                    int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                    if (buffer.getSpans(offset, offset, ClickableSpan.class).length == 0) {
                        listener.onTextViewClick();
                    }
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
