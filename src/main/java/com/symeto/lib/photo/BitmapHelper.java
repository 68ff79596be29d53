package com.symeto.lib.photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.symeto.lib.tools.file.FileHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BitmapHelper {
	/**
	 * 表格显示和人员显示的图片控制宽高
	 */
	public static final int HEAD_IMAGE_WIDTH = 100; // 头像
	public static final int HEAD_IMAGE_HEIGHT = 100; // 头像
	public static final int HEAD_IMAGE_CORNER_RADIUS = 5; // 头像
	/**
	 * This is a byte limit for one decoded image. It is not final because ImageCache raises it,
	 * and every later sample-size calculation uses the new value.
	 */
	public static long MAX_IMAGE_SIZE = 1024 * 1024;

	/**
	 * These are the scale modes. Any other value skips the early return and scales by 1.
	 */
	public static final int fitWidth = 1001;
	public static final int fitHeight = 1002;
	public static final int fitBoth = 1003;

	/**
	 * 圆角讯息
	 * 
	 * @param bitmap
	 *            原图
	 * @param pixels
	 *            圆角半径
	 * @return
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.GRAY);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the rounded rect was already drawn, so the shape
		// must be drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * When the image already fits for the chosen mode, the same instance is returned, not a copy.
	 * For fitBoth, the smaller ratio fits both sides. For example, 2000x1000 into 500x500 gives
	 * hscale 0.5 and wscale 0.25, so the result is 500x250.
	 */
	public static Bitmap sacleBitmap(Bitmap image, int reqWidth, int reqHeight,
			int scaleMode) {
		Bitmap newImage = null;
		if (image == null) {
			newImage = null;
		} else {
			int width = image.getWidth();
			int height = image.getHeight();
			if (scaleMode == fitWidth) {
				if (width <= reqWidth) {
					return image;
				}
			} else if (scaleMode == fitHeight) {
				if (height <= reqHeight) {
					return image;
				}
			} else if (scaleMode == fitBoth) {
				if (width <= reqWidth && height <= reqHeight) {
					return image;
				}
			}
			float scale = 1;
			float hscale = (float) reqHeight / height;
			float wscale = (float) reqWidth / width;
			if (scaleMode == fitWidth) {
				scale = wscale;
			} else if (scaleMode == fitHeight) {
				scale = hscale;
			} else if (scaleMode == fitBoth) {
				if (hscale < wscale) {
					scale = hscale;
				} else {
					scale = wscale;
				}
			}

			int newwidth = Math.round(width * scale);
			int newheight = Math.round(height * scale);
			newImage = Bitmap.createScaledBitmap(image, newwidth, newheight,
					true);
		}
		return newImage;
	}

	public static Bitmap sacleBitmap(Bitmap image, int reqWidth, int reqHeight) {
		Bitmap newImage = image;
		if (image == null) {
			newImage = null;
		} else {
			int width = image.getWidth();
			int height = image.getHeight();
			// 只在超出目标尺寸时缩小，否则返回原图
			if (width > reqWidth || height > reqHeight) {
				float scale = 1;
				float hscale = (float) reqHeight / height;
				float wscale = (float) reqWidth / width;

				if (hscale < wscale) {
					scale = hscale;
				} else {
					scale = wscale;
				}

				int newwidth = Math.round(width * scale);
				int newheight = Math.round(height * scale);
				newImage = Bitmap.createScaledBitmap(image, newwidth, newheight,
						true);
			}
		}
		return newImage;
	}

	/**
	 * Decode and sample down a bitmap from a file to the requested width and
	 * height.
	 * 
	 * @param filePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromPath(String filePath,
			int reqWidth, int reqHeight, int scaleMode) {
		Bitmap bitmap = null;
		if (filePath == null || filePath.length() == 0)
			return null;

		// A zero width or height means a full decode with no sampling or scaling.
		if (reqWidth == 0 || reqHeight == 0) {
			bitmap = BitmapFactory.decodeFile(filePath);
		} else {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This pass only fills outWidth and outHeight and decodes no pixels.
			BitmapFactory.decodeFile(filePath, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(filePath, options);
			if (bm != null) {
				// The sample size shrinks only coarsely, so this step scales to the exact target
				// size.
				bitmap = sacleBitmap(bm, reqWidth, reqHeight, scaleMode);
			}
		}
		return bitmap;
	}

	/**
	 * Decode and sample down a bitmap from byte[] to the requested width and
	 * height.
	 * 
	 * @param array
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromByteArray(byte[] array,
			int reqWidth, int reqHeight, int scaleMode) {
		Bitmap bitmap = null;
		// The array must be non-null. A failed decode leaves bm null, and sacleBitmap then returns
		// null.
		if (reqWidth == 0 || reqHeight == 0) {
			bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
		} else {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(array, 0, array.length, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeByteArray(array, 0, array.length,
					options);
			bitmap = sacleBitmap(bm, reqWidth, reqHeight, scaleMode);
		}
		return bitmap;
	}

	/**
	 * Calculate inSampleSize for bitmap by requested width and height.
	 * 
	 * @param options
	 *            BitmapFactory.Options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// For example, 4000x3000 to 1000x1000 gives height ratio 3 and width ratio 4, so 3 is
		// used.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math
					.round((float) width / (float) reqWidth);
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// 图片的总像素
		int pixelNum = height * width;
		// Four bytes per pixel are assumed, as for ARGB_8888.
		int byteNum = pixelNum * 4;
		// This raises the sample size until the sampled estimate fits MAX_IMAGE_SIZE. For the
		// 4000x3000 case, 48,000,000 bytes against 1,048,576 per step needs 7, which overrides the
		// 3.
		while (byteNum > MAX_IMAGE_SIZE * inSampleSize * inSampleSize) {
			inSampleSize++;
		}

		return inSampleSize;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static Bitmap getVideoThumbnail(String videoPath, int width,
			int height, int kind) {
		Bitmap bitmap = null;
		// Below API 8 the result is always null.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// The full-size frame from createVideoThumbnail is recycled once it has been cropped.
			bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils
					.createVideoThumbnail(videoPath, kind), width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static Bitmap getVideoThumbnail(String videoPath) {
		Bitmap bitmap = null;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
					MediaStore.Images.Thumbnails.MINI_KIND);
		}
		return bitmap;
	}

	public static Drawable zoomDrawable(Context context, Drawable drawable,
			int w, int h, int scaleMode) {
		Bitmap oldbmp = drawableToBitmap(drawable);
		Bitmap bmpScaled = sacleBitmap(oldbmp, w, h, scaleMode);
		return new BitmapDrawable(context.getResources(), bmpScaled);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The intrinsic size must be positive, because createBitmap rejects zero or negative
		// sizes.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// An opaque drawable needs no alpha, so RGB_565 halves the memory.
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Without setBounds, the drawable draws at whatever bounds it had before.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 压缩照片列表
	 * 
	 * @param sourcePathList
	 *            源图路径列表
	 * @param reqWidth
	 *            目标宽度
	 * @param reqHeight
	 *            目标高度
	 * @param scaleMode
	 *            缩放模式，fitWidth-1001 fitHeight-1002 fitBoth-1003
	 * @return 成功压缩并替换的路径列表,压缩失败的路径则为源路径
	 */
	public static List<String> compressPhotoList(List<String> sourcePathList,
			int reqWidth, int reqHeight, int scaleMode) {
		if (sourcePathList == null) {
			return null;
		}

		// The result keeps the input order and length. Each entry is the new path, or the source
		// path when the source is null or missing or cannot be compressed.
		List<String> newPathList = new ArrayList<String>();
		for (int i = 0; i < sourcePathList.size(); i++) {
			String sourcePath = sourcePathList.get(i);
			String newPath = compressPhoto(sourcePath, reqWidth, reqHeight,
					scaleMode);
			newPathList.add(newPath != null ? newPath : sourcePath);
		}
		return newPathList;
	}

	/**
	 * 压缩照片并删除原有路径文件
	 * 
	 * @param sourcePath
	 *            源图路径
	 * @param reqWidth
	 *            目标宽度
	 * @param reqHeight
	 *            目标高度
	 * @param scaleMode
	 *            缩放模式，fitWidth-1001 fitHeight-1002 fitBoth-1003
	 * @return 压缩后的新路径,失败则返回源路径
	 */
	public static String compressPhotoAndDel(String sourcePath, int reqWidth,
			int reqHeight, int scaleMode) {
		// Compression runs first, so the source file still exists when it is read.
		String newPath = compressPhoto(sourcePath, reqWidth, reqHeight,
				scaleMode);
		// A failed compression keeps the source.
		if (newPath == null) {
			return sourcePath;
		}
		FileHelper.deleteDirectory(sourcePath);
		return newPath;
	}

	/**
	 * 压缩照片
	 * 
	 * @param sourcePath
	 *            源图路径
	 * @param reqWidth
	 *            目标宽度
	 * @param reqHeight
	 *            目标高度
	 * @param scaleMode
	 *            缩放模式，fitWidth-1001 fitHeight-1002 fitBoth-1003
	 * @return 压缩后的新路径,如果原图小于80K，则复制到系统路径并返回新的路径；无法解码或写入失败则返回null
	 */
	public static String compressPhoto(String sourcePath, int reqWidth,
			int reqHeight, int scaleMode) {
		if (sourcePath == null || !FileHelper.fileIsExist(sourcePath)) {
			return sourcePath;
		}

		String newPath;
		// Files under 80000 bytes are copied unchanged into a new picture path and are not
		// re-encoded.
		if (FileHelper.getFileSize(sourcePath) < 80000) {
			newPath = FileHelper.createPictureFilePath(null);
			if (!FileHelper.copyFile(sourcePath, newPath)) {
				FileHelper.deleteDirectory(newPath);
				return null;
			}
		} else {
			Bitmap bitmap = decodeSampledBitmapFromPath(sourcePath, reqWidth,
					reqHeight, scaleMode);
			// A file that cannot be decoded as a picture is not compressed.
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Large files are always re-encoded as JPEG at quality 80, whatever their original
			// format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

			newPath = FileHelper.createPictureFilePath(null);
			FileOutputStream fos;
			try {
				// A write failure removes the partial file and returns null.
				fos = new FileOutputStream(new File(newPath));
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				FileHelper.deleteDirectory(newPath);
				return null;
			}
		}
		return newPath;
	}

	/**
	 * 压缩照片
	 * 
	 * @param sourcePath
	 *            源图路径
	 * @param reqWidth
	 *            目标宽度
	 * @param reqHeight
	 *            目标高度
	 * @param scaleMode
	 *            缩放模式，fitWidth-1001 fitHeight-1002 fitBoth-1003
	 * @param minSize
	 *            最小压缩大小，小于这个大小不压缩，直接返回文件内容
	 * @return 压缩后的字节数组,文件不存在或无法解码则返回null
	 */
	public static byte[] compressPhotoToByteArray(String sourcePath,
			int reqWidth, int reqHeight, int scaleMode, int minSize) {
		if (sourcePath == null || !FileHelper.fileIsExist(sourcePath)) {
			return null;
		}

		byte[] byteArray;
		long size = FileHelper.getFileSize(sourcePath);
		// Files under minSize are returned byte for byte in their original format.
		if (size < minSize) {
			byteArray = FileHelper.readAll(sourcePath);
		} else {
			Bitmap bitmap = decodeSampledBitmapFromPath(sourcePath, reqWidth,
					reqHeight, scaleMode);
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			byteArray = baos.toByteArray();
		}
		return byteArray;
	}

	/**
	 * 保存Bitmap到文件
	 * 
	 * @param bitmap
	 *            要保存的图片
	 * @param format
	 *            压缩格式
	 * @param quality
	 *            压缩质量
	 * @param savePath
	 *            保存路径，已存在则先删除
	 * @return bitmap或savePath为null或写入失败时返回false，否则返回true
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format,
			int quality, String savePath) {
		if (bitmap == null || savePath == null) {
			return false;
		}
		// An existing file at savePath is removed before writing.
		if (FileHelper.fileIsExist(savePath)) {
			FileHelper.deleteDirectory(savePath);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(format, quality, baos);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(new File(savePath));
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static Bitmap decodeSampledBitmapFromInputStream(URL url,
			InputStream inputStream, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		BufferedInputStream bufferedInputStream = null;
		bufferedInputStream = new BufferedInputStream(inputStream) {
			@Override
			public synchronized void mark(int readlimit) {
				// Caps every mark at 16384 bytes, including marks set by the decoder itself, so
				// the buffer cannot grow without limit. Reset works only if the bounds pass read
				// no more than this.
				super.mark(Math.min(readlimit, 8 * 2048));
			}
		};

		// The mark is set before the bounds pass so that reset rewinds to the first byte.
		bufferedInputStream.mark(8 * 2048);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bufferedInputStream, null, options);
		try {
			bufferedInputStream.reset();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// 无法reset时不能重复读取，重新获取一次
				InputStream inputStream2 = (InputStream) url.getContent();
				bufferedInputStream = new BufferedInputStream(inputStream2);
			} catch (Exception e2) {
				e2.printStackTrace();
				return bitmap;
			}
		}
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		// This second pass reads from either the rewound stream or the reopened one.
		bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
		return bitmap;
	}

}
