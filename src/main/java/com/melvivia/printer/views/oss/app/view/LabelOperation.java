package com.melvivia.printer.views.oss.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.melvivia.printer.views.oss.app.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud template store: objects in Config.BUCKET_NAME keyed "<user>/template/<file>". An
 * object holds the same bytes as a local template file, one Java-serialized String as
 * ReadWriteFile writes it. Every call blocks, so callers run them off the UI thread.
 */
public class LabelOperation {
    private final OSS oss;

    /**
     * Builds the client from Config. An endpoint on an IP address or localhost (the stand-in on
     * 127.0.0.1) also needs its host and port sent as the Host header.
     */
    public LabelOperation(Context context, Activity activity) throws InterruptedException {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setHttpDnsEnable(false);
        URI endpoint = URI.create(Config.OSS_ENDPOINT);
        String host = endpoint.getHost();
        if (host != null && host.matches("localhost|[0-9.]+|\\[.*\\]")) {
            conf.setIpWithHeader(endpoint.getPort() < 0 ? host : host + ":" + endpoint.getPort());
        }
        oss = new OSSClient(context.getApplicationContext(), Config.OSS_ENDPOINT,
                new OSSPlainTextAKSKCredentialProvider(Config.ACCESS_KEY_ID, Config.ACCESS_KEY_SECRET), conf);
    }

    /**
     * Up to 10 keys under prefix that sort after marker (null: from the first), leaving out
     * folder entries (keys ending in '/'). A failed request gives an empty list.
     */
    public List<String> listWithMarker(String prefix, String marker) {
        List<String> keys = new ArrayList<>();
        try {
            ListObjectsRequest request = new ListObjectsRequest(Config.BUCKET_NAME, prefix, marker, null, 10);
            for (OSSObjectSummary summary : oss.listObjects(request).getObjectSummaries()) {
                if (!summary.getKey().endsWith("/")) {
                    keys.add(summary.getKey());
                }
            }
        } catch (ClientException | ServiceException e) {
            Log.e("LabelOperation", "listWithMarker: " + prefix, e);
        }
        return keys;
    }

    /**
     * Writes the object's bytes to file unchanged. A missing key throws ServiceException.
     */
    public void downloadObject(String key, File file) throws ClientException, ServiceException, IOException {
        GetObjectResult result = oss.getObject(new GetObjectRequest(Config.BUCKET_NAME, key));
        try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
