package com.calletro.genericapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.api.RiverJSONLoader;
import com.calletro.genericapp.zapp.api.ZappScreenUrlBuilder;
import com.calletro.genericapp.zapp.model.ZappMetaData;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APAccount;
import com.calletro.session.SessionStorage;
import com.calletro.storage.LocalStorage;
import com.calletro.storage.SharedPreferencesRepository;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.server.ServerUtil;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

/**
 * The UI-builder app state that the start leaves behind, against the content API stand-in: the
 * settings of the demo account, its account and its screens JSON handed to ScreensManager.
 */
public final class UiBuilderStandIn {
    private UiBuilderStandIn() {
    }

    public static ContentApiServer start() throws IOException {
        ContentApiServer server = ContentApiServer.start(0);
        System.setProperty(ServerUtil.HOST_BASE_URL_KEY, server.getBaseUrl());
        // The settings the app's properties asset gives a UI-builder build of the demo account.
        AppData.setProperty("isUIBuilder", "true");
        AppData.setProperty("accountId", "1");
        AppData.setProperty("broadcasterId", "10");
        AppData.setProperty("crossDomainAccountsId", "xd-calletro-demo");
        AppData.setProperty("apiPrivateKey", "demo-key");
        // the storages that the intro sets up, which the data sources' JS pipes use
        LocalStorage.INSTANCE.init(new SharedPreferencesRepository(RuntimeEnvironment.getApplication()));
        SessionStorage.INSTANCE.init(RuntimeEnvironment.getApplication());

        APAccount[] account = new APAccount[1];
        new APAccountLoader(new AsyncTaskListener<APAccount>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APAccount result) {
                account[0] = result;
            }

            @Override
            public void handleException(Exception e) {
                throw new AssertionError(e);
            }
        }, "1").loadBean();
        await(() -> account[0] != null);
        AppData.getInstance().setAccount(account[0]);

        // As GenericIntroActivity.loadZappScreens does.
        ZappMetaData zappMetaData = new ZappMetaData(APLoaderRequestsHelper.getUriScheme(), "accounts",
                AppData.getCrossDomainAccountId(), "apps", APAccountLoader.createMetaData());
        ScreensManager.getInstance().initScreens(
                new RiverJSONLoader(new ZappScreenUrlBuilder(null, zappMetaData).getScreensUrl()).toBlocking().first());
        CustomApplication.onStaticsReady();
        return server;
    }

    /**
     * Shows a UI-builder screen's fragment, built as GenericSetActivity builds it
     * (getGenericSetFragmentFromZappAPI), in a plain activity (the app's own activities need the
     * root manager of the start), and waits for its rows.
     */
    public static GenericSetBaseFragment showScreen(String screenId) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GenericSetBaseFragment fragment = (GenericSetBaseFragment) GenericFragmentUtil.getGenericSetFragmentFromZappAPI(
                activity, "", new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.COLLECTION.name(), "", "", screenId),
                screenId, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The composite list's rows, or null before they are set. */
    public static ListAdapter rowsOf(Fragment fragment) {
        ListView list = fragment.getView() != null ? fragment.getView().findViewById(R.id.list) : null;
        return list != null ? list.getAdapter() : null;
    }

    /** Runs the main looper until the condition holds (loaders answer on it from their threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
