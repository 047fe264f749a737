/*
 * Holds two static helpers: one gives a WebView a new JsChromeClient built with 0, and the other
 * compares a slice of a CallbackHandler text with an expected string.
 */
package app.basket.callbacks;

import android.webkit.WebView;

import app.JsChromeClient;
import app.event.CallbackHandler;

/**
 * WebViewHelper - WebView 설정과 문자열 비교 유틸리티
 */
public abstract class WebViewHelper {

	/** WebView에 JsChromeClient 설치 */
	public static void installChromeClient(WebView browser) {
		browser.setWebChromeClient(new JsChromeClient(0));
	}

	/** CallbackHandler 텍스트의 부분 문자열 비교 */
	public static boolean matchesSubstring(CallbackHandler config, String key, int begin, int end, String expected) {
		// substring throws if begin or end is out of range for the text, and a null expected
		// throws before any comparison.
		return expected.equals(config.getText(key).substring(begin, end));
	}
}
