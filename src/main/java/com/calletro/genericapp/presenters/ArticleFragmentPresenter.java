/*
 * Shows one Atom entry on the article screen, either the given entry or, when a repository was
 * injected, the first entry of the fetched feed. The entry is mapped to an ArticleViewModel, which
 * fills the text and HTML views, the media area and the font buttons. The view model is stored in
 * a field because the media click handler reads it later. Every subscription goes into one
 * CompositeDisposable that unregister clears. A view must be registered before the entry is shown,
 * or nothing is displayed.
 */
package com.calletro.genericapp.presenters;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.data.AtomFeedRepository;
import com.calletro.genericapp.fragments.mappers.ArticleViewModelMapper;
import com.calletro.genericapp.fragments.viewmodels.ArticleViewModel;
import com.calletro.presenters.BasePresenter;
import com.calletro.presenters.BasePresenterView;
import com.calletro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Drives the article screen: maps the entry (or, for a feed entry with an injected repository, the
 * feed's first entry) through ArticleViewModelMapper into the view's texts and media, plays the
 * video or audio on a media tap, and steps the text size with the enlarge/reduce buttons.
 */
public class ArticleFragmentPresenter extends BasePresenter<ArticleFragmentPresenter.ArticleFragment, AtomFeedRepository> {

    /**
     * Together with FONT_STEP_FACTOR this bounds the scale factor to 1 ± 4 × 0.15, so it ranges
     * from 0.4 to 1.6.
     */
    private static final int MAX_FONT_STEP = 4;
    private static final float FONT_STEP_FACTOR = 0.15f;
    /**
     * These views are read and scaled with getTextFontSize and scaleText, while HTML_VIEW goes
     * through the HTML variants, so it is kept apart.
     */
    private static final int[] TEXT_VIEWS = {R.id.article_title, R.id.article_summary, R.id.article_author, R.id.article_updated};
    private static final int HTML_VIEW = R.id.article_content;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Sizes are captured when the buttons are bound, so every step scales from the base size and
     * repeated clicks do not compound.
     */
    private final Map<Integer, Float> baseFontSizes = new HashMap<>();
    private AtomFeedRepository repository;
    private ArticleViewModel viewModel;
    /**
     * Stays between -MAX_FONT_STEP and MAX_FONT_STEP and is reset to 0 whenever an entry is shown.
     */
    private int fontStep;

    /**
     * The article screen as the presenter sees it.
     */
    public interface ArticleFragment extends BasePresenterView {
        void setSubViewVisibility(int res, int visibility);

        void setSubViewClickable(int res, boolean clickable);

        void setText(int res, String text);

        void setHtml(int res, String html);

        void scaleText(int res, float scale);

        void scaleHtml(int res, float scale);

        float getTextFontSize(int res);

        float getHtmlFontSize(int res);

        void playButtonPressed(boolean pressed);

        void showVideoPlayer(Uri videoUri);

        void showMediaPlayer(String audioUrl);

        void loadImageFromUrl(int idRes, String imageUrl);

        Observable<View> increaseUserFontClick();

        Observable<View> decreaseUserFontClick();

        Observable<Integer> articleMediaTouched();

        Observable<View> articleMediaClicked();

        Observable<View> articleMediaAttached();
    }

    public void inject(AtomFeedRepository repository) {
        this.repository = repository;
    }

    /**
     * Shows the entry. With a repository the feed is fetched first and its first entry shown.
     */
    public void loadData(final APAtomEntry entry) {
        // The feed is fetched on the io scheduler and delivered on the main thread, because
        // showEntry and showError call into the view. A fetch error is passed to the view as an
        // error message.
        if (repository != null) {
            disposables.add(repository.fetchData()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(feed -> showEntry(firstEntry(feed, entry)),
                            error -> showError(error.getMessage())));
        } else {
            showEntry(entry);
        }
    }

    public void unregister() {
        // Subscriptions are dropped before the view is detached, so no stream can call a view that
        // has gone.
        disposables.clear();
        register(null);
    }

    private static APAtomEntry firstEntry(APAtomFeed feed, APAtomEntry fallback) {
        // A null or empty feed falls back to the entry passed to loadData.
        if (feed != null && feed.getEntries() != null && !feed.getEntries().isEmpty()) {
            return feed.getEntries().get(0);
        }
        return fallback;
    }

    private void showEntry(APAtomEntry entry) {
        ArticleFragment view = getComponentView();
        // Without a registered view the entry is neither shown nor stored in viewModel.
        if (view == null) {
            return;
        }
        // Only a null content object is rejected here; mapped content that is empty just hides the
        // HTML view below.
        if (entry == null || entry.getContent() == null) {
            showError("The article has no content");
            return;
        }
        viewModel = ArticleViewModelMapper.INSTANCE.map(entry);
        showText(view, R.id.article_title, viewModel.getTitle());
        showText(view, R.id.article_summary, viewModel.getSummary());
        showText(view, R.id.article_author, viewModel.getAuthor());
        showText(view, R.id.article_updated, viewModel.getUpdated());
        if (StringUtil.isNotEmpty(viewModel.getContent())) {
            view.setHtml(HTML_VIEW, viewModel.getContent());
            view.setSubViewVisibility(HTML_VIEW, View.VISIBLE);
        } else {
            view.setSubViewVisibility(HTML_VIEW, View.GONE);
        }
        showMedia(view);
        bindFontButtons(view);
    }

    private static void showText(ArticleFragment view, int res, String text) {
        if (StringUtil.isNotEmpty(text)) {
            view.setText(res, text);
            view.setSubViewVisibility(res, View.VISIBLE);
        } else {
            view.setSubViewVisibility(res, View.GONE);
        }
    }

    private void showMedia(final ArticleFragment view) {
        final boolean hasVideo = StringUtil.isNotEmpty(viewModel.getVideoUri());
        final boolean hasAudio = StringUtil.isNotEmpty(viewModel.getAudioUri());
        boolean playable = hasVideo || hasAudio;
        final String imageUrl = viewModel.getImageUrl();

        // The media area shows for an image or something playable. The play button and
        // clickability need something playable.
        view.setSubViewVisibility(R.id.article_media, StringUtil.isNotEmpty(imageUrl) || playable ? View.VISIBLE : View.GONE);
        view.setSubViewVisibility(R.id.article_media_play_button, playable ? View.VISIBLE : View.GONE);
        view.setSubViewClickable(R.id.article_media, playable);

        if (StringUtil.isNotEmpty(imageUrl)) {
            view.loadImageFromUrl(R.id.article_media, imageUrl);
            // The image is requested again on each attach event, and also once right away.
            disposables.add(view.articleMediaAttached()
                    .subscribe(attached -> view.loadImageFromUrl(R.id.article_media, imageUrl)));
        }
        if (playable) {
            disposables.add(view.articleMediaTouched().subscribe(action -> {
                // ACTION_DOWN presses the button and UP or CANCEL releases it; other actions such
                // as MOVE leave it as it is.
                if (action == MotionEvent.ACTION_DOWN) {
                    view.playButtonPressed(true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    view.playButtonPressed(false);
                }
            }));
            disposables.add(view.articleMediaClicked().subscribe(clicked -> {
                // When both are present, video wins over audio.
                if (hasVideo) {
                    view.showVideoPlayer(Uri.parse(viewModel.getVideoUri()));
                } else {
                    view.showMediaPlayer(viewModel.getAudioUri());
                }
            }));
        }
    }

    private void bindFontButtons(final ArticleFragment view) {
        // Cleared and reread on each showEntry, so the base sizes are the view's current ones.
        baseFontSizes.clear();
        for (int res : TEXT_VIEWS) {
            baseFontSizes.put(res, view.getTextFontSize(res));
        }
        baseFontSizes.put(HTML_VIEW, view.getHtmlFontSize(HTML_VIEW));
        fontStep = 0;
        disposables.add(view.increaseUserFontClick().subscribe(clicked -> changeFontStep(view, 1)));
        disposables.add(view.decreaseUserFontClick().subscribe(clicked -> changeFontStep(view, -1)));
    }

    /**
     * Each step makes the texts 15% of their original size larger or smaller, up to four steps
     * either way.
     */
    private void changeFontStep(ArticleFragment view, int delta) {
        // The step is clamped to ±4. For example, at step 4 a further increase gives min(4, 5) =
        // 4, which equals fontStep, so the method returns without rescaling.
        int step = Math.max(-MAX_FONT_STEP, Math.min(MAX_FONT_STEP, fontStep + delta));
        if (step == fontStep) {
            return;
        }
        fontStep = step;
        // For example, step 2 gives a factor of 1 + 0.15 × 2 = 1.3, so a 16px base becomes 20.8px,
        // and step -4 gives 0.4.
        float factor = 1f + FONT_STEP_FACTOR * fontStep;
        for (int res : TEXT_VIEWS) {
            view.scaleText(res, baseFontSizes.get(res) * factor);
        }
        view.scaleHtml(HTML_VIEW, baseFontSizes.get(HTML_VIEW) * factor);
    }

    private void showError(String message) {
        // With no view registered, the message is dropped.
        ArticleFragment view = getComponentView();
        if (view != null) {
            view.showErrorMessage(message);
        }
    }
}
