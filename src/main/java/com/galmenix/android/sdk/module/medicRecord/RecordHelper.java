/*
 * Runs the photo flow during a call. doTakeSheet offers camera or gallery; onPhotos, fed from the
 * activity's result, turns the result into cache files; HHImageCompress shrinks them; and
 * imageCompressSuccess queues each on HHUploader under the activity's ORDER_ID. As HHUploader
 * reports back, matching photos get their server url, and when the last pending path of a batch
 * succeeds, the collected urls go to UploadObserver and the callback fires. The constructor
 * registers with the shared uploader, so release must be called to unregister.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.listener.UploadObserver;
import com.galmenix.android.sdk.model.HHCaseImageModel;
import com.galmenix.android.sdk.module.common.HHImageCompress;
import com.galmenix.android.sdk.module.common.uploader.HHUploadListener;
import com.galmenix.android.sdk.module.common.uploader.HHUploadResponse;
import com.galmenix.android.sdk.module.common.uploader.HHUploader;
import com.galmenix.android.sdk.module.user.UserSession;
import com.galmenix.android.sdk.utils.HHUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos during a call: take or pick, compress, upload for the call's order (the activity's
 * ORDER_ID), then tell the host (UploadObserver) and the callback once every photo is uploaded.
 */
public class RecordHelper implements HHUploadListener {
    public interface OnWays {
        /** The camera is about to be used by the photo. */
        void onOpenCamera();
    }

    /**
     * onPhotos uses these codes to tell camera results from gallery results, so the activity must
     * pass its results through unchanged.
     */
    static final int REQUEST_CAMERA = 0x3101;
    static final int REQUEST_ALBUM = 0x3102;

    private final Activity mActivity;
    private final MRecordInfo mRecords = new MRecordInfo();
    /**
     * Paths this helper sent that are not yet confirmed; failure tips and batch completion react
     * only to these.
     */
    private final List<String> mPending = new ArrayList<>();
    /**
     * Server urls gathered for the current batch, cleared after each report.
     */
    private final List<String> mUploaded = new ArrayList<>();
    private RecordUploadCallback mCallback;
    private OnWays mOnWays;
    /**
     * Target of the last camera launch, read back in onPhotos because the capture intent writes
     * there.
     */
    private File mCameraFile;

    public RecordHelper(Activity activity) {
        mActivity = activity;
        HHUploader.getUploader().addListener(this);
    }

    public void setCallback(RecordUploadCallback callback) {
        mCallback = callback;
    }

    public void setOnWays(OnWays ways) {
        mOnWays = ways;
    }

    public MRecordInfo getMRecords() {
        return mRecords;
    }

    public void doTakeSheet() {
        String[] ways = {mActivity.getString(R.string.hh_record_take_photo),
                mActivity.getString(R.string.hh_record_pick_photo)};
        new AlertDialog.Builder(mActivity)
                .setItems(ways, (dialog, which) -> {
                    if (which == 0) openCamera();
                    else openAlbum();
                })
                .setNegativeButton(R.string.hh_callflow_cancel, null)
                .show();
    }

    private void openCamera() {
        try {
            mCameraFile = newPhotoFile(".jpg");
            // getUriForFile throws when no provider with this authority is configured, and the
            // catch turns that into the no-camera tip.
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".hhfileprovider", mCameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write into the cache file behind the uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The listener hears this before the capture screen starts.
            if (mOnWays != null) mOnWays.onOpenCamera();
            mActivity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            Logger.e(e.toString());
            errorTips(mActivity.getString(R.string.hh_record_no_camera));
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        mActivity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onPhotos(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        List<String> paths = new ArrayList<>();
        // An empty file means the camera returned OK without writing a photo, so nothing is
        // queued.
        if (requestCode == REQUEST_CAMERA && mCameraFile != null && mCameraFile.length() > 0) {
            paths.add(mCameraFile.getPath());
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            // A multiple pick comes as ClipData, while a single pick may only set getData, so both
            // are checked.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) copyPicked(clip.getItemAt(i).getUri(), paths);
            } else if (data.getData() != null) {
                copyPicked(data.getData(), paths);
            }
        }
        // Nothing usable was picked, so neither compression nor upload starts.
        if (paths.isEmpty()) return;
        HHImageCompress.compress(mActivity, paths, new RecordImageCompressListener(this));
    }

    private void copyPicked(Uri uri, List<String> paths) {
        try {
            // Gallery content is copied into a cache file first because the compressor takes file
            // paths.
            File out = newPhotoFile(".jpg");
            try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            }
            paths.add(out.getPath());
        } catch (Exception e) {
            Logger.e(e.toString());
            // A failed copy shows a tip, but the other picked items still go on.
            errorTips(mActivity.getString(R.string.hh_record_read_fail));
        }
    }

    private File newPhotoFile(String suffix) {
        File dir = new File(mActivity.getCacheDir(), "hh_photos");
        dir.mkdirs();
        // nanoTime keeps names distinct between photos taken in quick succession.
        return new File(dir, "photo_" + System.nanoTime() + suffix);
    }

    void errorTips(String error) {
        HHUtils.errorTips(mActivity, error);
    }

    void imageCompressSuccess(List<String> files) {
        HHUploader uploader = HHUploader.getUploader();
        // Binding again for each batch makes the uploader use this call's order id; a missing
        // extra gives null.
        uploader.bindOrder(mActivity, mActivity.getIntent().getStringExtra("ORDER_ID"));
        for (String file : files) {
            mRecords.addPhoto(new HHCaseImageModel(file));
            // Added to pending before addFilePath because the uploader can report a failure
            // synchronously, for example on an unreadable file, and onFail checks pending.
            mPending.add(file);
            uploader.addFilePath(file);
        }
    }

    @Override
    public void onFail(String errorMsg, String filePath) {
        // Only this helper's files raise a tip; a failed path stays pending, so the batch
        // completes only after a retry of that path succeeds.
        if (mPending.contains(filePath)) errorTips(errorMsg);
    }

    @Override
    public void onProgress(int progress, String filePath) {
    }

    @Override
    public void onSuccess(HHUploadResponse response) {
        for (HHCaseImageModel photo : mRecords.getPhotos()) {
            // Sets the url on every photo with this path, even for uploads this helper did not
            // start.
            if (photo.imageurl.equals(response.filePath)) photo.url = response.url;
        }
        // Paths that are not pending, such as another helper's upload or a repeated success, stop
        // here.
        if (!mPending.remove(response.filePath)) return;
        mUploaded.add(response.url);
        // With three photos, the first two successes return here and the third sends all three
        // urls.
        if (!mPending.isEmpty()) return;
        // every photo of the batch is on the server
        UploadObserver.notifyUpload(UserSession.getUserId(mActivity), new ArrayList<>(mUploaded));
        // Cleared so the next batch starts empty.
        mUploaded.clear();
        if (mCallback != null) mCallback.onComplate();
    }

    public void release() {
        // Without this the singleton uploader keeps referencing and calling a helper whose
        // activity is gone.
        HHUploader.getUploader().removeListener(this);
    }
}
