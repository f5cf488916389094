/*
 * Copies every certificate that the platform's default trust managers accept into a new in-memory
 * KeyStore. It then returns a TrustManagerFactory built over that copy, so callers get trust
 * managers equivalent to the default set but backed by a store of their own. The single static
 * method shares no state, and each call builds a new store and factory.
 */
package sami.pro.shareaccounts;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the trust managers for older Android versions from a KeyStore that holds the
 * certificates the platform trusts.
 */
public class TrustManagerHelper {

    static TrustManagerFactory getTrustManagerFactory() throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream and password starts an empty store; calling
        // setCertificateEntry on a KeyStore that was never loaded throws KeyStoreException.
        keyStore.load(null, null);

        TrustManagerFactory systemFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory fall back to the platform's default trust source.
        systemFactory.init((KeyStore) null);
        for (TrustManager trustManager : systemFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                for (X509Certificate certificate : ((X509TrustManager) trustManager).getAcceptedIssuers()) {
                    // The subject name is the alias, so when two accepted issuers share a subject
                    // only the later one stays in the store.
                    keyStore.setCertificateEntry(certificate.getSubjectX500Principal().getName(), certificate);
                }
            }
        }

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        return trustManagerFactory;
    }
}
