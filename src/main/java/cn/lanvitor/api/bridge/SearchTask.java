/*
 * AsyncTask that posts a gift search and stores the outcome in result as a JSON status string that
 * GiftSearch reads. The constructor parses netParam, doInBackground posts its data and page
 * objects to the url, and onPostExecute on the UI thread turns the response into the final string.
 */
package cn.lanvitor.api.bridge;

import android.os.AsyncTask;

import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class SearchTask extends AsyncTask<String, Void, JSONObject> {

    private String url;
    private JSONObject params;
    String result;

    public SearchTask(String url,String netParam) {
        this.url = url;
        try {
            this.params = new JSONObject(netParam);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // result stays status 1 until the task finishes, including when it is cancelled, because
        // onPostExecute then does not run. It becomes -1 for a null response, or 2 with the
        // response under the result key.
        result = "{\"status\":1}";
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return requestSearch(params);
    }

    protected JSONObject requestSearch(String... params) {
        // netParam could not be parsed
        if (this.params == null) {
            // Unparsable netParam, a missing data or page object, or a null response all end as
            // status -1.
            return null;
        }
        JSONObject o = null;
        try {
            o = HttpApi.postJsonWithPage(this.params.getJSONObject("data"),this.params.getJSONObject("page"),NineGameClientApplication.getInstance(),url);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return o;
    }

    @Override
    protected void onPostExecute(JSONObject searchResult) {
        handleResult(searchResult);
    }

    protected void handleResult(JSONObject searchResult) {
        if (searchResult == null) {
            result = "{\"status\":-1}";
        } else {
            JSONObject jo = new JSONObject();
            try {
                jo.put("result", searchResult);
                jo.put("status", 2);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            result = jo.toString();
        }
        Logger.debug("%s onPostExecute searchResult: %s", "Gift#", result);
    }
}
