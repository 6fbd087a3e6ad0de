package com.syranor.EngineV4s.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;

/**
 * Web pages for the engine: the browser, and a popup web view over the game. The popup opens
 * hidden and is shown once its page has loaded or when the engine asks (ShowWebView). A link in
 * a scheme other than http or https is a command from the page to the engine.
 */
public class GaWebView
{
	/** Non-null while a popup is open. */
	public static WebView webView = null;

	public static void openWebPage(String url)
	{
		GaApp._myActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Posts param to url in a popup of width x height pixels in the middle of the game. With
	 * isResize the page is scaled to fit the popup.
	 */
	public static void openWebViewPopupWithPostParam(final String url, final String param, final int width, final int height, final boolean isResize)
	{
		GaApp._myActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (webView != null)
					close();

				WebView view = new WebView(GaApp._myActivity);
				view.getSettings().setJavaScriptEnabled(true);
				view.getSettings().setLoadWithOverviewMode(isResize);
				view.getSettings().setUseWideViewPort(isResize);
				view.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView v, String link)
					{
						String scheme = Uri.parse(link).getScheme();
						if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
							return false;
						GaJNI.nativeWebviewCommandCB(link.getBytes());
						return true;
					}

					@Override
					public void onPageFinished(WebView v, String link)
					{
						v.setVisibility(View.VISIBLE);
					}
				});
				view.setVisibility(View.INVISIBLE);
				GaApp._myActivity.addContentView(view, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
				view.postUrl(url, param == null ? new byte[0] : param.getBytes());
				webView = view;
			}
		});
	}

	public static void closeWebViewPopup()
	{
		GaApp._myActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				close();
			}
		});
	}

	private static void close()
	{
		if (webView == null)
			return;
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null)
			parent.removeView(webView);
		webView.destroy();
		webView = null;
	}

	public static boolean IsActiveWebViewPopup()
	{
		return webView != null;
	}

	public static boolean IsShowWebViewPopup()
	{
		return webView != null && webView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the open popup; false when there is none.
	 */
	public static boolean ShowWebView()
	{
		if (webView == null)
			return false;
		GaApp._myActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (webView != null)
					webView.setVisibility(View.VISIBLE);
			}
		});
		return true;
	}
}
