/*
 * Talks to a purchase-verification server over HTTP, starting each call on a new background thread
 * and reporting the outcome through a callback invoked on that thread. PingServer issues a default
 * GET on the ping path and reports success only when the whole body reads "0". Verify POSTs a
 * purchase's original JSON and signature as a JSON object and maps the reply's code field to one
 * of three result constants. Exceptions, including network errors and malformed JSON, become a
 * failed ping or a retry result instead of propagating.
 */
package com.obsavik.util;

import com.obsavik.util.billing_util.Purchase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class IAPChecker
{
    public static final int   PURCHASE_SUCCESS  = 0; //Server confirmed that purchase was real.
    public static final int   PURCHASE_CHEAT    = 1; //Server reported the purchase as cheated.
    public static final int   PURCHASE_RETRY    = 2; //Purchase could not be verified. Retry later.

    /**
     * Base address, which a system property can override; the paths below are appended directly,
     * so it must end with a slash.
     */
    private static final String URL       = System.getProperty("com.obsavik.iap.url", "https://iap.game-server.example/");
    private static final String PING      = "gp_check";
    private static final String CHECK     = "gp_rest";

    /**
     * nResultCode is one of the PURCHASE_ constants; szProductID is non-null only with
     * PURCHASE_SUCCESS.
     */
    public static interface VerifyOrderCallbackInterface
    {
        void OnVerifyOrderCallback(final int nResultCode, final String szProductID);
    }
    public static interface PingCallbackInterface
    {
        /**
         * Called from the worker thread, not the caller's thread.
         */
        void OnPingCallback(final boolean bSuccess);
    }

    public static void PingServer(final PingCallbackInterface callback)
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                try {
                    URL url = new URL(URL + PING);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BufferedReader reader = 
                            new BufferedReader(
                                new InputStreamReader(is, "UTF-8"));
                    String webPage = "", data;
                    // Lines are joined without separators, so a body of "0" followed by a newline
                    // still matches.
                    while ((data = reader.readLine()) != null)
                    {
                        webPage += data;
                    }
                    boolean bSuccess = (webPage.compareTo("0") == 0);
                    callback.OnPingCallback(bSuccess);
                }
                catch(Exception e)
                {
                    HLLog.e("PingServer err:" + e.getMessage());
                    callback.OnPingCallback(false);
                }
                
            }
        };
        // The caller returns at once; the outcome arrives only through the callback.
        Thread t = new Thread(r);
        t.start();
        
    }
    public static void Verify(final Purchase cPurchase, final VerifyOrderCallbackInterface callback)
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                try
                {
                    URL url = new URL(URL + CHECK);
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    
                    // The receipt is sent as a JSON string value, alongside the purchase's
                    // signature.
                    JSONObject params = new JSONObject();
                    String szOriginalJson = cPurchase.getOriginalJson();
                    String szSignature = cPurchase.getSignature();
                    params.put("receipt", szOriginalJson);
                    params.put("signature", szSignature);

                    // The body must be written before the response is read; getInputStream then
                    // sends the request, and an HTTP error status throws, which ends in the retry
                    // path.
                    OutputStream os = connection.getOutputStream();
                    os.write(params.toString().getBytes("UTF-8"));
                    os.close();
                    
                    InputStream is = connection.getInputStream();
                    BufferedReader reader = new  BufferedReader(
                                                    new InputStreamReader(is, "UTF-8"));
                    String result = "", data;
                    while ((data = reader.readLine()) != null)
                    {
                        result += data;
                    }
                    if (result == null) {
                        HLLog.e("[IAPChecker] result is null, probably test purchase was sent for verification");
                        callback.OnVerifyOrderCallback(PURCHASE_RETRY, null);
                        return;
                    }
                    JSONObject jsonResult = new JSONObject(result);
                    // A missing "code" throws and gives PURCHASE_RETRY; "o" gives PURCHASE_SUCCESS
                    // with the product id taken from "id", "c" gives PURCHASE_CHEAT, and any other
                    // code stays PURCHASE_RETRY.
                    String szCode = jsonResult.getString("code");
                    String szProductID = null;
                    int nResultCode = PURCHASE_RETRY;
                    if (szCode.equals("o"))
                    {
                        nResultCode = PURCHASE_SUCCESS;
                        szProductID = jsonResult.getString("id");
                    }
                    else if (szCode.equals("c"))
                    {
                        nResultCode = PURCHASE_CHEAT;
                    }
                    callback.OnVerifyOrderCallback(nResultCode, szProductID);
                }
                catch(Exception e)
                {
                    HLLog.e("Verify err:" + e.getMessage());
                    callback.OnVerifyOrderCallback(PURCHASE_RETRY, null);
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
        
    }
}
