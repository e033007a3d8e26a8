/*
 * Shows web content in an APWebView, loaded either from a URL or from raw HTML passed in the
 * fragment arguments. The factory methods pack the URL, zoom flag, HTML and optional category into
 * a Bundle, and onCreateView reads them back. onCreateView then loads the content, hands special
 * URL schemes to the OS, hides the progress bar, sends analytics and handles page file choosers. A
 * file chooser's callback is held in uploadFilePath until onActivityResult answers it with the
 * picked URIs. A store-front handler can also claim activity results. Back presses step through
 * the web history before letting the host handle them.
 */
package com.calletro.genericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.calletro.activities.OrientedWebView;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.AnalyticsUtils;
import com.calletro.genericapp.R;
import com.calletro.interfaces.ShareableI;
import com.calletro.model.APCategory;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.calledviewhandlers.StoreFrontDefaultHandler;
import com.calletro.util.OSUtil;
import com.calletro.util.PermissionsUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.javascript.APCustomViewWebChromeClient;
import com.calletro.util.ui.APUIUtils;
import com.calletro.util.ui.APWebView;
import com.calletro.zapp_automation.AutomationManager;
import com.calletro.zapproot.internal.liseners.BackNavigationFragmentI;

public class WebViewFragment extends Fragment implements ShareableI, BackNavigationFragmentI {

    /**
     * Bundle keys shared by the factory methods and onCreateView.
     */
    private static final String CATEGORY_NAME = "CATEGORY_NAME";
    private static final String URL = "URL";
    private static final String HTML = "HTML";
    private static final String ZOOM_ENABLED = "ZOOM_ENABLED";
    private static final String CATEGORY_MODEL = "category_model";
    private APWebView mWebView;
    private String categoryName;
    private String screenName;

    /**
     * Matched in onActivityResult to recognize the file chooser's result.
     */
    private static final int FILE_UPLOAD_REQUEST_CODE = 1011;
    private StoreFrontDefaultHandler storeFrontHandler;
    /**
     * The page's pending file chooser callback. It is set when the chooser opens and cleared once
     * it has been answered.
     */
    private ValueCallback<Uri[]> uploadFilePath;

    // create WebViewFragment with url
    public static WebViewFragment newInstance(String url, boolean zoomEnabled) {
        return newInstance(url, zoomEnabled, null);
    }
    /**
     * The URL and zoom flag come from the category's link. The category is also stored, so
     * onCreateView opens the store front for it.
     */
    public static Fragment newInstance(APCategory category) {
        final boolean zoomEnabled = category.getLink().isZoomEnabled();
        final String url = category.getLink().getUrl();
        return newInstance(url, zoomEnabled, category);
    }
    /**
     * The category is put in the Bundle only when non-null, so onCreateView reads it back as null
     * otherwise.
     */
    public static WebViewFragment newInstance(final String url, final boolean zoomEnabled, APCategory category) {
        WebViewFragment webViewFragment = new WebViewFragment();

        Bundle b = new Bundle();
        b.putString(URL, url);
        b.putBoolean(ZOOM_ENABLED, zoomEnabled);
        if(category != null) {
            b.putSerializable(CATEGORY_MODEL, category);
        }
        webViewFragment.setArguments(b);
        return webViewFragment;
    }

    // create WebViewFragment with HTML
    public static WebViewFragment newHTMLInstance(String html) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(HTML, html);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.external_link_fragment_layout, container, false);
        AutomationManager.getInstance().setAccessibilityIdentifier(view, "web_view_screen");
        mWebView = (APWebView) view.findViewById(R.id.webview);
        String url = getArguments().getString(URL);
        String html = getArguments().getString(HTML);
        categoryName = getArguments().getString(CATEGORY_NAME);
        final boolean zoomeEnabled = getArguments().getBoolean(ZOOM_ENABLED);
        mWebView.setBackgroundColor(getResources().getColor(R.color.app_background_color));
        view.setBackgroundColor(getResources().getColor(R.color.app_background_color));

        // A non-empty URL wins over HTML. The tablet flag is appended with the right separator, so
        // "page" becomes "page?isTablet=false" and "page?a=1" becomes "page?a=1&isTablet=true".
        if(isAdded() && !StringUtil.isEmpty(url)) {
            url = url + (url.contains("?") ? "&" : "?");
            url = url + "isTablet=" + (APUIUtils.shouldUseTabletBehavior() ? "true" : "false");
            mWebView.loadUrl(getActivity(), url, zoomeEnabled);
            // The final URL, including the tablet parameter, is reported as the screen name in
            // onResume.
            screenName = url;
        }
        else if(!StringUtil.isEmpty(html)){
            // HTML content gets pinch zoom while the on-screen zoom buttons are hidden.
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            if(Build.VERSION.SDK_INT > 11)
                mWebView.getSettings().setDisplayZoomControls(false);
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            screenName = html;
        }
        APCategory category = (APCategory)getArguments().getSerializable(CATEGORY_MODEL);
        // The handler is kept so onActivityResult can pass it results from the store-front flow.
        if (category != null) {
            storeFrontHandler = new StoreFrontDefaultHandler(getActivity());
            StoreFrontUtil.openStoreFrontWithModel(storeFrontHandler, category);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        mWebView.setFocusable( true );
        mWebView.setFocusableInTouchMode( true );
        // The web view takes focus so the page receives key input.
        mWebView.requestFocus( View.FOCUS_DOWN );
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL. Returning false lets it
                // load normally.
                boolean overrideLoading = false;
                // known special schemes are handed over to the OS
                if (OrientedWebView.isKnownScheme(url)) {
                    OrientedWebView.handleSpecialUrl(view.getContext(), url);
                    overrideLoading = true;
                }
                return overrideLoading;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is looked up among the web view's siblings and hidden when any
                // page finishes.
                ViewGroup parent = (ViewGroup)mWebView.getParent();
                View progress = parent.findViewById(OSUtil.getResourceId("progressbar"));

                if(progress != null) {
                    progress.setVisibility(View.GONE);
                }

                //Sending analytics event
                AnalyticsUtils.sendOpenWebViewAnalytics(url);
            }
        });

        ViewGroup decor = (ViewGroup)getActivity().findViewById(android.R.id.content);
        mWebView.setWebChromeClient(new APCustomViewWebChromeClient(getActivity(), decor) {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // From Android M on, the storage permission is requested first, and a denial
                // answers the page with null so its chooser request ends. Returning true tells the
                // WebView that this code will answer the callback.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    PermissionsUtil.requestPermission(WebViewFragment.this.getActivity(),
                            new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                            "file_chooser_permission",
                            map -> {
                                if (Boolean.TRUE.equals(map.get("android.permission.READ_EXTERNAL_STORAGE"))) {
                                    showFileChooser(fileChooserParams, filePathCallback);
                                } else {
                                    filePathCallback.onReceiveValue(null);
                                }
                            });
                } else {
                    showFileChooser(fileChooserParams, filePathCallback);
                }
                return true;
            }
        });


        return view;
    }

    private void showFileChooser(WebChromeClient.FileChooserParams fileChooserParams,
                                 ValueCallback<Uri[]> filePathCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Kept so onActivityResult can answer it. GET_CONTENT with CATEGORY_OPENABLE asks
                // for files that can be opened as streams. On failure the callback gets null.
                uploadFilePath = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Multiple selection is allowed only when the page asked for it.
                if(fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, FILE_UPLOAD_REQUEST_CODE);
            } catch (Exception e) {
                Log.e("showFileChooser", "Open file chooser failed");
                uploadFilePath = null;
                filePathCallback.onReceiveValue(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mWebView != null) {
            mWebView.resumeWebView();
        }
        // The screen view is reported with the category name and either the loaded URL or the HTML
        // source.
        AnalyticsAgentUtil.setScreenView(getActivity(), "WebView", categoryName, screenName);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mWebView != null) {
            mWebView.pauseWebView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The store-front handler gets the first chance at the result. The base handling runs only
        // if the handler declines it, and not at all when there is no handler.
        if((storeFrontHandler != null) && (!storeFrontHandler.handleActivityResult(requestCode, resultCode, data))) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // A multiple selection arrives as ClipData, one URI per item, so three picked files give
        // an array of three. A single pick comes from getData. A cancel or missing data answers
        // null.
        if (requestCode == FILE_UPLOAD_REQUEST_CODE && uploadFilePath != null) {
            Uri[] result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                if (data.getClipData() != null) {
                    int numOfFiles = data.getClipData().getItemCount();
                    result = new Uri[numOfFiles];
                    for (int i = 0; i < numOfFiles; i++) {
                        result[i] = data.getClipData().getItemAt(i).getUri();
                    }
                } else {
                    result = new Uri[]{data.getData()};
                }
                uploadFilePath.onReceiveValue(result);
            } else{
                uploadFilePath.onReceiveValue(null);
            }
            // Cleared so a later result cannot answer a callback that was already used.
            uploadFilePath = null;
        }
    }

    @Override
    public boolean handlebBack() {
        // Back consumes one step of web history when one exists. Returning false leaves the back
        // press to the host.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getLink() {
        // mWebView is assigned in onCreateView, so this must not be called before the view exists.
        return mWebView.getUrl();
    }
}
