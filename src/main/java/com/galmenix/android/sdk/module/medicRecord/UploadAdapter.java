/*
 * Shows a grid of images being uploaded, where each cell has a thumbnail, an error hint, a done
 * status and a progress bar. Items are matched by their imageUrl. Each update method looks an item
 * up by file path, changes its flags or progress, and redraws the whole list with
 * notifyDataSetChanged. Tapping an error hint re-queues that path with the shared HHUploader and
 * resets the item to progress 0 with its error cleared, which shows the progress bar again.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.common.uploader.HHUploader;
import com.galmenix.android.sdk.utils.observable.ObservableBoolean;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;

class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.UploadViewHolder> {

    /**
     * Holds the state for one image: bind reads the error and upload flags, and updateProgress
     * writes progress as a plain int.
     */
    public static class UploadItemInfo implements Serializable {
        final public ObservableBoolean error = new ObservableBoolean();
        final public ObservableBoolean edit = new ObservableBoolean();
        final public ObservableBoolean upload = new ObservableBoolean();
        public String smallImage;
        public String imageUrl;
        public int progress;
    }


    class UploadViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View errorTips;
        private View statusLayout;
        private ProgressBar progressBar;

        UploadViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item);
            errorTips = itemView.findViewById(R.id.error_tips);
            statusLayout = itemView.findViewById(R.id.status_layout);
            progressBar = itemView.findViewById(R.id.progress);
        }

        void bind(UploadItemInfo data) {
            try {
                Glide.with(image.getContext())
                        .load(data.smallImage)
                        .apply(new RequestOptions().centerCrop())
                        .into(image);
                errorTips.setVisibility(data.error.get() ? View.VISIBLE : View.GONE);
                statusLayout.setVisibility(data.upload.get() ? View.VISIBLE : View.GONE);
                progressBar.setProgress(data.progress);
                // The bar shows only while the item is neither uploaded nor failed. For example,
                // error=false and upload=false shows the bar at the stored progress, while
                // updateSuccess or updateError hides it.
                progressBar.setVisibility((!data.upload.get() && !data.error.get()) ? View.VISIBLE : View.GONE);
                // tapping the error hint queues the file for upload again
                errorTips.setOnClickListener(v -> onReuploadClick(data, v));
            } catch (Exception e) {
                // Any failure while binding, such as one from Glide, is logged, and the remaining
                // steps of bind are skipped.
                Logger.e(e.toString());
            }
        }

        /**
         * The path is queued with the uploader first, and then the cell is reset locally.
         */
        private void onReuploadClick(UploadItemInfo data, View view) {
            HHUploader.getUploader().addFilePath(data.imageUrl);
            reupload(data.imageUrl);
        }
    }

    private ArrayList<UploadItemInfo> mDatas;

    UploadAdapter(ArrayList<UploadItemInfo> datas) {
        this.mDatas = datas;
    }

    /**
     * Does a linear search and returns the first item whose imageUrl equals the path;
     * TextUtils.equals also matches two nulls. With duplicate paths only the first item is
     * updated. Returns null when nothing matches or there is no list.
     */
    private UploadItemInfo findItem(String imageUrl) {
        if (mDatas == null) return null;
        for (UploadItemInfo info : mDatas) {
            if (TextUtils.equals(imageUrl, info.imageUrl)) return info;
        }
        return null;
    }

    /**
     * Going through updateProgress sets progress to 0 and clears error, so the next bind hides the
     * hint and shows the bar.
     */
    private void reupload(String imageUrl) {
        updateProgress(0, imageUrl);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero cells instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * An unknown path is ignored, so events for files outside this list cause no redraw.
     */
    public void updateError(String filePath) {
        UploadItemInfo info = findItem(filePath);
        if (info != null) {
            info.error.set(true);
            notifyDataSetChanged();
        }
    }

    public void updateProgress(int progress, String filePath) {
        UploadItemInfo info = findItem(filePath);
        if (info != null) {
            info.progress = progress;
            info.error.set(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Setting upload and clearing error makes bind show the status layout and hide both the hint
     * and the bar.
     */
    public void updateSuccess(String filePath) {
        UploadItemInfo info = findItem(filePath);
        if (info != null) {
            info.error.set(false);
            info.upload.set(true);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(UploadViewHolder holder, int position) {
        // A position beyond the list leaves the holder unbound rather than throwing.
        if (mDatas != null && position < mDatas.size())
            holder.bind(mDatas.get(position));
    }

    @Override
    public UploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_upload_item_layout, parent, false);
        return new UploadViewHolder(view);
    }
}
