package com.calletro.util.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calletro.plugin_manager.PluginConfigurationLoading;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SSLPinnerTest {

    /** A certificate the JVM trusts, not one of the configured pins. */
    private static Certificate someTrustedCertificate() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + File.separator + "lib"
                + File.separator + "security" + File.separator + "cacerts")) {
            store.load(in, null);
        }
        return store.getCertificate(store.aliases().nextElement());
    }

    @Test
    public void clientsBuiltThroughThePinnerAcceptOnlyThePinnedKeysForThePinnedHosts() throws Exception {
        PluginConfigurationLoading.contentApi();
        PluginConfigurationLoading.loadPlugins();
        CertificatePinner pinner = SSLPinner.apply(new OkHttpClient.Builder()).build().certificatePinner();
        List<Certificate> chain = List.of(someTrustedCertificate());

        pinner.check("other.example", chain);
        try {
            pinner.check("api.calletro.example", chain);
            fail("an unpinned key was accepted");
        } catch (SSLPeerUnverifiedException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="));
        }
    }
}
