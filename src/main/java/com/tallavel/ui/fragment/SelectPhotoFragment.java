/*
 * Lets the user pick a photo either by taking one with the camera into a temp file or by choosing
 * one through a content picker, then sends it to the system crop activity or to a confirm page
 * before handing a local path to the listener. showPictureDialog starts the camera or picker
 * request, and onActivityResult drives everything after it by request code. A camera or picker
 * result leads to startPhotoZoom or startPhotoConfirm depending on mNeedCrop, and a confirm or
 * crop result calls OnSelectPhoto. mPhotoPath is shared by the dialog handlers, the result
 * handling and createIntent, which is why it is kept in the instance state.
 */
package com.tallavel.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.tallavel.lib.R;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.symeto.lib.photo.BitmapHelper;
import com.symeto.lib.tools.file.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 选择图片Fragment，从相册，拍照，裁剪等
 */
public class SelectPhotoFragment extends TitleFragment
{
    /** 调用图片请求码 */
    public final static int IMAGE_REQUEST_CODE = 1001;
    /** 照相请求码 */
    public final static int CAMERA_REQUEST_CODE = 1002;
    /** 图片确认请求码 */
    public final static int PICTURE_CONFIRM_REQUEST_CODE = 1003;
    /** 图片裁剪请求码 */
    public final static int CROP_REQUEST_CODE = 1004;
    /** 临时图片文件名 */
    private static final String PHOTO_FILE_NAME = "photo.jpg";
    /** 裁剪后的临时图片文件名 */
    private static final String CROPED_PHOTO_FILE_NAME = "croped_photo.png";

    /** 选择图片监听 */
    private OnSelectPhotoListener mListener;
    /** 选择图片弹出窗 */
    private Dialog mDialog;

    /** 图片路径 */
    public String mPhotoPath;
    /** 裁剪后的图片路径 */
    public String mCropedPhotoPath;

    /** 是否需要裁剪 */
    private boolean mNeedCrop;

    /**
     * Receives a local file path: the confirmed photo path after the confirm page, or the cropped
     * PNG path after a crop.
     */
    public interface OnSelectPhotoListener
    {
        /**
         * 选择图片回调方法
         * @param photoPath 图片路径
         */
        public void OnSelectPhoto(String photoPath);
    }

    @Override
    public void getData(Intent intent)
    {
        super.getData(intent);
        // A missing extra means false, so the confirm page is used instead of cropping.
        mNeedCrop = intent.getBooleanExtra("mNeedCrop", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The photo path outlives the camera or confirm page even when the process does not.
        if (savedInstanceState != null)
        {
            // Only mPhotoPath comes back from the bundle; mCropedPhotoPath is never saved, so it
            // starts as null after the fragment is recreated.
            mPhotoPath = savedInstanceState.getString("mPhotoPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saved so that a camera result arriving after the fragment was recreated still finds the
        // file the camera wrote to.
        outState.putString("mPhotoPath", mPhotoPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * 设置选择图片监听
     */
    public void setOnSelectPhotoListener(OnSelectPhotoListener listener)
    {
        mListener = listener;
    }

    /**
     * 选择图片弹出窗
     * @param activity activity
     */
    public void showPictureDialog(Activity activity)
    {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_picture, null);
        Button camera = dialogView
                .findViewById(R.id.picture_dialog_camera);
        camera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each button first closes the dialog and clears mDialog; the null check keeps a
                // second tap from dismissing an already closed dialog.
                if (mDialog != null)
                {
                    mDialog.dismiss();
                    mDialog = null;
                }
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The same folder and file name are passed for every capture, so a new photo takes
                // the place of the earlier temp photo.
                mPhotoPath = FileHelper.createFilePath("temp", PHOTO_FILE_NAME);
                // With EXTRA_OUTPUT the camera writes the image to that file, which is why the
                // CAMERA_REQUEST_CODE branch never reads the result intent.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(mPhotoPath)));
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
            }
        });

        Button disk = dialogView.findViewById(R.id.picture_dialog_disk);
        disk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mDialog != null)
                {
                    mDialog.dismiss();
                    mDialog = null;
                }
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*");
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
            }
        });

        Button cancel = dialogView.findViewById(R.id.picture_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mDialog != null)
                {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });

        mDialog = new Dialog(activity, R.style.mydialog);
        mDialog.setContentView(dialogView);
        Window dialogWindow = mDialog.getWindow();
        // The dialog sits at the bottom at 95% of the display width; on a 1080 px wide display,
        // lp.width is Math.round(1026.0) = 1026.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参值
        lp.width = (int) Math.round(activity.getWindowManager()
                .getDefaultDisplay().getWidth() * 0.95);
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case IMAGE_REQUEST_CODE:
                // Only a null data intent is checked here, not resultCode; with null data nothing
                // happens and the listener is not called.
                if (data != null)
                {
                    if (mNeedCrop)
                    {
                        // The crop activity gets the picked Uri as it is, so no file path lookup
                        // is needed on this branch.
                        startPhotoZoom(data.getData());
                    } else
                    {
                        Uri uri = data.getData();
                        String[] proj = { MediaStore.Images.Media.DATA };
                        // The content Uri is resolved to a file path through the DATA column,
                        // because the confirm page is passed a local path. A provider with no
                        // such path (documents, cloud) has its content copied to the temp photo.
                        Cursor actualimagecursor = getActivity().managedQuery(
                                uri, proj, null, null, null);
                        // The index is -1 when the cursor is null or has no DATA column, and the
                        // && then skips moveToFirst, so a null cursor is never touched.
                        int actual_image_column_index = actualimagecursor == null ? -1
                                : actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // mPhotoPath ends up null when the column is missing or the cursor has no
                        // rows, which sends the flow to the copy fallback.
                        mPhotoPath = actual_image_column_index != -1 && actualimagecursor.moveToFirst()
                                ? actualimagecursor.getString(actual_image_column_index) : null;
                        if (mPhotoPath == null && !copyToTempPhoto(uri))
                        {
                            // If the copy fails as well, the confirm page is not opened and the
                            // listener is never called.
                            break;
                        }

                        startPhotoConfirm();
                    }
                }
                break;
            case CAMERA_REQUEST_CODE:
                // 取消拍照时没有图片文件
                if (resultCode != Activity.RESULT_OK)
                {
                    break;
                }
                if (mNeedCrop)
                {
                    // Uses the path set before the camera was launched, or the one restored in
                    // onCreate if the fragment was recreated in between.
                    startPhotoZoom(Uri.fromFile(new File(mPhotoPath)));
                } else
                {
                    startPhotoConfirm();
                }
                break;
            case PICTURE_CONFIRM_REQUEST_CODE:
                // Any result other than RESULT_OK from the confirm page drops the photo without
                // telling the listener.
                if (resultCode == Activity.RESULT_OK)
                {
                    // 用户同意使用
                    if (mListener != null)
                    {
                        mListener.OnSelectPhoto(mPhotoPath);
                    }
                }
                break;
            case CROP_REQUEST_CODE:
                // The listener is called on RESULT_OK even when data is null or holds no bitmap.
                // In that case mCropedPhotoPath keeps its previous value, which is null before any
                // crop has been saved.
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        saveCropedPhoto(data);
                    }
                    if (mListener != null)
                    {
                        mListener.OnSelectPhoto(mCropedPhotoPath);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 创建待确认页的intent
     * 
     * @return
     */
    public Intent createIntent()
    {
        ArrayList<String> list = new ArrayList<String>();
        // The confirm page gets a one-element list holding the current mPhotoPath, so this must
        // run after mPhotoPath is set or the list holds null.
        list.add(mPhotoPath);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("mPhotoList", list);
        intent.putExtra("mIsLocal", true);
        intent.putExtra("mShowOkMenu", true);
        return intent;
    }

    /**
     * Copies the content at uri to the temp photo file and points mPhotoPath at it.
     * @return false when the content cannot be read or written
     */
    private boolean copyToTempPhoto(Uri uri)
    {
        try
        {
            // An unreadable Uri, a failed read or a failed write all end in the catch block, which
            // returns false.
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8192-byte chunks until read returns -1, so the whole image is held in memory
            // before it is written.
            for (int n; (n = in.read(buffer)) != -1;)
            {
                data.write(buffer, 0, n);
            }
            in.close();
            // Uses the same temp name as the camera, so a copied image takes the place of an
            // earlier capture.
            mPhotoPath = FileHelper.createFilePath("temp", PHOTO_FILE_NAME);
            return FileHelper.writeFile(mPhotoPath, data.toByteArray());
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 打开图片确认Fragment
     */
    public void startPhotoConfirm()
    {
        MyFragmentActivity.startForResult(getActivity(),
                PhotoPagerTitleFragment.class, createIntent(),
                PICTURE_CONFIRM_REQUEST_CODE);
    }

    /**
     * 裁剪图片方法实现
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri)
    {
        // A 1:1 aspect ratio with a 320 by 320 output, and return-data set to true, asks the crop
        // activity to return the bitmap in the result extras under "data", which is where
        // saveCropedPhoto looks.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     * @param picdata
     */
    private void saveCropedPhoto(Intent picdata)
    {
        Bundle extras = picdata.getExtras();
        // When there are no extras or no "data" bitmap, nothing is written and mCropedPhotoPath
        // keeps its old value.
        if (extras != null && extras.getParcelable("data") != null)
        {
            Bitmap bitmap = extras.getParcelable("data");
            // The cropped bitmap is rescaled to the head image size and given round corners before
            // it is saved.
            bitmap = BitmapHelper.sacleBitmap(bitmap, BitmapHelper.HEAD_IMAGE_WIDTH, BitmapHelper.HEAD_IMAGE_HEIGHT);
            bitmap = BitmapHelper.toRoundCorner(bitmap, BitmapHelper.HEAD_IMAGE_CORNER_RADIUS);

            mCropedPhotoPath = FileHelper.createFilePath("temp",
                    CROPED_PHOTO_FILE_NAME);
            // PNG keeps the transparent corners made by toRoundCorner; PNG is lossless, so the
            // quality value 100 does not change the result.
            BitmapHelper.saveBitmapToFile(bitmap, Bitmap.CompressFormat.PNG, 100,
                    mCropedPhotoPath);
        }
    }

}
