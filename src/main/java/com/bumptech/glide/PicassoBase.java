/*
 * Static facade over Glide: most methods forward straight to a Glide static call or to the object
 * that Glide.q or Glide.Q returns for a context. It also holds two pieces of shared static state,
 * the Glide object in b and an InputStreamWrapper set by A and read by p. b is assigned only by s,
 * which m calls first, while l, C and i read b directly, so they need m or s to have run
 * beforehand. Each instance also keeps the context passed to its constructor, which n uses and o
 * returns.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.squareup.picasso.IMonitorCallback;
import com.squareup.picasso.InputStreamWrapper;

import java.io.File;
import java.io.InputStream;

public class PicassoBase {
   protected static Glide b;
   private static InputStreamWrapper c;
   protected final Context a;

   protected PicassoBase(Context context) {
      this.a = context;
   }

   public static BitmapPool m(Context context) {
      s(context);
      // s runs first, so b holds the result of Glide.q for this context before u is called on it.
      BitmapPool pool = b.u();
      return pool;
   }

   public static void A(InputStreamWrapper inputStreamWrapper) {
      // Kept in shared static state and returned unchanged by p; a later call replaces the earlier
      // wrapper.
      PicassoBase.c = inputStreamWrapper;
   }

   // The flag is ignored; logging is always switched off.
   public static void B(boolean isSetLoggingEnabled) {
      Glide.J(false);
   }

   public static void C(IMonitorCallback monitorCallback) {
      // Depends on b having been set by s or m, since nothing here assigns it.
      b.y().n(monitorCallback);
   }

   public static <T> ModelLoader<T, ParcelFileDescriptor> a(Class<T> type, Context context) {
      ModelLoader<T, ParcelFileDescriptor> loader = Glide.b(type, context);
      return loader;
   }

   public static <T, Y> ModelLoader<T, Y> b(Class<T> type, Class<Y> resourceClass, Context context) {
      ModelLoader<T, Y> glideLoadFactory = Glide.e(type, resourceClass, context);
      return glideLoadFactory;
   }

   public static <T> ModelLoader<T, InputStream> c(Class<T> type, Context context) {
      ModelLoader<T, InputStream> stream = Glide.g(type, context);
      return stream;
   }

   public static void e(View view) {
      Glide.j(view);
   }

   public static void f(ImageView view) {
      Glide.j(view);
   }

   public static void g(Target target) {
      // A null target is ignored instead of being passed to Glide.l.
      if(target == null) {
         return;
      }

      Glide.l(target);
   }

   public static void h(Context context) {
      Glide manager = Glide.q(context);
      manager.m();
   }

   public static void k(ImageView requestTarget) {
      Glide.o(requestTarget);
   }

   public static BitmapPool l() {
      BitmapPool bitmapPool = b.u();
      return bitmapPool;
   }

   public static InputStreamWrapper p() {
      return c;
   }

   public static File q(Context context) {
      return Glide.B(context);
   }

   protected static void s(Context context) {
      Glide glide = Glide.q(context);
      PicassoBase.b = glide;
   }

   public static void t(Context context, ImageView targetView, byte[] data) {
      // Calls E with the byte array on the RequestManager from Glide.Q, then G with a view target
      // wrapping targetView.
      Glide.Q(context).E(data).G(new GlideDrawableImageViewTarget(targetView));
   }

   public static void w(Context context) {
      Glide.Q(context).L();
   }

   public static void x(Context context) {
      Glide.Q(context).M();
   }

   public static void y(Context context) {
      Glide.Q(context).N();
   }

   public static void z(Context context) {
      Glide.Q(context).O();
   }

   public void d(ImageView imageView) {
      Glide.j(imageView);
   }

   public void i() {
      // Like l and C, needs b to have been set by s or m first.
      b.n();
   }

   public void j(Context context) {
      Glide manager = Glide.q(context);
      manager.n();
   }

   Bitmap n(int width, int height, Bitmap.Config config) {
      // Unlike l, this does not read the shared b; it looks up Glide for the stored context on
      // each call and passes width, height and config to the pool's g.
      BitmapPool bitmapPool = Glide.q(this.a).u();
      Bitmap bitmap = bitmapPool.g(width, height, config);
      return bitmap;
   }

   public Context o() {
      return this.a;
   }

   protected RequestManager r(Context context) {
      RequestManager requestManager = Glide.Q(context);
      return requestManager;
   }

   public void u(Context context) {
      Glide.Q(context).J();
   }

   public void v(Context context, int option) {
      Glide.Q(context).K(option);
   }
}
