/*
 * Shows one image, picked either by path or by drawable resource ID. The two newInstance factories
 * put the choice into arguments. onCreate reads it back, preferring saved state over arguments,
 * and onSaveInstanceState writes the same keys again. Image cache, URL builder and size limits are
 * static and set once through init for every instance. initView shows a gesture-capable image view
 * for FIT_CENTER and a plain ImageView for other scale types. It then loads the path through the
 * cache and sets the resource ID last.
 */
package com.tallavel.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.polites.android.GestureImageView;
import com.tallavel.lib.R;
import com.symeto.lib.network.UrlConstruct;
import com.symeto.lib.photo.BitmapHelper;
import com.symeto.lib.photo.ImageCache;
import com.symeto.lib.photo.ImageLoader;

/**
 * 单张图片Fragment
 *
 */
public class PhotoFragment extends Fragment {

    // ////////////////////////////////////////////////////////////
    // 资源
    public static UrlConstruct mUrlConstruct;
    /**
     * Without an image cache, paths are never loaded; only resource IDs display.
     */
    public static ImageCache mImageCache;
    public static int mMaxWidth = 1024;
    public static int mMaxHeight = 1024;
    /**
     * Fit mode passed to ImageLoader.showImage together with the max width and height.
     */
    public static int mMode = BitmapHelper.fitBoth;

    public GestureImageView mGestureImageView;
    public ImageView mImageView;

    // ////////////////////////////////////////////////////////////
    // 变量
    public String mPath;
    public boolean mIsLocal;
    /**
     * 0 means no resource; a path-based instance never sets this key, and getInt then yields 0.
     */
    public int mResId = 0;
    public ImageView.ScaleType mScaleType = ScaleType.FIT_CENTER;

    // ////////////////////////////////////////////////////////////
    // getter setter
    /**
     * 加载网络图片
     */
    public static PhotoFragment newInstance(String path, //
                                            boolean isLocal, ScaleType scaleType) {
        PhotoFragment f = new PhotoFragment();

        Bundle args = new Bundle();
        args.putString("mPath", path);
        args.putBoolean("mIsLocal", isLocal);
        // Stored as an ordinal because Bundle has no enum setter; onCreate maps it back through
        // ScaleType.values().
        args.putInt("mScaleType", scaleType.ordinal());
        f.setArguments(args);

        return f;
    }

    /**
     * 加载本地图片
     */
    public static PhotoFragment newInstance(int resId, ScaleType scaleType) {
        PhotoFragment f = new PhotoFragment();

        Bundle args = new Bundle();
        args.putInt("mResId", resId);
        args.putInt("mScaleType", scaleType.ordinal());
        f.setArguments(args);

        return f;
    }

    // ////////////////////////////////////////////////////////////
    // Fragment 过程
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so values written in onSaveInstanceState are restored
        // after recreation.
        if (savedInstanceState != null) {
            mPath = savedInstanceState.getString("mPath");
            mIsLocal = savedInstanceState.getBoolean("mIsLocal");
            mResId = savedInstanceState.getInt("mResId");

            try {
                // An ordinal outside the enum's range throws here; the exception is caught and
                // mScaleType keeps FIT_CENTER.
                mScaleType = ScaleType
                        .values()[savedInstanceState.getInt("mScaleType")];
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (getArguments() != null) {
            mPath = getArguments().getString("mPath");
            mIsLocal = getArguments().getBoolean("mIsLocal");
            mResId = getArguments().getInt("mResId");

            try {
                mScaleType = ScaleType
                        .values()[getArguments().getInt("mScaleType")];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mPath", mPath);
        outState.putBoolean("mIsLocal", mIsLocal);
        outState.putInt("mResId", mResId);
        // mScaleType is non-null whenever it has only been set from the ordinal lookups, so
        // ordinal() does not fail on that path.
        outState.putInt("mScaleType", mScaleType.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return initView(inflater);
    }

    // ////////////////////////////////////////////////////////////
    // func
    public static void init(ImageCache imageCache, UrlConstruct urlConstruct) {
        // Assigns static fields, so the last call applies to every PhotoFragment, including ones
        // already created.
        mImageCache = imageCache;
        mUrlConstruct = urlConstruct;
    }

    public static void init(ImageCache imageCache, UrlConstruct urlConstruct, int maxWidth,
                            int maxHeight, int mode) {
        mImageCache = imageCache;
        mUrlConstruct = urlConstruct;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mMode = mode;
    }

    public View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.item_photo, null);

        mGestureImageView = v.findViewById(R.id.ip_photo);
        mImageView = v.findViewById(R.id.ip_imageview);
        // The gesture view is the default target; only a non-FIT_CENTER scale type hides it and
        // switches to the plain ImageView.
        ImageView imageView = mGestureImageView;
        if (mScaleType != null && mScaleType != ScaleType.FIT_CENTER) {
            mGestureImageView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setScaleType(mScaleType);
            imageView = mImageView;
        }

        // A remote path also needs mUrlConstruct; without it imageLoader stays null and nothing is
        // shown.
        if (mPath != null && mImageCache != null) {
            ImageLoader imageLoader = null;
            if (mIsLocal) {
                // Local files pass the path as the second argument, remote images pass a full URL
                // as the first.
                imageLoader = mImageCache.getImageLoader(null, mPath);
            } else if (mUrlConstruct != null) {
                imageLoader = mImageCache.getImageLoader(mUrlConstruct.getFullUrl(mPath), null);
            }

            if (imageLoader != null) {
                imageLoader.showImage(imageView, null, mMaxWidth, mMaxHeight, mMode, null);
            }
        }

        // Applied after any path load, so a nonzero resource ID sets the image directly on the
        // chosen view.
        if (mResId != 0) {
            imageView.setImageResource(mResId);
        }

        return v;
    }
}
