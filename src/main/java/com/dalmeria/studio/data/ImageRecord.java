/*
 * Describes one image, given by URL or by absolute local path, with a requested size, a density
 * factor and a resize mode, and loads it into an ImageView. showImage sets the placeholder, then
 * either reuses a drawable this record still weakly holds or starts an AsyncTask that runs
 * syncLoad. syncLoad reads the disk cache file under .thumbs if it exists. Otherwise it fetches
 * the image through the resizing URL from getManicureUrl, or decodes the local file with
 * subsampling, and then writes it to the cache. Tasks in flight are kept in a static Record keyed
 * by URL so cancelLoading(url) can stop them. A failed load is retried up to MAX_TRIES before the
 * loading listener gets onError(-1).
 */
package com.dalmeria.studio.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dalmeria.studio.FlushedInputStream;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.LogCat;
import com.dalmeria.studio.RemoteContent;
import com.dalmeria.studio.TaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ImageRecord extends LinkedHashMap<String, Object>
{
 private static final long serialVersionUID = 1L;
 private static final boolean DEBUG = false;
 public static final String URL_MANICURE = "http://manicure.example/";
 public static final String MODE_NONE = null;
 public static final String MODE_CLIP = "clip";
 public static final String MODE_WRAP = "wrap";
 public static final String MODE_MATCH = "match";

 /**
  * Shared by every record and keyed by URL. Each task removes its own entry when it finishes or is
  * cancelled.
  */
 private static final Record mTasks = new Record();

 /**
  * Includes the first attempt: tries 0, 1 and 2 run, and when try 2 fails, 3 < 3 is false, so the
  * error is logged instead of a fourth try.
  */
 private final int MAX_TRIES = 3;
 private TaskListener<Drawable> mOnLoadingCompleteListener;

 protected String mURL;
 private int mAnimationResource = android.R.anim.fade_in;
 protected String mBackgoundColor = null;
 protected Integer mQuality = null;
 protected boolean mLocal;
 protected final String mMode;
 /**
  * Multiplies the requested width and height wherever pixels are needed: the view's layout size,
  * the local decode size and the size sent to the resizing service.
  */
 protected final float mDensity;
 private Bitmap.CompressFormat mFormat = null;

 private final String mUniqueId;
 /**
  * Holds only the entry for mUniqueId. Once the drawable is garbage-collected, tryCache returns
  * null and the image is loaded again.
  */
 private final HashMap<String, WeakReference<Drawable>> mDrawableSoftReference = new HashMap<String, WeakReference<Drawable>>();
 private AsyncTask<Object, File, BitmapDrawable> mTask = null;

 public int mWidth;
 public int mHeight;

 public ImageRecord(String source, Integer width, Integer height, Boolean retina, String mode)
 {
  super();
  setURL(source);

  mWidth = width != null ? width.intValue() : 0;
  mHeight = height != null ? height.intValue() : 0;
  // retina is unboxed, so it must not be null.
  mDensity = retina.booleanValue() ? Global.getDensity() : 1.0f;
  // A mode only takes effect when both sides are given. For example, 100 x 0 with "clip" becomes
  // MODE_NONE.
  mMode = mWidth == 0 || mHeight == 0 ? MODE_NONE : mode;
  // Must come last, because toString reads mURL, mWidth and mMode, which are set above.
  mUniqueId = toString();
 }

 private boolean useCache = true;
 private String mCacheName = null;

 private void setURL(String src)
 {
  if (src != null)
  {
   // A leading slash marks a local file path, which is kept as given; anything else goes through
   // Global.validURL. A null source leaves mURL null and mLocal false.
   mLocal = (src.length() > 0 && src.charAt(0) == '/');
   mURL = (mLocal ? src : Global.validURL(src)).replaceAll("#.*", "");
  }
 }

 private Integer mPreloader = null;

 public ImageRecord setPreloader(int resourceId)
 {
  mPreloader = resourceId;
  return this;
 }

 public boolean showImage(final ImageView imageView)
 {
  return showImage(imageView, 0);
 }

 private Listener mListener;

 public static interface Listener
 {
  public Drawable onImageLoad(ImageView imageView, Drawable drawable);
 }

 private boolean showImage(final ImageView imageView, int tries)
 {
  // Only the wrap and match modes resize the view. For example, 100x50 at density 2 gives a layout
  // of 200x100 pixels. The view must already have layout params.
  if (mMode != MODE_NONE && mMode != MODE_CLIP)
  {
   if (mWidth != 0 && mHeight != 0)
   {
    imageView.getLayoutParams().width = (int) (mWidth * mDensity);
    imageView.getLayoutParams().height = (int) (mHeight * mDensity);
   }
  }

  // Clears or replaces whatever a recycled view was showing before any load starts.
  if (mPreloader != null && mPreloader.intValue() > 0)
   imageView.setImageResource(mPreloader);
  else
   imageView.setImageDrawable(null);

  // An empty or missing URL leaves only the placeholder and returns false.
  if (mURL == null || mURL.equals(""))
   return false;

  // Marks the view with this URL. applyImage compares against it and drops a result once the view
  // has been given another URL.
  imageView.setContentDescription(mURL);

  // A drawable still held is shown at once; otherwise the load runs asynchronously and the method
  // returns before it finishes.
  final Drawable d = tryCache();
  if (d != null)
  {
   applyImage(imageView, d, false);
   return true;
  }
  else
  {
   try
   {
    getDrawable(imageView.getContext(), new ImageDownloaderListener()
    {
     @Override
     public void onComplete(BitmapDrawable b, boolean cache)
     {
      applyImage(imageView, b, false);

      if (mOnLoadingCompleteListener != null)
       mOnLoadingCompleteListener.onSuccess(b);
     }
    }, 0);
   }
   catch (Exception e)
   {
    LogCat.warning("Image record could not apply the image");
    e.printStackTrace();
   }
  }

  // True means an image was shown or a load was started, not that the image is visible yet.
  return true;
 }

 @SuppressLint("NewApi")
 protected void getDrawable(final Context context, final ImageDownloaderListener imageDownloadListener, final int tries) throws IOException
 {
  // A task is started only when a connection is reported; without one, nothing happens, including
  // for local and cached files.
  if (Global.hasNetworkConnection(context))
  {
   mTask = new AsyncTask<Object, File, BitmapDrawable>()
   {
    @Override
    protected BitmapDrawable doInBackground(Object... params)
    {
     BitmapDrawable b = null;
     try
     {
      // A FileNotFoundException (the remote read returned null) is swallowed quietly. Other
      // exceptions are printed. Both leave b null, which onPostExecute treats as a failed try.
      b = syncLoad(context);
     }
     catch (FileNotFoundException e)
     {
     }
     catch (Exception e)
     {
      e.printStackTrace();
     }
     return b;
    }

    @Override
    protected void onCancelled()
    {
     mTasks.remove(mURL);
    }

    @Override
    protected void onPostExecute(BitmapDrawable b)
    {
     // The entry is removed before a retry, because the retry registers a new task under the same
     // URL.
     mTasks.remove(mURL);
     if (b != null)
      imageDownloadListener.onComplete(b, false);
     else if (tries + 1 < MAX_TRIES)
     {
      try
      {
       // The retry starts a fresh task right away with the same listener and a try count one
       // higher.
       getDrawable(context, imageDownloadListener, tries + 1);
      }
      catch (IOException e)
      {
       e.printStackTrace();
       logError();
      }
     }
     else
     {
      LogCat.warning("Image record could not apply bitmap after " + (tries + 1) + " tries: " + mURL);
      logError();
     }
    }
   };

   // Registered by URL, so cancelLoading(url) finds it.
   mTasks.put(mURL, mTask);

   // On API 11 and later, tasks run in the parallel pool, so several images can load at once.
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
   {
    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }
   else
    mTask.execute();
  }
 }

 /**
  * Blocking: the remote read and the file I/O run on the calling thread. An existing cache file
  * wins. Otherwise the source is fetched or decoded, then saved to the cache when a cache file
  * could be determined.
  */
 public BitmapDrawable syncLoad(Context context) throws IOException, FileNotFoundException
 {
  Bitmap b = null;
  final File local = getCacheStorage(context);
  final String url = getManicureUrl();

  // A cached file is decoded as stored, with no further scaling.
  if (local != null && local.exists() && !local.isDirectory())
   b = readBitmapFromFile(local);
  else
  {
   if (!mLocal)
   {
    // url is the resizing service URL when a size was given, and the plain URL otherwise.
    b = RemoteContent.readImage(url);
    if (b == null)
     throw new FileNotFoundException();
   }
   else
    b = decodeScaledFile(mURL, (int) (mWidth * mDensity), (int) (mHeight * mDensity));

   if (local != null && b != null)
    saveBitmap(b, local);
   else
    LogCat.verbose("Cache file could not be determined.");
  }

  // A file that could not be read or decoded gives no drawable, which counts as a failed try.
  return b == null ? null : new BitmapDrawable(context.getResources(), b);
 }

 private void logError()
 {
  if (mOnLoadingCompleteListener != null)
   mOnLoadingCompleteListener.onError(-1);
 }

 /**
  * Doubles the factor while both halves, divided by it, stay above the request. For example,
  * 1000x800 with a request of 200x200: halves 500 and 400; factor 2 gives 250 and 200, and 200 >
  * 200 fails, so the result is 2. options must already hold outWidth and outHeight from a
  * bounds-only decode.
  */
 public static BitmapFactory.Options calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
 {
  final int height = options.outHeight;
  final int width = options.outWidth;
  int inSampleSize = 1;

  if (height > reqHeight || width > reqWidth)
  {
   final int halfHeight = height / 2;
   final int halfWidth = width / 2;

   while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
    inSampleSize *= 2;
  }

  options.inSampleSize = inSampleSize;
  options.inJustDecodeBounds = false;
  return options;
 }

 public static int getScreenWidth(Context context)
 {
  WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  @SuppressWarnings("deprecation")
  Display display = wm.getDefaultDisplay();
  return display.getWidth();
 }

 public static int getScreenHeight(Context context)
 {
  WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  @SuppressWarnings("deprecation")
  Display display = wm.getDefaultDisplay();
  return display.getHeight();
 }

 public ImageRecord setListener(Listener listener)
 {
  mListener = listener;
  return this;
 }

 public void setOnLoadingCompleteListener(TaskListener<Drawable> listener)
 {
  mOnLoadingCompleteListener = listener;
 }

 /**
  * The Listener may replace the drawable, and its return value is what gets stored and shown. A
  * view with no description is accepted.
  */
 public void applyImage(ImageView v, Drawable d, boolean withAnimation)
 {
  if (d != null)
  {
   if (mListener != null)
    d = mListener.onImageLoad(v, d);
   if (v.getContentDescription() == null || v.getContentDescription().equals(mURL))
   {
    Drawable b = putDrawable(d);
    v.setImageDrawable(b);

    if (withAnimation && mAnimationResource != 0)
    {
     Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), mAnimationResource);
     if (this.mAnimationListener != null)
      fadeInAnimation.setAnimationListener(this.mAnimationListener);
     // Keeps the view at the animation's last frame once the animation ends.
     fadeInAnimation.setFillAfter(true);
     v.startAnimation(fadeInAnimation);
    }
   }
  }
 }

 /**
  * By default, success goes straight to the loading-complete listener; the anonymous subclasses
  * override this to apply or forward the drawable.
  */
 private abstract class ImageDownloaderListener
 {
  public void onComplete(BitmapDrawable b, boolean cache)
  {
   if (mOnLoadingCompleteListener != null)
    mOnLoadingCompleteListener.onSuccess(b);
  }
 }

 public ImageRecord clone(String url)
 {
  // Copies the size, mode and retina flag (recovered as mDensity != 1.0). The preloader,
  // listeners, cache options, quality, background and format are not copied.
  ImageRecord record = new ImageRecord(url == null ? mURL : url, mWidth, mHeight, mDensity != 1.0f, mMode);
  return record;
 }

 public static void setImage(Record rawData, String column, ImageRecord record)
 {
  // The column's current value becomes the clone's URL; a null value keeps the template's URL.
  rawData.put(column, record.clone(rawData.get(column)));
 }

 public static void setImage(RecordSet rawRecords, String column, ImageRecord record)
 {
  for (Record data : rawRecords)
   setImage(data, column, record);
 }

 private File getCacheStorage(Context context)
 {
  if (!useCache)
   return null;

  String cacheName = mCacheName;
  if (cacheName == null)
  {
   // Without "://", indexOf returns -1 and the cut starts at index 2, so "/sdcard/x.png" becomes
   // "dcard/x.png".
   String url = mURL.subSequence(mURL.indexOf("://") + 3, mURL.length()).toString();
   String connector = getConnector(mMode);
   String filename = url.split("/")[url.split("/").length - 1];
   // Every occurrence of the last path segment in url is replaced, and the characters |, < and >
   // become underscores.
   cacheName = url.replace(filename, mWidth + connector + mHeight + "_" + filename).replaceAll("[|<>]", "_");
  }

  // Uses the external cache when storage is mounted and available, and the internal cache
  // otherwise.
  File localCache = ("mounted".equals(Environment.getExternalStorageState()) && context.getExternalCacheDir() != null) ? context.getExternalCacheDir()
    : context.getCacheDir();

  String name = localCache.getPath() + File.separator + ".thumbs" + File.separator + cacheName;
  // A path over 127 characters is replaced by the MD5 of cacheName. It keeps the first jpg, jpeg,
  // bmp, png or gif extension found, so saveBitmap can still pick a format.
  if (name.length() > 127)
  {
   String ext = "";
   name = localCache.getPath() + File.separator + ".thumbs" + File.separator + Global.md5(cacheName);

   // long paths fall back to an MD5 name, keeping the image extension
   ArrayList<String> match = Global.match("\\.(jpe?g|bmp|png|gif)\\b", cacheName, 2);
   if (match != null && match.size() > 0)
    ext = match.get(0);
   name += ext;
  }

  try
  {
   // The check runs on the decoded path, so %-escapes such as %2F have already turned into
   // characters before containment is tested.
   final File file = new File(URLDecoder.decode(name, "UTF-8"));
   final File base = new File(URLDecoder.decode(localCache.getPath() + File.separator + ".thumbs", "UTF-8"));
   if (isInsideDirectory(base, file))
    return file;
  }
  catch (UnsupportedEncodingException e)
  {

  }
  return null;
 }

 /**
  * Canonical paths resolve ".." and links. Appending the separator keeps a sibling such as
  * ".thumbsX" from matching the prefix. An I/O error counts as outside.
  */
 private static boolean isInsideDirectory(File base, File file)
 {
  try
  {
   final String basePath = base.getCanonicalPath() + File.separator;
   return file.getCanonicalPath().startsWith(basePath);
  }
  catch (IOException e)
  {
   return false;
  }
 }

 /**
  * Returns null for local files and the raw URL when no size is set. For example, 100x50 at
  * density 2 with clip and quality 70 gives "...?size=200x100&mode=clip&q=70&src=<url>". A side of
  * 0 is left empty, as in "size=200x". '&' in the source becomes %26 so it does not split the
  * query.
  */
 protected String getManicureUrl() throws IllegalArgumentException
 {
  if (mLocal)
   return null;
  else if (mWidth != 0 || mHeight != 0)
  {
   final int w = (int) (mWidth * mDensity);
   final int h = (int) (mHeight * mDensity);

   String url = URL_MANICURE + "?size=" + (w != 0 ? w : "") + "x" + (h != 0 ? h : "");
   if (mMode != MODE_NONE)
    url += "&mode=" + mMode;
   if (mBackgoundColor != null)
    url += "&bg=" + mBackgoundColor;
   if (mQuality != null)
    url += "&q=" + mQuality;
   url += "&src=" + mURL.replace("&", "%26");

   return url;
  }

  return mURL;
 }

 /**
  * Returns null when the file's contents cannot be decoded.
  */
 public Bitmap readBitmapFromFile(File file) throws IOException
 {
  System.gc();

  Bitmap b = null;

  FileInputStream stream = new FileInputStream(file);
  b = BitmapFactory.decodeStream(new FlushedInputStream(stream));
  stream.close();

  return b;
 }

 /**
  * Format order: mFormat if set, then the file's extension (jpg, jpeg, gif or bmp become JPEG; png
  * becomes PNG), then a .jpg or .png found elsewhere in the path. With no format found, nothing is
  * written and only a warning is logged. Images are saved at quality 80.
  */
 private void saveBitmap(Bitmap b, File file)
 {
  final String filename = file.getAbsolutePath();

  Bitmap.CompressFormat format = mFormat;
  try
  {
   file.getParentFile().mkdirs();

   if (format == null)
   {
    final String ext = filename.substring(filename.lastIndexOf('.') + 1);
    if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("bmp"))
     format = Bitmap.CompressFormat.JPEG;
    else if (ext.equals("png"))
     format = Bitmap.CompressFormat.PNG;
    else if (Global.match("\\.jpe?g\\b", filename, 2) != null)
     format = Bitmap.CompressFormat.JPEG;
    else if (Global.match("\\.png\\b", filename, 2) != null)
     format = Bitmap.CompressFormat.PNG;
   }

   if (format == null)
    throw new IOException("Uknown filetype for file: " + filename);

   final File dir = new File(filename).getParentFile();
   dir.mkdirs();

   FileOutputStream out = new FileOutputStream(filename);
   b.compress(format, 80, out);
   out.flush();

   out.close();
  }
  catch (Exception e)
  {
   LogCat.warning("Error saving image to: " + filename);
   e.printStackTrace();
  }
 }

 /**
  * Uses the smaller of the rounded ratios. For example, 1000x800 into 300x300: round(3.33) = 3 and
  * round(2.67) = 3, so the sample size is 3. A 0 side or an image that already fits decodes at
  * full size.
  */
 public static Bitmap decodeScaledFile(String pathName, int requiredWidth, int requiredHeight)
 {
  BitmapFactory.Options options = null;

  options = getImageOriginalDimension(pathName);

  final int width = options.outWidth;
  final int height = options.outHeight;

  // With no size asked (0 x 0) the file decodes whole.
  if (requiredWidth > 0 && requiredHeight > 0 && (height > requiredHeight || width > requiredWidth))
  {
   final int widthRatio = Math.round((float) width / (float) requiredWidth);
   final int heightRatio = Math.round((float) height / (float) requiredHeight);

   options.inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
  }

  options.inJustDecodeBounds = false;
  return BitmapFactory.decodeFile(pathName, options);
 }

 /**
  * Reads only the header, so outWidth and outHeight are filled without allocating pixels; they are
  * -1 if the file cannot be decoded.
  */
 public static BitmapFactory.Options getImageOriginalDimension(String pathName)
 {
  BitmapFactory.Options options = new BitmapFactory.Options();
  options.inSampleSize = 1;
  options.inJustDecodeBounds = true;

  BitmapFactory.decodeFile(pathName, options);

  return options;
 }

 /**
  * Changes the cache file name and the requested size, but not the mode or mUniqueId chosen at
  * construction.
  */
 public void setWidth(int width)
 {
  this.mWidth = width;
 }

 public void setHeight(int height)
 {
  this.mHeight = height;
 }

 public void disableCache()
 {
  useCache = false;
 }

 /**
  * The forced name still goes through the .thumbs prefix, the 127-character limit and the
  * directory check.
  */
 public void setForcedCacheFilename(String filename)
 {
  mCacheName = filename;
 }

 public void setForcedExtension(Bitmap.CompressFormat format)
 {
  mFormat = format;
 }

 public String getURL()
 {
  return mURL;
 }

 public String getUniqueIdentifier()
 {
  return mUniqueId;
 }

 public String getBackgoundColor()
 {
  return mBackgoundColor;
 }

 public void setBackgoundColor(String backgoundColor)
 {
  this.mBackgoundColor = backgoundColor;
 }

 public void setQuality(Integer quality)
 {
  this.mQuality = quality;
 }

 public Integer getQuality()
 {
  return mQuality;
 }

 public void setFormat(Bitmap.CompressFormat format)
 {
  this.mFormat = format;
 }

 public Bitmap.CompressFormat getFormat()
 {
  return mFormat;
 }

 public void setAnimation(Animation a)
 {
  if (a == null)
   setAnimation(0);
 }

 public void setAnimation(int animationId)
 {
  mAnimationResource = animationId;
 }

 /**
  * wrap gives "w", clip gives "c", and anything else gives "x". These keep cache names and
  * identifiers for different modes apart.
  */
 private String getConnector(String mode)
 {
  if (mode != null)
  {
   if (mode.equals(MODE_WRAP))
    return "w";
   else if (mode.equals(MODE_CLIP))
    return "c";
  }
  return "x";
 }

 @Override
 public String toString()
 {
  if (mURL == null || mURL.equals(""))
   return "";
  return mURL + "#ImageRecord " + mWidth + getConnector(mMode) + mHeight;
 }

 private Animation.AnimationListener mAnimationListener;

 public void setAnimationListener(Animation.AnimationListener animationListener)
 {
  this.mAnimationListener = animationListener;
 }

 @Override
 public boolean isEmpty()
 {
  return (mURL == null || mURL == "");
 }

 private Drawable putDrawable(Drawable drawable)
 {
  mDrawableSoftReference.put(mUniqueId, new WeakReference<Drawable>(drawable));
  return drawable;
 }

 private Drawable tryCache()
 {
  // Returns null when no entry exists or the weakly held drawable has been collected.
  return (mDrawableSoftReference != null && mDrawableSoftReference.containsKey(mUniqueId)) ? mDrawableSoftReference.get(mUniqueId).get() : null;
 }

 /**
  * Interrupts only the last task this record started; its onCancelled removes the URL's registry
  * entry.
  */
 public boolean cancelLoading()
 {
  if (mTask != null && !mTask.isCancelled())
  {
   mTask.cancel(true);
   return true;
  }

  return false;
 }

 /**
  * Cancels whatever task is registered under the URL, without interrupting it, and removes the
  * entry first.
  */
 public static boolean cancelLoading(String url)
 {
  try
  {
   final AsyncTask<Object, File, BitmapDrawable> t = (AsyncTask<Object, File, BitmapDrawable>) mTasks.getObject(url);
   if (t != null)
   {
    mTasks.remove(url);
    return t.cancel(false);
   }
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }

  return false;
 }

 /**
  * Loads without an ImageView. On success the drawable goes to t. After all tries fail, logError
  * notifies only the loading-complete listener.
  */
 public void getDrawable(Context context, final TaskListener<BitmapDrawable> t)
 {
  try
  {
   getDrawable(context, new ImageDownloaderListener()
   {
    @Override
    public void onComplete(BitmapDrawable b, boolean cache)
    {
     if (t != null)
      t.onSuccess(b);
    }
   }, 0);
  }
  catch (IOException e)
  {
   e.printStackTrace();
   t.onError(-1);
  }
 }

 /**
  * Draws a circle of radius width/2 at the centre and then draws the bitmap with SRC_IN, so only
  * pixels inside the circle keep their colour and the corners stay transparent.
  */
 public static Bitmap getCroppedBitmap(BitmapDrawable drawable)
 {
  if (drawable != null && drawable.getBitmap() != null)
  {
   Bitmap b = drawable.getBitmap();
   int width = b.getWidth();
   int height = b.getHeight();

   Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
   Canvas canvas = new Canvas(output);

   final int color = 0xff424242;
   final Paint paint = new Paint();
   final Rect rect = new Rect(0, 0, width, height);

   paint.setAntiAlias(true);
   canvas.drawARGB(0, 0, 0, 0);
   paint.setColor(color);
   canvas.drawCircle(width / 2, height / 2, width / 2, paint);

   paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
   canvas.drawBitmap(b, rect, rect, paint);

   return output;
  }

  return null;
 }
}
