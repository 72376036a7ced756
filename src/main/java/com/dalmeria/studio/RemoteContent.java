package com.dalmeria.studio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.XMLNode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods available to fetch content (JSON,XML)  from remote HTTP sources.
 *
 */
public class RemoteContent {

  public static final int XML = 0, JSON = 1;
  public static final int MAX_TRIES = 3;

  private static int tryCounter = 0;

  /**
   * Method for fetching remote content as InputStream.
   *
   * @param url Remote source URL.
   *
   * @return InputStream specified by the remote source.
   */
  public static InputStream fetch(String url) throws IOException {
    DefaultHttpClient httpClient = new DefaultHttpClient();

    HttpGet request = new HttpGet(url.replace(
      " ",
      "%20"
    ).replace(
      "^",
      "%5E"
    ));
    HttpResponse response = httpClient.execute(request);
    return response.getEntity().getContent();
  }

  /**
   * Download an input stream from the given url as a byte array
   *
   * @param url given url
   *
   * @return byte array of the input stream
   */
  public static byte[] readBinary(String url) throws IOException {

    // validate the url
    url = Global.validURL(url);

    LogCat.info("Reading binary data from: " + url);

    ByteArrayBuffer baf = new ByteArrayBuffer(1024);

    // read the inputstream
    URL u = new URL(url);
    URLConnection ucon = u.openConnection();

    InputStream is = ucon.getInputStream();
    BufferedInputStream bis = new BufferedInputStream(
      is,
      8192
    );

    for (int current = 0; (current = bis.read()) != -1; ) {
      baf.append((byte) current);
    }
    bis.close();

    return baf.toByteArray();
  }

  /**
   * Read a file from given url and save it in the storage. This returns the full path of the downloaded file.
   *
   * @param context the context
   * @param url given url
   * @param fileName the file path
   *
   * @return String full path of the downloaded file
   */
  public static String downloadToFilesystem(Context context, String url, String fileName) throws IOException, UnsupportedEncodingException {

    // validate the url
    url = Global.validURL(url);

    String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    File file = new File(URLDecoder.decode(downloadDir + File.separator + fileName, "UTF-8"));

    // create the parent directory, if not exists
    new File(file.getParent()).mkdirs();

    FileOutputStream fos = new FileOutputStream(file);

    LogCat.verbose("Reading binary data from: " + url + " to " + file.getAbsolutePath());

    URL u = new URL(url);
    URLConnection ucon = u.openConnection();

    InputStream is = ucon.getInputStream();
    byte[] buffer = new byte[1024];
    int readed;
    while ((readed = is.read(buffer)) != -1) {
      fos.write(buffer, 0, readed);
    }
    is.close();
    fos.close();

    return file.getAbsolutePath();
  }

  /**
   * Asynchronously read image from remote URL. This saves the drawable to cache for faster acces.
   * <p/>
   * This asynchronous version loads the drawable in the new thread and assigns to the handler class.
   *
   * @param handler the view handling the image
   * @param link URL of the image.
   */
  public static void readImage(final Context context, final ImageView handler, final String link) {

    readImage(context, handler, link, null);
  }

  /**
   * See also: {@link com.dalmeria.studio.RemoteContent#readImage(android.content.Context, android.widget.ImageView, String)}.
   *
   * <p/>
   * This version allows to override the loading image.
   *
   * @param handler the view handling the image
   * @param link the link of the image
   * @param placeHolderResId the new loading image resource id
   */
  public static void readImage(final Context context, final ImageView handler, final String link, Integer placeHolderResId) {

    final String cleanURL = Global.validURL(link);

    final Drawable cached = (Drawable) Cache.get("RemoteContent_drawable:" + cleanURL);

    if (cached != null) {
      handler.setImageDrawable(cached);
      return;
    }

    handler.setImageResource(
      placeHolderResId == null ? context.getResources().getIdentifier(
        "ic_launcher",
        "drawable",
        context.getPackageName()
      ) : placeHolderResId
    );
    handler.setContentDescription(cleanURL);

    if (cleanURL != "") {
      final Handler asyncHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {

          // we should not continue if the loading image was overridden
          if (!cleanURL.equals(handler.getContentDescription())) {
            return;
          }

          Drawable drawable = (Drawable) message.obj;
          handler.setImageDrawable(drawable);

          Cache.put(
            "RemoteContent_drawable:" + cleanURL,
            drawable,
            null
          );
        }
      };

      new Thread() {

        @Override
        public void run() {

          try {
            InputStream aux = fetch(cleanURL);

            if (aux != null) {
              Drawable drawable = Drawable.createFromStream(
                aux,
                "src"
              );
              Message msg = asyncHandler.obtainMessage(
                1,
                drawable
              );
              asyncHandler.sendMessage(msg);
            }
            aux.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }.start();
    }

  }

  /**
   * See also: {@link com.dalmeria.studio.RemoteContent#readImage(android.content.Context, android.widget.ImageView, String)}
   * <p/>
   * This version returns a Bitmap instance.
   *
   * @param url URL of the image.
   */
  public static Bitmap readImage(String url) throws IOException {

    try {
      // validate the url
      url = Global.validURL(url);

      LogCat.verbose("Reading image as bitmap from: " + url);

      URL aURL = new URL(url);
      InputStream is = aURL.openStream();

      Bitmap bm = BitmapFactory.decodeStream(new FlushedInputStream(is));

      is.close();
      return bm;
    } catch (FileNotFoundException e) {
      return null;
    }

  }

  /**
   * Load a String value from remote URL.
   *
   * @param url The URL of the resource you are requesting.
   *
   * @return Content found in remote URL.
   */
  public static String readText(String url) throws MalformedURLException, IOException {

    // validate the url
    url = Global.validURL(url);

    LogCat.info("Reading text from: " + url);

    // parse the data
    return parseText(new URL(url).openStream());
  }

  /**
   * Read Record from given URL by first parsing it as XML and then converting as Record.
   *
   * @param file URL of the XML file.
   *
   * @return Makes the remote XML content into Record.
   */
  public static Record readXML(String file) throws Exception {

    return readXML(
      file,
      null,
      null,
      null
    );
  }

  /**
   * Read a Record from remote URL using POST method.
   *
   * @param file The source URL from where to read the data.
   * @param salt The salt to used to encode data (has to match the salt on the server).
   * @param data All the data which needs to be send and is transformed into Record.
   *
   * @return The response of the server and parsed as Record.
   */
  public static Record readXML(String file, String salt, Record data, Context context) throws Exception {

    return read(
      XML,
      file,
      salt,
      data,
      context
    );
  }

  /**
   * Read a Record from remote URL using POST method.
   *
   * @param file The source URL from where to read the data.
   * @param salt The salt to used to encode data (has to match the salt on the server).
   * @param data All the data which needs to be send and is transformed into Record.
   *
   * @return The response of the server and parsed as Record.
   */
  public static Record readJSON(String file, String salt, Record data, Context context) throws IOException, JSONException {

    return read(
      JSON,
      file,
      salt,
      data,
      context
    );
  }

  private static String parseText(InputStream is) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
    StringBuilder obj = new StringBuilder();

    // A failed read reaches the caller, not a part of the text
    String line = null;
    while ((line = reader.readLine()) != null) {
      obj.append(line + "\n");
    }

    String rv = obj.toString();

    LogCat.verbose(rv);
    return rv;
  }

  /**
   * Parses a full XML document from remote location and returns it as XML node.
   * <p/>
   * For now, it uses XMLPullParser.
   *
   * @param inputStream Stream of the document which needs to be parsed.
   */
  public static XMLNode parseXML(InputStream inputStream) throws IOException {
    XMLNode.PullHandler handler = (new XMLNode()).new PullHandler();

    if (LogCat.isDebugValue(Log.WARN)) {
      return handler.parse(new ByteArrayInputStream(parseText(inputStream).getBytes()));
    } else {
      return handler.parse(inputStream);
    }
  }

  /**
   * Parses a full JSON document from remote location and returns it as JSON object.
   *
   * @param inputStream Stream of the document which needs to be parsed.
   */
  public static JSONObject parseJSON(InputStream inputStream) throws IOException, JSONException {

    // open input stream first
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 8192);
    StringBuilder obj = new StringBuilder();
    String line = "";

    // read line by line
    while ((line = reader.readLine()) != null) {

      // skip a weirdly found char on string start
      if (line.startsWith("\uFEFF")) {
        line = line.substring(1);
      }

      // feed them into a string builder object
      obj.append(line);
    }

    LogCat.verbose(obj.toString());

    JSONObject value;

    try {
      // parse the string builder object into a JSON object
      value = new JSONObject(obj.toString());
    } catch (JSONException e) {
      // try to parse as an Array
      JSONArray arr = new JSONArray(obj.toString());
      value = new JSONObject();
      value.accumulate(
        "array",
        arr
      );
    } catch (Exception e) {
      // if failed, print out the stack trace
      e.printStackTrace();
      value = null;
    }

    return value;
  }

  private static Record read(int mode, String file, String salt, Record data, Context context) throws IOException, JSONException {
    Record rv = null;

    // validate the URL
    file = Global.validURL(file);

    if (file != null) {

      LogCat.info("Reading JSON from: " + file);

      try {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String ip = pref.getString(
          "myIp",
          "127.0.0.1"
        );

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpUriRequest request = null;

        if (data != null) {
          HttpEntity en = createPostEntity(
            data,
            salt,
            ip
          );

          HttpPost postRequest = new HttpPost(file);
          postRequest.setEntity(en);
          request = postRequest;
        } else {
          request = new HttpGet(file);
        }

        Global.startTimer("Reading from remote content - " + file);

        HttpResponse response = httpClient.execute(request);

        InputStream inputStream = response.getEntity().getContent();

        LogCat.debug("Loaded in: " + Global.endTimer("Reading from remote content - " + file) + "ms");

        switch (mode) {
          case JSON:
            rv = new Record(parseJSON(inputStream));
            break;
          case XML:
            rv = parseXML(inputStream).toRecord();
        }

        inputStream.close();

        // check for error code
        if (rv.getObject("meta") != null) {
          Record dmeta = rv.getRecord("meta");

          if (dmeta != null) {
            boolean changeIP = false;

            String newIP = dmeta.get("ip");
            if (newIP != null && !newIP.equals(ip)) {
              // Save new IP address
              changeIP = true;
              pref.edit().putString(
                "myIp",
                newIP
              ).commit();
              LogCat.info("IP changed to " + newIP);
            }

            String error = dmeta.get("error");
            if (tryCounter++ < MAX_TRIES && !error.equals("") && changeIP == true) {
              LogCat.verbose("Trying again with new IP");
              return read(
                mode,
                file,
                salt,
                data,
                context
              );
            }

            if (!error.equals("")) {
              LogCat.warning("Received error " + error);
            }
          }
        } else {
          LogCat.verbose("No meta tag in the response");
        }

        tryCounter = 0;
      } catch (IOException e) {
        e.printStackTrace();
        tryCounter = 0;
        throw e;
      } catch (JSONException e) {
        e.printStackTrace();
        tryCounter = 0;
        throw e;
      }
    } else {
      tryCounter = 0;
    }

    return rv;
  }

  /**
   * Appends a hash code to an existing Record using an MD5 hash of incoming HTTP post and a <code>salt</code>.
   * The access point of the server needs to have the same code for this to work. The <code>token</code> element is removed beforehand as it
   * might containe a previous version generated hashcode.
   *
   * @param data The data object to be actually send over HTTP with POST as files and query arguments.
   * @param salt Secret key salt
   * @param ip Possible invalid IP address. This is satisfied from remote URL (therefore <code>meta.ip</code>).
   *
   * @return <code>Record</code> instance to be merged with the data instance
   */
  protected static Record appendPost(Record data, String salt, String ip) {
    Record ddata = new Record();

    if (salt != null) {
      data.remove("token");

      StringBuilder encoded = new StringBuilder("");
      Set<Entry<String, Object>> entries = data.entrySet();
      for (Entry<String, Object> entry : entries) {
        Object val = entry.getValue();

        if (!(val instanceof File)) {
          encoded.append(val != null ? entry.getValue().toString() : "");
        }
      }
      encoded.append(salt).append(ip);

      String token = Global.md5(encoded.toString());
      ddata.put("token",token);
    }

    return ddata;
  }

  private static HttpEntity createPostEntity(Record data, String salt, String ip) {
    if (salt != null || data != null) {
      Record ddata = data.merge(appendPost(data, salt, ip));
      LogCat.debug("POST: " + ddata.toString());
      LogCat.verbose("Using IP: " + ip);
    }

    Map<String, File> fileMap = new HashMap<String, File>();
    List<NameValuePair> parts = new ArrayList<NameValuePair>();

    // Go through the POST key/value pairs and check their types
    if (data != null) {
      Set<Entry<String, Object>> entries = data.entrySet();
      for (Entry<String, Object> entry : entries) {
        Object val = entry.getValue();
        if (val instanceof File) {
          // add file to the map
          fileMap.put(
            entry.getKey(),
            (File) entry.getValue()
          );
        } else {
          // add value to the string parameters
          parts.add(new BasicNameValuePair(entry.getKey(), val != null ? val.toString() : ""));
        }
      }
    }

    if (fileMap.isEmpty()) {
      try {
        return new UrlEncodedFormEntity(
          parts,
          "UTF-8"
        );
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

}
