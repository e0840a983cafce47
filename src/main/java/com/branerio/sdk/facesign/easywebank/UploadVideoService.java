/*
 * Uploads recorded verification videos in the background, handling one intent at a time on the
 * IntentService worker thread. Each intent uploads the named file synchronously with its storeUuid
 * and voucherId. The local file is deleted only when the server's JSON reply has code 0, so a
 * failed upload stays on disk for a later folder scan to queue again.
 */
package com.branerio.sdk.facesign.easywebank;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.FileUtils;
import com.branerio.sdk.facesign.utils.HttpClient;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadVideoService extends IntentService {

    private static final String storeVideoPath = "api/v1/facePlug/storeVideo";

    public UploadVideoService() {
        super("UploadVideoService");
        // With redelivery, an intent is handed back if the process dies before handling finishes,
        // so an interrupted upload runs again.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String storeUuid = intent.getStringExtra("storeUuid");
        String videoPath = intent.getStringExtra("videoPath");
        // Without a storeUuid nothing is uploaded and the folder is not scanned.
        if (StringUtils.isEmpty(storeUuid)) return;
        File videoFile = new File(videoPath);
        // A missing file skips the upload, but the folder scan below still runs.
        if (videoFile.exists()) {
            uploadVideo(this, storeUuid, videoPath);
        }
        // Sibling files left by earlier failed uploads are queued again, each as its own intent.
        // The file's base name is used as the storeUuid, and names containing "VIDEO_" are
        // skipped. Intents queued by such a scan do not scan the folder again.
        if (intent.getBooleanExtra("fromScan", false)) return;
        List<File> files = FileUtils.listFiles(videoFile.getParent());
        for (File file : files) {
            if (FileUtils.isValidFile(file) && !FileUtils.getBaseName(file).contains("VIDEO_")
                    && !file.getAbsolutePath().equals(videoFile.getAbsolutePath())) {
                startService(new Intent(this, UploadVideoService.class).
                        putExtra("storeUuid", FileUtils.getBaseName(file)).
                        putExtra("videoPath", file.getAbsolutePath()).
                        putExtra("fromScan", true));
            }
        }
    }

    private void uploadVideo(Context context, String storeUuid, String videoPath) {
        try {
            String storeVideoUrl = ApiConfig.baseUrl + storeVideoPath;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("storeUuid", storeUuid);
            jsonObject.put("voucherId", SdkManager.voucherId);
            List<File> files = new ArrayList<>();
            files.add(new File(videoPath));
            Call call = HttpClient.getInstance().buildCall(context, true, storeVideoUrl, "", jsonObject, null, files, true);
            // The call blocks, which the worker thread allows.
            Response response = call.execute();
            String result = response.body().string();
            if (!StringUtils.isEmpty(result)) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject1 = parser.parse(result).getAsJsonObject();
                // A reply that is not JSON or has no "code" field throws, is caught below, and the
                // file is kept.
                if (jsonObject1.get("code").getAsInt() == 0) {
                    FileUtils.deleteFile(videoPath);
                }
            }
        } catch (Exception e) {
            // Any failure leaves the file in place for the next scan to pick up.
            e.printStackTrace();
        }
    }
}
