package sami.pro.shareaccounts;

import android.content.Context;
import android.os.Build;

import b.p.b_2;

import c.a.a.m;
import c.a.a.n;
import c.a.a.w.j;
import c.a.a.w.o;
import c.b.b.b.e.a_2;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Holds the one request queue for the app and exposes the running instance through getInstance.
 */
public class Application extends b_2 {
    private static Application instance;

    public n requestQueue;


    public static synchronized Application getInstance() {
        return instance;
    }

    private void initLibraries() {
        try {
            // Any exception here is swallowed so startup continues. This runs from both
            // attachBaseContext and onCreate.
            a_2.a(Application.this);
        } catch (Exception e) {
            e.getMessage();
        }

    }

    public <T> void addToRequestQueue(m<T> req) {
        getRequestQueue().a(req);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        b.p.a_2.l(Application.this);
        initLibraries();
    }
    public n createRequestQueue(Context context) {
        // Older Android versions get a socket factory built from the app's own trust managers
        if (android.os.Build.VERSION.SDK_INT <= 25) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerHelper.getTrustManagerFactory() ;
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered; a null SecureRandom
                // makes the default source be used.
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

                return o.c(context, new j(null, sslContext.getSocketFactory())) ;
            } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                // If the trust manager or TLS setup fails, the error is only printed and the
                // method falls back to the default queue below.
                e.printStackTrace();
            }
        }

        return o.a(context);
    }

    /**
     * The queue is built once, on first use, from the application context rather than an activity,
     * and is reused afterwards.
     */
    public n getRequestQueue() {
        if (requestQueue == null)
            requestQueue = createRequestQueue(getApplicationContext()) ;

        return requestQueue;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        initLibraries();
    }
}
