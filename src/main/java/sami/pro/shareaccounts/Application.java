/*
 * Holds the process-wide application object and one lazily built Volley request queue that callers
 * reach through getInstance and addToRequestQueue. On Android 7.1 (API 25) and below, the queue's
 * HTTP stack uses an SSLContext built from TrustManagerHelper's trust managers. On newer versions,
 * or if building that context throws, Volley's default stack is used. The Google Play services
 * security provider update runs from both attachBaseContext and onCreate. getInstance returns null
 * until onCreate has run.
 */
package sami.pro.shareaccounts;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Application extends MultiDexApplication {
    private static Application instance;

    public RequestQueue requestQueue;


    public static synchronized Application getInstance() {
        return instance;
    }

    private void initLibraries() {
        // Any exception from the provider update is caught here, and startup goes on with the
        // current provider.
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (Exception e) {
            e.getMessage();
        }

    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed first, so classes in secondary dex files can be loaded by the time
        // initLibraries runs.
        MultiDex.install(this);
        initLibraries();
    }
    public RequestQueue createRequestQueue(Context context) {
        // Older Android versions get a socket factory built from the app's own trust managers
        if (android.os.Build.VERSION.SDK_INT <= 25) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerHelper.getTrustManagerFactory() ;
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers and a null SecureRandom mean no client certificate is offered
                // and the default random source is used.
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

                return Volley.newRequestQueue(context, new HurlStack(null, sslContext.getSocketFactory())) ;
            } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                e.printStackTrace();
            }
        }

        return Volley.newRequestQueue(context);
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on the first call and the same instance is returned after that, so
        // every request shares one queue.
        if (requestQueue == null)
            requestQueue = createRequestQueue(getApplicationContext()) ;

        return requestQueue;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initLibraries();
    }
}
