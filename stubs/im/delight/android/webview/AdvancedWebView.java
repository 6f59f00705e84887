/*
 * Stand-in for im.delight.android.webview.AdvancedWebView (the Android-AdvancedWebView library),
 * which no registry serves in the version the app uses. Written from the app's callers (BaseWebView,
 * BaseWebActivity, MainActivity, JoinActivity, SnsAppleLoginDialogActivity) with only the members
 * they call: a WebView that reports page start, finish, error and download requests to its
 * Listener while the app's own WebViewClient still gets every call, sends the headers added with
 * addHttpHeader with each loadUrl, and goes back in history on onBackPressed() when it can.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AdvancedWebView extends WebView {

    /** What the web view reports to the screen that shows it. */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        /**
         * Nothing in this stub ever calls this. The library calls it from shouldOverrideUrlLoading
         * when a URL's host is outside its permitted hostnames, and then blocks that load.
         */
        void onExternalPageRequest(String url);
    }

    protected WeakReference<Activity> mActivity;
    protected Listener mListener;
    /** The client the app set with setWebViewClient; the reporting client hands every call on to it. */
    protected WebViewClient mCustomWebViewClient;
    protected final Map<String, String> mHttpHeaders = new HashMap<String, String>();

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Unlike the library, whose setup also switches on JavaScript, DOM storage and other
     * WebSettings, this stub only installs the reporting client and the download listener. Any
     * setting the app needs must be set by the app itself.
     */
    private void init() {
        super.setWebViewClient(new ReportingWebViewClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (mListener != null) {
                    final String suggestedFilename = URLUtil.guessFileName(url, contentDisposition, mimeType);
                    mListener.onDownloadRequested(url, suggestedFilename, mimeType, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    public void setListener(final Activity activity, final Listener listener) {
        mActivity = activity == null ? null : new WeakReference<Activity>(activity);
        mListener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        mCustomWebViewClient = client;
    }

    public void addHttpHeader(final String name, final String value) {
        mHttpHeaders.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        if (mHttpHeaders.size() > 0) {
            super.loadUrl(url, new HashMap<String, String>(mHttpHeaders));
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        final Map<String, String> headers = new HashMap<String, String>(mHttpHeaders);
        if (additionalHttpHeaders != null) {
            headers.putAll(additionalHttpHeaders);
        }
        super.loadUrl(url, headers);
    }

    public void setCookiesEnabled(final boolean enabled) {
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setThirdPartyCookiesEnabled(final boolean enabled) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
    }

    public void setMixedContentAllowed(final WebSettings webSettings, final boolean allowed) {
        webSettings.setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public static void setAllowAccessFromFileUrls(final WebSettings webSettings, final boolean allowed) {
        webSettings.setAllowFileAccess(allowed);
        webSettings.setAllowFileAccessFromFileURLs(allowed);
        webSettings.setAllowUniversalAccessFromFileURLs(allowed);
    }

    /**
     * Goes back one page when there is history. Returns true when it could not, so the caller
     * handles the back press itself.
     */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    /**
     * This stand-in opens no screens of its own (no file chooser), so no result is its to handle.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    }

    /** Takes the view out of its layout and releases it. */
    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    /** Reports page events to the Listener, then hands each call on to the app's own client. */
    protected class ReportingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The decision is left entirely to the app's client. Unlike the library, this stub
            // applies no permitted-hostname check here.
            if (mCustomWebViewClient != null) {
                return mCustomWebViewClient.shouldOverrideUrlLoading(view, url);
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (mCustomWebViewClient != null) {
                return mCustomWebViewClient.shouldOverrideUrlLoading(view, request);
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mListener != null) {
                mListener.onPageStarted(url, favicon);
            }
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The Listener hears every finish, even after an error. The library skips
            // onPageStarted and onPageFinished reports for a load that has already reported an
            // error.
            if (mListener != null) {
                mListener.onPageFinished(url);
            }
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mListener != null) {
                mListener.onPageError(errorCode, description, failingUrl);
            }
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the page itself failing is a page error; a failed image or script is not.
            if (mListener != null && request.isForMainFrame()) {
                mListener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onLoadResource(view, url);
            } else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onPageCommitVisible(view, url);
            } else {
                super.onPageCommitVisible(view, url);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onFormResubmission(view, dontResend, resend);
            } else {
                super.onFormResubmission(view, dontResend, resend);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.doUpdateVisitedHistory(view, url, isReload);
            } else {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onReceivedHttpError(view, request, errorResponse);
            } else {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (mCustomWebViewClient != null) {
                mCustomWebViewClient.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (mCustomWebViewClient != null) {
                return mCustomWebViewClient.shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (mCustomWebViewClient != null) {
                return mCustomWebViewClient.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }
}
