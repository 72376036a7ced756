/*
 * Process-wide LRU cache of drawables keyed by string, with its budget in kilobytes. getInstance
 * recomputes mMaxMemory as half the maximum heap in KB on each call, but only the first call
 * creates the instance, so the budget is fixed then.
 */
package com.dalmeria.studio.data;

import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

public class LabmdaBuffer extends LruCache<String, Drawable>
{
 private static LabmdaBuffer mInstance;
 public static int mMaxMemory;

 public LabmdaBuffer(int maxSize)
 {
  super(maxSize);
 }

 public static LabmdaBuffer getInstance()
 {
  LabmdaBuffer.mMaxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024) / 2;
  if (mInstance == null)
   mInstance = new LabmdaBuffer(mMaxMemory);

  return mInstance;
 }

 public void addDrawable(String key, Drawable value)
 {
  // An existing key keeps its drawable; a second add with the same key is ignored.
  if (getDrawableFromMemCache(key) == null)
   this.put(key, value);
 }

 @Override
 protected int sizeOf(String key, Drawable value)
 {
  return getDrawableSize(value) / 1024;
 }

 public Drawable getDrawableFromMemCache(String key)
 {
  return this.get(key);
 }

 public static int sizeOfCache()
 {
  if (mInstance != null)
   return mInstance.size();

  return 0;
 }

 private int getDrawableSize(Drawable drawable)
 {
  int pixels;
  int width = drawable.getIntrinsicWidth();
  int height = drawable.getIntrinsicHeight();
  // For example, 1000x1000 pixels gives 8,000,000 bytes, or 7812 KB. A drawable without an
  // intrinsic size weighs 1.
  if (width != -1 && height != -1)
   pixels = width * height;
  else
   // no intrinsic size available
   return 1;

  final int bytesPerPixel = 8;
  return pixels * bytesPerPixel;
 }
}
