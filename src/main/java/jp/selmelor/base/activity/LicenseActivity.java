/*
 * Shows the license page in a WebView, inside a finishing activity that has the Up button and the
 * stored theme.
 */
package jp.selmelor.base.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import jp.selmelor.base.AppResources.IdResources;
import jp.selmelor.base.AppResources.LayoutResources;
import jp.selmelor.base.util.Base64Decoder;

@SuppressLint("Registered")
public class LicenseActivity extends BaseFinishActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.base_activity_license);
		WebView webview = (WebView) findViewById(IdResources.licenseWebView);
		// The page URL is stored Base64-encoded and decoded at runtime by Base64Decoder before it
		// is loaded.
		webview.loadUrl(Base64Decoder.decode("ZmlsZTovLy9hbmRyb2lkX2Fzc2V0L2xpY2Vuc2UuaHRtbA=="));
	}
}
