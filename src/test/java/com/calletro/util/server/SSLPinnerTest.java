/*
 * Checks certificate pinning in two ways. The first is the CertificatePinner that SSLPinner.apply
 * puts on an OkHttp client built from the loaded plugin configuration. The second is the app's
 * general HTTP client posting to a host, once without a pinning plugin and once with one. An HTTPS
 * server from HttpsStandIn is started once for the class after its settings are applied, and
 * stopped after all tests.
 */
package com.calletro.util.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calletro.di.component.DaggerApplicationComponent;
import com.calletro.di.network.AppModule;
import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.exception.APException;

import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.https.HttpsStandIn;

@RunWith(RobolectricTestRunner.class)
public class SSLPinnerTest {

    private static HttpsStandIn shortener;

    @BeforeClass
    public static void startShortener() throws Exception {
        HttpsStandIn.useSettings();
        shortener = HttpsStandIn.start();
    }

    @AfterClass
    public static void stopShortener() {
        shortener.stop();
    }

    /** A certificate the JVM trusts (the HTTPS stand-in's CA), not one of the configured pins. */
    private static Certificate someTrustedCertificate() throws Exception {
        // Loads the PKCS12 trust store at HttpsStandIn.trustStore() and returns the certificate
        // under its first alias. The store must hold at least one entry, because nextElement
        // throws NoSuchElementException on an empty enumeration.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(HttpsStandIn.trustStore())) {
            store.load(in, "changeit".toCharArray());
        }
        return store.getCertificate(store.aliases().nextElement());
    }

    @Test
    public void clientsBuiltThroughThePinnerAcceptOnlyThePinnedKeysForThePinnedHosts() throws Exception {
        // The plugin configuration is loaded first so that apply can read the configured pins.
        PluginConfigurationLoading.contentApi();
        PluginConfigurationLoading.loadPlugins();
        CertificatePinner pinner = SSLPinner.apply(new OkHttpClient.Builder()).build().certificatePinner();
        List<Certificate> chain = List.of(someTrustedCertificate());

        // A host with no pins accepts any chain, because CertificatePinner.check returns normally
        // when no pin matches the host name.
        pinner.check("other.example", chain);
        try {
            // The chain's key is not among this host's pins, so check throws
            // SSLPeerUnverifiedException. Its message lists the pinned hashes, which is why the
            // configured pin text is searched for.
            pinner.check("api.calletro.example", chain);
            fail("an unpinned key was accepted");
        } catch (SSLPeerUnverifiedException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="));
        }
    }

    /** The general HTTP client as the app's start builds it (ComponentProvider). */
    private static ConnectionManager.HttpClientContract appsGeneralClient() {
        // A new component is built on every call, so each client sees the remote plugin
        // configuration set just before it.
        return DaggerApplicationComponent.builder().setAppModule(new AppModule(RuntimeEnvironment.getApplication())).build()
                .getGeneralHttpClient();
    }

    @Test
    public void theAppsClientsRefuseAPinnedHostWhoseKeyDoesNotMatch() throws Exception {
        String url = "https://www.googleapis.com/urlshortener/v1/url?key=k";
        String body = "{\"longUrl\": \"https://calletro.example/vod/n1\"}";
        // no pinning plugin: the request goes
        PluginManager.getInstance().setRemotePluginConfiguration("[]");
        assertTrue(appsGeneralClient().doPost(url, body, null).contains("goo.gl"));

        // The pins value of the certificate_pinning plugin is itself a JSON string mapping a host
        // to a list of sha256 pins, hence the double escaping.
        PluginManager.getInstance().setRemotePluginConfiguration("[{\"identifier\": \"certificate_pinning\", \"type\": \"general\","
                + " \"configuration\": {\"pins\": \"{\\\"www.googleapis.com\\\": [\\\"sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=\\\"]}\"}}]");
        try {
            appsGeneralClient().doPost(url, body, null);
            fail("a key that is not pinned was accepted");
        } catch (APException.APConnectionException e) {
            // The client wraps the failure in APConnectionException, and its cause carries
            // OkHttp's "Certificate pinning failure" message.
            assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().startsWith("Certificate pinning failure"));
        }
    }
}
