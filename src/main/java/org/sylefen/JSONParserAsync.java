package org.sylefen;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a request to the news servers on a background thread while the caller waits for the
 * parsed JSON. Kind 1 is the categories request: its response is kept in the "menu" cache file
 * that the screens read before they ask the server. A failed request gives an empty object, so
 * the callers' JSONException handling leaves their lists empty.
 */
public class JSONParserAsync {
	Context context;
	int kind;

	public JSONParserAsync(Context context, String url, int kind) {
		this.context = context;
		this.kind = kind;
	}

	public JSONObject makeHttpRequest1(final String url, final String method, final List<NameValuePair> params) {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return request(url, method, params);
			}
		});
		new Thread(task).start();
		try {
			String response = task.get();
			JSONObject json = new JSONObject(response);
			if (kind == 1) {
				// the same place that getCacheDirectory of the screens resolves
				File dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
						? context.getExternalFilesDir("") : context.getFilesDir();
				FileOutputStream out = new FileOutputStream(new File(dir, "menu"));
				out.write(response.getBytes("UTF-8"));
				out.close();
			}
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	private String request(String url, String method, List<NameValuePair> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : params) {
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setRequestMethod(method);
		if (method.equals("POST")) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		StringBuilder response = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			response.append(line).append('\n');
		}
		reader.close();
		return response.toString();
	}
}
