package com.galmenix.android.sdk.module.medicRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.NetConfig;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.model.HHCaseImageModel;
import com.galmenix.android.sdk.module.common.uploader.HHUploader;
import com.galmenix.android.sdk.module.user.UserLoginHelper;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.nim.NimCloud;
import stubs.sdkserver.CallEndpoints;
import stubs.sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest {
    private SdkServer mServer;
    private CallEndpoints mCalls;
    private Activity mCallAct;
    private RecordHelper mHelper;
    private final List<String> mHeard = new ArrayList<>();
    private int mComplete;

    @Before
    public void setUp() throws Exception {
        mServer = new SdkServer().start();
        mCalls = CallEndpoints.of(mServer);
        NetConfig.setServerHost(mServer.url());
        mCallAct = Robolectric.buildActivity(AppCompatActivity.class,
                new Intent().putExtra("ORDER_ID", "order-1")).setup().get();
        UserLoginHelper.logout(mCallAct);
        NimCloud.reset();
        AvChatObserver.getInstance().unlockCall();
        mServer.addUser("tok-a", 1001, "张三");
        final boolean[] ok = {false};
        HHDoctor.login(mCallAct, "tok-a", new HHLoginListener() {
            public void onSuccess() { ok[0] = true; }
            public void onError(String error) { }
        });
        await(() -> ok[0]);
        HHDoctor.addUploadCallback((uid, paths) -> mHeard.add(uid + ":" + paths));
        mHelper = new RecordHelper(mCallAct);
        mHelper.setCallback(() -> mComplete++);
    }

    @After
    public void tearDown() {
        mHelper.release();
        mServer.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent pickWay(int which) {
        mHelper.doTakeSheet();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        sheet.getListView().performItemClick(null, which, which);
        return shadowOf(mCallAct).getNextStartedActivityForResult().intent;
    }

    private View itemView(Activity list, int id) {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        return recycler.getChildAt(0).findViewById(id);
    }

    @Test
    public void pickedPhotoUploadsForTheOrderAndAFailureIsRetriedFromTheList() throws Exception {
        File src = File.createTempFile("case", ".jpg");
        byte[] bytes = "not really a jpeg".getBytes("UTF-8");
        Files.write(src.toPath(), bytes);
        Intent pick = pickWay(1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // no order-1 on the server yet: the upload fails
        mHelper.onPhotos(RecordHelper.REQUEST_ALBUM, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        await(() -> !HHUploader.getUploader().getErrorList().isEmpty());
        HHCaseImageModel photo = mHelper.getMRecords().getPhotos().get(0);
        assertEquals(HHUploader.getUploader().getErrorList().get(0), photo.imageurl);
        assertFalse(photo.haveUpload());
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

        Activity list = Robolectric.buildActivity(UploadListAct.class, new Intent(mCallAct, UploadListAct.class)
                .putExtra("images", new UploadList(mHelper.getMRecords().getPhotos()))).setup().get();
        View retry = itemView(list, R.id.error_tips);
        assertEquals(View.VISIBLE, retry.getVisibility());

        HHDoctor.callForAdult(mCallAct, null);
        await(() -> mCalls.orders.containsKey("order-1") && !AvChatObserver.getInstance().isCall());
        retry.performClick();
        await(() -> mComplete > 0);
        assertEquals(1, mComplete);
        assertTrue(HHUploader.getUploader().getErrorList().isEmpty());
        CallEndpoints.Upload up = mCalls.uploads.get("order-1").get(0);
        assertArrayEquals(bytes, up.data);
        assertEquals(up.url, photo.url);
        assertEquals("[1001:[" + up.url + "]]", mHeard.toString());
        assertEquals(View.VISIBLE, itemView(list, R.id.status_layout).getVisibility());
        assertEquals(View.GONE, itemView(list, R.id.error_tips).getVisibility());
    }

    @Test
    public void cameraPhotoIsWrittenThroughTheFileProviderAndUploaded() throws Exception {
        HHDoctor.callForAdult(mCallAct, null);
        await(() -> mCalls.orders.containsKey("order-1") && !AvChatObserver.getInstance().isCall());
        final boolean[] camera = {false};
        mHelper.setOnWays(() -> camera[0] = true);
        Intent take = pickWay(0);
        assertTrue(camera[0]);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        Uri out = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the provider's hh_photos root is the cache folder hh_photos
        assertEquals("hh_photos", out.getPathSegments().get(0));
        Files.write(new File(mCallAct.getCacheDir(), out.getPath()).toPath(), new byte[]{1, 2, 3});
        mHelper.onPhotos(RecordHelper.REQUEST_CAMERA, Activity.RESULT_OK, null);
        await(() -> mComplete > 0);
        assertArrayEquals(new byte[]{1, 2, 3}, mCalls.uploads.get("order-1").get(0).data);
        assertTrue(mHelper.getMRecords().getPhotos().get(0).haveUpload());
    }
}
