/*
 * Shows a bundled privacy page in a full-screen WebView. It uses the Japanese copy when the
 * default locale's language code is Japanese, in any region, and the English copy for every other
 * language.
 */
package jp.selmelor.base.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

public class PrivacyActivity extends BaseFinishActivity {

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        boolean japanese =
                Locale.JAPANESE.toString().equals(Locale.getDefault().getLanguage());
        webView.loadUrl(japanese ? "file:///android_asset/ja/privacy.html" : "file:///android_asset/en/privacy.html");
        setContentView(webView);
    }
}
