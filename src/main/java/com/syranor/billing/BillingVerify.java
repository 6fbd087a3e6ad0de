package com.syranor.billing;

import android.os.AsyncTask;
import android.util.Log;

import com.syranor.AnBSDK;
import com.syranor.AnBSDKCallback;
import com.android.billingclient.api.Purchase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingVerify {

    private static final String LOG_TAG = "AnBSDK_BillingVerify";

    private String mUri;
    private AnBBilling mBilling;
    private String mPayload;

    private String getRetMsg(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            return jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    private int getRetcode(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String retcode = jsonObject.getString("retcode");
            return Integer.parseInt(retcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private String verifyDeveloperPayload(Purchase p) throws IOException, JSONException {
        URL url;
        HttpURLConnection connection;
        String purchaseResultStr = null;
        url = new URL(mUri);

        connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestMethod("POST");

        connection.connect();

        JSONObject jsonObject = new JSONObject(p.getOriginalJson());

        jsonObject.put("developerPayload", mPayload);

        JSONObject mainObject = new JSONObject();
        mainObject.put("platform", "google");
        mainObject.put("receipt", jsonObject.toString());
        mainObject.put("signature", p.getSignature());

        OutputStream out = connection.getOutputStream();
        out.write(mainObject.toString().getBytes("UTF-8"));
        out.close();

        if (connection.getErrorStream() != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
            String output;
            while ((output = br.readLine()) != null) {
                Log.d(LOG_TAG, "verifyDeveloperPayload - getErrorStream: " + output);
            }
        }

        InputStream res_in = connection.getInputStream();
        String res_content = new Scanner(res_in,"UTF-8").useDelimiter("\\A").next();
        res_in.close();
        Object jsonObj = new JSONObject(res_content).get("status");
        purchaseResultStr = jsonObj.toString();

        return purchaseResultStr;
    }

    public void checkReceipt(AnBBilling billing, String orderId, String developerPayload, AnBSDKCallback callback) {
        mUri = billing.getPurchaseCheckReceiptUri();
        mBilling = billing;
        mPayload = developerPayload;

        Purchase purchase = billing.getPurchasesByOrderId(orderId);

        if(purchase == null) {
            // can not find Purchase by orderId
            Log.d(LOG_TAG, "checkReceipt - can not find Purchase by orderId:" + orderId);

            callback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_CHECKRECEIPT, "can not find Purchase by orderId"));
            return;
        }

        // start task.
        new CheckReceiptTask(callback).execute(new Purchase[]{purchase});
    }

    private class CheckReceiptTask extends AsyncTask<Purchase, Void, Integer> {
        private AnBSDKCallback mCallback;
        private String mMsg;
        private Purchase mPurchase;

        public CheckReceiptTask(AnBSDKCallback callback) {
            mCallback = callback;
        }

        @Override
        protected Integer doInBackground(Purchase... params) {
            Integer ret = 0;
            try {
                mPurchase = params[0];
                mMsg = verifyDeveloperPayload(mPurchase);
            } catch (IOException e) {
                e.printStackTrace();
                ret = Integer.parseInt(AnBSDK.ERROR_IOEXCEPTION);
                mMsg = e.toString();
            } catch (JSONException e) {
                ret = Integer.parseInt(AnBSDK.ERROR_JSONEXCEPTION);
                e.printStackTrace();
                mMsg = e.toString();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer code) {
            if(AnBSDK.IsDebug) {
                Log.d(LOG_TAG, "Check receipt finished - code:" + code);
            }

            if(mCallback != null) {
                if(code != 0) {
                    mCallback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_CHECKRECEIPT, String.valueOf(code), mMsg));
                } else if (getRetcode(mMsg) == 0) {
                    mCallback.onSuccess(mBilling.getPurchaseResult(mPurchase).toString());
                } else {
                    mCallback.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_CHECKRECEIPT, String.valueOf(getRetcode(mMsg)), getRetMsg(mMsg)));
                }
            } else {
                Log.e(LOG_TAG, "CheckReceiptTask error, callback isn't set.");
            }
        }
    }
}
