/*
 * Shows upload progress for the images passed in the "images" extra, laid out in a three-column
 * vertical staggered grid. initView must run before initData, because initData sets the adapter on
 * the recycler found in initView. initView also registers the activity with the shared HHUploader,
 * and onDestroy unregisters it. The uploader's fail, progress and success callbacks update the
 * adapter row whose imageUrl matches the file path.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.common.uploader.HHUploadListener;
import com.galmenix.android.sdk.module.common.uploader.HHUploadResponse;
import com.galmenix.android.sdk.module.common.uploader.HHUploader;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;

public class UploadListAct extends HHActivity implements HHUploadListener {
    private RecyclerView recyclerView;
    private UploadAdapter adapter;

    private void initLayoutManager() {
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
    }

    @Override
    protected int bindContentLayout() {
        return R.layout.activity_hh_upload_list_layout;
    }

    @Override
    protected void onDestroy() {
        // Unregistering in onDestroy also covers a destroy without finish, e.g. a recreation.
        HHUploader.getUploader().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // Without this extra no adapter is set, so the adapter field stays null and every uploader
        // callback is ignored.
        UploadList lists = (UploadList) getIntent().getSerializableExtra("images");
        if (lists != null) {
            UploadAdapter adapter = new UploadAdapter(lists.checkData());
            recyclerView.setAdapter(adapter);
            this.adapter = adapter;
        }

    }

    @Override
    protected void initView() {
        HHStatusBarHelper.setStatusBarLightMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        recyclerView = findViewById(R.id.recycler);
        initLayoutManager();
        HHUploader.getUploader().addListener(this);
    }

    @Override
    public void onFail(String errorMsg, String filePath) {
        // Callbacks that arrive before initData sets the adapter are dropped by this null check.
        if (adapter != null) {
            adapter.updateError(filePath);
        }
    }

    @Override
    public void onProgress(int progress, String filePath) {
        if (adapter != null) {
            adapter.updateProgress(progress, filePath);
        }
    }

    @Override
    public void onSuccess(HHUploadResponse response) {
        if (adapter != null) {
            // The row is found by comparing response.filePath with each item's imageUrl.
            adapter.updateSuccess(response.filePath);
        }
    }
}
