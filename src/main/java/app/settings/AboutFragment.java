/*
 * Shows an About screen with the app version and a terms-of-use and privacy line whose links open
 * in WebViewActivity rather than an outside browser. onCreateView inflates the layout once, keeps
 * it in rootView, and calls bindViews on every view creation. bindViews sets both texts and wires
 * the back icon. buildLinkedText parses the link HTML with Html.fromHtml and passes each URLSpan
 * to makeSpanClickable, which swaps it for a ClickableSpan that starts WebViewActivity with the
 * link in the "url" extra. The back icon hands a new SettingsFragment to
 * EarphoneUtils.replaceFragmentSlideLeft.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.WebViewActivity;

public class AboutFragment extends Fragment implements View.OnClickListener {

    /**
     * Public and kept across view recreations: onCreateView inflates only while it is null, and
     * later calls reuse the same view.
     */
    public View rootView = null;

    private TextView versionText;
    private TextView privacyText;

    private ImageView backButton;

    private void bindViews() {
        versionText = rootView.findViewById(R.id.tv_version);
        privacyText = rootView.findViewById(R.id.tv_privacy);

        backButton = rootView.findViewById(R.id.iv_back_setting);
        backButton.setOnClickListener(this);

        // The label is the app_version string, one space, then the text returned by
        // EarphoneUtils.getAppVersionString.
        versionText.setText(getString(R.string.app_version) + " " + EarphoneUtils.getAppVersionString(getActivity()));
        // The HTML yields two anchors joined by the "and" string. The period string follows the
        // second anchor with no space between them.
        privacyText.setText(buildLinkedText("<a href ='https://www.vendor.example/legal/EULA'>"
                + getString(R.string.welcome_description_terms_of_use) + "</a> "
                + getString(R.string.welcome_description_and) + " <a href ='https://www.vendor.example/row/en/legal/privacy-policy'>"
                + getString(R.string.welcome_description_privacy) + "</a>"
                + getString(R.string.welcome_description_period)));
        // LinkMovementMethod routes taps on the text to ClickableSpan.onClick. Without it the
        // links are drawn but a tap does nothing.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private CharSequence buildLinkedText(String htmlString) {
        Spanned content = Html.fromHtml(htmlString);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        // The builder is a copy of content, so 0 to content.length() covers the whole text and
        // finds every anchor.
        final URLSpan[] spans = spannableStringBuilder.getSpans(0, content.length(), URLSpan.class);
        for (final URLSpan h : spans) {
            makeSpanClickable(spannableStringBuilder, h);
        }
        return spannableStringBuilder;
    }

    private void makeSpanClickable(SpannableStringBuilder builder, final URLSpan h) {
        // Start, end and flags are read before the URLSpan is removed below. Once a span is
        // detached, getSpanStart and getSpanEnd return -1.
        final int start = builder.getSpanStart(h);
        final int end = builder.getSpanEnd(h);
        final int flags = builder.getSpanFlags(h);
        ClickableSpan myClickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The URL comes from the captured URLSpan and is read at tap time, after that span
                // has left the text.
                intent.putExtra("url", h.getURL());
                startActivity(intent);
            }
        };
        // The ClickableSpan covers the same range with the same flags as the URLSpan, which goes:
        // a tap runs the first span at the spot, and the URLSpan would open an outside browser.
        builder.setSpan(myClickableSpan, start, end, flags);
        builder.removeSpan(h);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_about, container, false);
        }
        // Runs even when rootView is reused, so the texts and the back listener are set again on
        // each view creation.
        bindViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_setting:
                EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(), new SettingsFragment());
                break;
        }
    }
}
