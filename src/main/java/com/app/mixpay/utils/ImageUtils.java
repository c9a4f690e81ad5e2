/*
 * Static helpers that turn content, document and file Uris into filesystem paths, and that decode,
 * downscale, rotate, recompress and Base64-encode images. getPath picks a branch by Uri authority
 * and scheme, and usually falls back to reading the provider's _data column through getDataColumn.
 * Each sampled decoder reads the image twice: a bounds-only pass to learn the size, then a second
 * pass on a newly opened stream with an inSampleSize chosen from that size. Several decoders and
 * file helpers catch their exceptions and return null or 0, or leave the file unchanged, so
 * callers must check results.
 */
package com.app.mixpay.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * Resolves a Uri to a path by case. A primary external-storage id such as "primary:DCIM/a.jpg"
	 * becomes the external storage root plus "/DCIM/a.jpg". Download and media documents are
	 * looked up in the downloads or MediaStore tables, other content Uris are queried directly,
	 * and file Uris give their own path. Non-primary volumes and unknown document authorities end
	 * in null. Exceptions from getDataColumn in the document branches reach the caller, because
	 * only the plain content branch catches them.
	 */
	public static String getPath(Context context, Uri uri) {
		if ((context == null) || (uri == null)) {
			return null;
		}

		if (DocumentsContract.isDocumentUri(context, uri)) {
			if (isExternalStorageDocument(uri)) {
				String documentId = DocumentsContract.getDocumentId(uri);
				String[] parts = documentId.split(":");
				if ("primary".equalsIgnoreCase(parts[0])) {
					return Environment.getExternalStorageDirectory() + "/" + parts[1];
				}
			} else if (isDownloadsDocument(uri)) {
				// Newer platforms give non-numeric ids: "raw:" followed by the path, or "msf:" and a
				// media id, which has no path here.
				String id = DocumentsContract.getDocumentId(uri);
				if (!id.matches("\\d+")) {
					return id.startsWith("raw:") ? id.substring(4) : null;
				}
				return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue()), null, null);
			} else if (isMediaDocument(uri)) {
				// Media document ids have the form type:rowId, e.g. "image:31"; the row id becomes
				// the _id selection argument against the matching MediaStore table.
				String[] parts = DocumentsContract.getDocumentId(uri).split(":");
				String type = parts[0];
				Uri contentUri = null;
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// A media type other than image, video or audio has no table here.
				if (contentUri == null) {
					return null;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Google Photos Uris are not queried; their last path segment is returned as it is.
			if (isGooglePhotosUri(uri))
				return uri.getLastPathSegment();
			String path;
			try {
				path = getDataColumn(context, uri, null, null);
			} catch (Exception e) {
				// If the provider query throws, the path is guessed from the Uri's last segment
				// inside the Pictures folders.
				path = getPicturePath(uri, context);
			}
			return path;
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		return null;
	}


	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	private static String getPicturePath(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		String uriText = uri.toString();
		int slash = uriText.lastIndexOf("/");
		String fileName = uriText.substring(slash);
		File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(picturesDir, fileName);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		File appPicturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return new File(appPicturesDir, fileName).getAbsolutePath();
	}

	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * Decodes at full size with no sampling. It returns null when the Uri cannot be opened or
	 * read, and also when BitmapFactory cannot decode the data.
	 */
	public static Bitmap decodeBitmapFromUri(Uri uri, Context context) {
		Bitmap bitmap;
		try {
			InputStream inputStream = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Two-pass decode capped for display: landscape images are sampled against a width of 720,
	 * portrait ones against a height of 960.
	 */
	public static Bitmap decodeSampledBitmapFromUri(Uri uri, Context context) {
		try {
			InputStream boundsStream = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			boundsOptions.inJustDecodeBounds = true;
			boundsOptions.inDither = true;
			boundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in, and no
			// pixels are kept. This stream is used up, so a second one is opened for the real
			// decode.
			BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
			boundsStream.close();
			int width = boundsOptions.outWidth;
			int height = boundsOptions.outHeight;
			// BitmapFactory leaves the sizes at -1 when it cannot parse the header, so undecodable
			// data returns null here.
			if ((height == -1) || (width == -1))
				return null;
			int sampleSize = 1;
			// Truncating division, e.g. 2000x1000 gives 2000/720 = 2.77, so sampleSize = 2; a square
			// image is never scaled down.
			if (width > height && width > 720) {
				sampleSize = (int)(width / 720.0f);
			} else if (width < height && height > 960) {
				sampleSize = (int)(height / 960.0f);
			}

			if (sampleSize <= 0)
				sampleSize = 1;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The decoder uses powers of two, rounding down, so a portrait 1080x2400 gives
			// 2400/960 = 2.5, truncated to 2, and a ratio of 3 also becomes 2.
			options.inSampleSize = sampleSize;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			InputStream stream = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
			stream.close();
			return bitmap;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Compresses at JPEG quality 100 and encodes with NO_WRAP, giving a single Base64 line without
	 * newlines. Any alpha channel is dropped, because JPEG has none.
	 */
	public static String encodeBitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Maps the EXIF orientation tag to the degrees that rotateBitmap takes. Flipped, transverse
	 * and missing orientations, and unreadable files, all give 0.
	 */
	public static int getExifRotation(String path) {
		int rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotation = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotation = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotation = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}

	public static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}

	/**
	 * Rewrites the file in place as a JPEG at quality 100, downsampled against w for landscape or
	 * h for portrait; e.g. 4000x3000 with w = 1000 gives scale 4. A square image, or one within
	 * the limits, is re-encoded at full size. Failures before the FileOutputStream opens leave the
	 * file as it was; opening that stream truncates the file.
	 */
	public static void compressImageFile(String filePath, int h, int w) {
		try {
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, bitmapOptions);
			int width = bitmapOptions.outWidth;
			int height = bitmapOptions.outHeight;
			if ((height == -1) || (width == -1)) {
				return;
			}

			int scale = 1;
			if ((width > height) && (width > w)) {
				scale = (int)(width / (float) w);
			} else if (width < height && height > h) {
				scale = (int)(height / (float) h);
			}

			if (scale <= 1) {
				scale = 1;
			}
			bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inSampleSize = scale;
			bitmapOptions.inDither = true;
			bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, bitmapOptions);
			// A file whose header decodes but whose pixels do not is left as it is.
			if (bitmap == null) {
				return;
			}
			File file = new File(filePath);
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Reads only the _data column of the first matching row, so any further matches are ignored.
	 * It returns null for a null cursor or an empty result. The cursor is closed in finally, but
	 * exceptions from the query are not caught and reach the caller.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

		Cursor cursor = null;
		String column = "_data";
		String projection[] = {column};
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(columnIndex);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return null;
	}

	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * Same two-pass scheme as decodeSampledBitmapFromUri, but it reads a file path, uses limits
	 * from the caller and decodes ARGB_8888 pixels. For example, 3000x4000 with h = 1280 gives
	 * 3.1, so scale 3, which the decoder rounds down to 2. Missing files and decode failures
	 * return null.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String picturePath, int h, int w) {
		try {

			InputStream inputStream = new FileInputStream(picturePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			int width = options.outWidth;
			int height = options.outHeight;
			if ((height == -1) || (width == -1)) {
				return null;
			}

			int scale = 1;
			if ((width > height) && (width > w)) {
				scale = (int)(width / (float) w);
			} else if (width < height && height > h) {
				scale = (int)(height / (float) h);
			}

			if (scale <= 0) {
				scale = 1;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			InputStream stream = new FileInputStream(picturePath);
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
			stream.close();
			return bitmap;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Decodes against a 480 by 800 limit, then shrinks the result's JPEG encoding through
	 * compressBitmapToSize. The >= and <= tests send a square image through the width branch, e.g.
	 * 1000x1000 gives scale 2.
	 */
	public static Bitmap decodeCompressedBitmapFromUri(Uri uri, Context context) {

		try {
			InputStream inputStream = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			int width = options.outWidth;
			int height = options.outHeight;
			if ((height == -1) || (width == -1))
				return null;

			int scale = 1;
			if ((width >= height) && (width > 480)) {
				scale = (int)(width / 480.0f);
			}
			else if ((width <= height) && (height > 800))
				scale = (int)(height / 800.0f);

			if (scale <= 0) {
				scale = 1;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			inputStream = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			return compressBitmapToSize(bitmap);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns a new Bitmap decoded from the last JPEG tried, so its pixels carry JPEG artefacts;
	 * its byte size is not kept. Traced: the first compress and the first loop pass both use
	 * quality 100, then the loop tries 80, 60 and 40. After 40 the quality drops to 20 and the
	 * loop stops, so the output can still exceed 20 KB.
	 */
	public static Bitmap compressBitmapToSize(Bitmap sourceBitmap) {
		int NEEDED_SIZE = 20;
		int quality = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
		int qualityStep = 20;
		sourceBitmap.compress(compressFormat, quality, baos);//quality is between 0(smaller size) to 100(highest size)

		// lower the quality step by step until the JPEG is at most NEEDED_SIZE KB
		while (true) {
			// Integer division truncates, e.g. 20,900 bytes gives 20 and already counts as small
			// enough.
			if (baos.toByteArray().length / 1024 > NEEDED_SIZE) {
				baos.reset();
				sourceBitmap.compress(compressFormat, quality, baos);
				quality = quality - qualityStep;
				if (quality <= qualityStep)
					break;
			} else {
				break;
			}
		}

		InputStream in = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(in, null, null);
	}

	/**
	 * Reads the file into a buffer sized by available() and returns it as one Base64 line.
	 */
	public static String encodeFileToBase64(String filepath) {
		File file = new File(filepath);
		byte[] encodeByte = null;
		try {
			InputStream inputStream = new FileInputStream(filepath);

			encodeByte = new byte[inputStream.available()];
			inputStream.read(encodeByte);
			inputStream.close();
		} catch (Exception e) {
		}

		// If opening or reading failed, encodeByte is still null and there is nothing to encode.
		return encodeByte == null ? null : Base64.encodeToString(encodeByte, Base64.NO_WRAP);
	}
	/**
	 * Rotates by the given degrees with filtering. When a new bitmap is produced, the source is
	 * recycled, so callers must use only the returned one. If the allocation runs out of memory,
	 * the source comes back unrotated and is not recycled.
	 */
	public static Bitmap rotateBitmap(int rotation, Bitmap bitmap){

		android.graphics.Matrix mtx = new android.graphics.Matrix();
		mtx.postRotate(rotation);
		Bitmap rotatedBitmap = null;
		try{
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
		}catch(OutOfMemoryError e){
		}

		if(rotatedBitmap == null){
			rotatedBitmap = bitmap;
		}
		if(bitmap != rotatedBitmap){
			bitmap.recycle();
		}


		return rotatedBitmap;
	}

}
