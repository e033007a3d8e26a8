/*
 * Shows a page in a WebView. init finds or adds the WebView, with JavaScript on and a
 * WebViewClient. After the base class fills holders, both onHoldersDataLoaded and refreshAdapter
 * route to show. show picks the content from the first holder and falls back to the source URL for
 * WEB_URL sources. shownContent keeps the last content loaded, so a refresh that yields the same
 * content does not reload the page.
 */
package com.calletro.genericapp.components.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A component that shows a web page (a WEB_URL data source) or the HTML of an atom entry (an
 * HTML ticker). The page shows in the layout's WebView "webview", else in one that is added.
 */
public class WebViewComponent extends StandAloneComponentLayout {

    private WebView webView;
    /**
     * The last HTML or URL handed to the WebView; show compares new content against it.
     */
    private String shownContent;

    public WebViewComponent(Context context) {
        super(context);
    }

    public WebViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(ComponentMetaData metaData) {
        super.init(metaData);
        findWebView();
    }

    /**
     * Shows the given cells (their first page) instead of loading the data source.
     */
    public void init(ComponentMetaData metaData, List<ImageHolder> imageHolders) {
        // Copies the cells into a new ArrayList, with null becoming an empty one, and delegates to
        // the init overload that takes an ArrayList.
        init(metaData, imageHolders != null ? new ArrayList<>(imageHolders) : new ArrayList<ImageHolder>());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void findWebView() {
        View found = findViewById(R.id.webview);
        if (found instanceof WebView) {
            webView = (WebView) found;
        } else {
            webView = new WebView(getContext());
            webView.setId(R.id.webview);
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onHoldersDataLoaded() {
        GridLayout.hideProgress(this);
        show(holders);
    }

    @Override
    protected void refreshAdapter(ArrayList<ImageHolder> holders) {
        GridLayout.hideProgress(this);
        show(holders);
    }

    /**
     * The first cell's page: its link URL, or its atom entry's HTML or link. A WEB_URL source
     * without cells shows the source URL itself.
     */
    private void show(List<ImageHolder> cells) {
        // show can run before init has found the view, so the view is looked up here as well.
        if (webView == null) {
            findWebView();
        }
        ImageHolder first = cells != null && !cells.isEmpty() ? cells.get(0) : null;
        String url = null;
        String html = null;
        // Priority: the cell's link URL; failing that, for an atom entry model, the entry's HTML
        // content if it is non-empty, else the entry's link.
        if (first != null) {
            url = first.getExtension(ImageHoldersUtil.LINK_URL);
            Serializable model = first.getSerializable(ImageHoldersUtil.MODEL_KEY);
            if (StringUtil.isEmpty(url) && model instanceof APAtomEntry) {
                APAtomEntry entry = (APAtomEntry) model;
                if (entry.getContent() != null && StringUtil.isNotEmpty(entry.getContent().content)) {
                    html = entry.getContent().content;
                } else {
                    url = first.getExtension(ImageHoldersUtil.ATOM_ENTRY_LINK);
                }
            }
        }
        // The data source id is used as the URL only when no cell gave a URL or HTML and the
        // source type is WEB_URL.
        if (StringUtil.isEmpty(url) && StringUtil.isEmpty(html) && getMetaData() != null
                && getMetaData().getSourceType() == ComponentMetaData.DataSourceType.WEB_URL) {
            url = getMetaData().getDataSourceId();
        }
        // HTML wins over a URL. The same content as last time ends the call, e.g. a refresh whose
        // first cell is unchanged.
        String content = html != null ? html : url;
        if (content == null || content.equals(shownContent)) {
            return;
        }
        shownContent = content;
        if (html != null) {
            // HTML is loaded directly as UTF-8 text/html, with no base URL and no history URL.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }
}
