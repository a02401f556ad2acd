// Stand-in for the Samsung Cloud storage library's entry point inside the app: the component the
// Samsung Cloud app calls (ContentResolver.call, arg = record type) to back up and restore the
// app's records. It creates the app's IRecordDataClient of a record type from this provider's
// manifest meta-data (name = record type, value = client class), keeps it for the later calls,
// and hands each call on. The library's own method names, extras and authority are not known, so
// these are plain ones: methods prepare, getHeader, getData, getDownloadPathMap, setData, finish;
// extras meta_version, local_ids and records (the call's extras are the clients' option bundle).
// A record is a Bundle of record_id, local_id, timestamp, status, item_data (JSON text) and files:
// from getData a list of ParcelFileDescriptors, to setData a Bundle of content hash ->
// ParcelFileDescriptor that the IRecordDataHelper copies to the path the client asks for.
package com.samsung.android.scloud.lib.storage;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.samsung.android.scloud.lib.storage.api.IRecordDataClient;
import com.samsung.android.scloud.lib.storage.data.Body;
import com.samsung.android.scloud.lib.storage.data.Header;
import com.samsung.android.scloud.lib.storage.data.RecordDataSet;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordDataProvider extends ContentProvider {
    private final Map<String, IRecordDataClient> clients = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String recordType, Bundle extras) {
        Context context = getContext();
        IRecordDataClient client = client(recordType);
        Bundle result = new Bundle();
        switch (method) {
            case "prepare":
                return client.prepare(context, extras.getString("meta_version"));
            case "getHeader":
                ArrayList<Bundle> headers = new ArrayList<>();
                for (Header header : client.getHeader(context, extras)) {
                    headers.add(toBundle(header));
                }
                result.putParcelableArrayList("records", headers);
                return result;
            case "getData":
                ArrayList<Bundle> records = new ArrayList<>();
                for (RecordDataSet record : client.getData(context, extras.getStringArrayList("local_ids"))) {
                    records.add(toBundle(record));
                }
                result.putParcelableArrayList("records", records);
                return result;
            case "getDownloadPathMap":
                Map<String, String> paths = client.getDownloadPathMap(context, fromBundles(extras));
                if (paths == null) {
                    return null;
                }
                paths.forEach(result::putString);
                return result;
            case "setData":
                ArrayList<Bundle> incoming = extras.getParcelableArrayList("records", Bundle.class);
                result.putBoolean("result", client.setData(context, fromBundles(extras),
                        (recordId, hash, path) -> download(incoming, recordId, hash, path)));
                return result;
            case "finish":
                client.finish(context, extras.getString("meta_version"), extras);
                return result;
            default:
                return super.call(method, recordType, extras);
        }
    }

    private IRecordDataClient client(String recordType) {
        return clients.computeIfAbsent(recordType, type -> {
            try {
                Bundle metaData = getContext().getPackageManager().getProviderInfo(
                        new ComponentName(getContext(), getClass()), PackageManager.GET_META_DATA).metaData;
                String name = metaData != null ? metaData.getString(type) : null;
                if (name == null) {
                    throw new IllegalArgumentException("No record client for " + type);
                }
                return (IRecordDataClient) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static Bundle toBundle(Header header) {
        Bundle bundle = new Bundle();
        bundle.putString("record_id", header.getRecordId());
        bundle.putString("local_id", header.getLocalId());
        bundle.putLong("timestamp", header.getTimeStamp());
        bundle.putString("status", header.getStatus());
        return bundle;
    }

    private static Bundle toBundle(RecordDataSet record) {
        Bundle bundle = toBundle(record.getHeader());
        bundle.putString("item_data", record.getBody().getItemData().toString());
        ArrayList<ParcelFileDescriptor> files = new ArrayList<>();
        for (File file : record.getBody().getFileList()) {
            try {
                files.add(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        bundle.putParcelableArrayList("files", files);
        return bundle;
    }

    private static List<RecordDataSet> fromBundles(Bundle extras) {
        List<RecordDataSet> records = new ArrayList<>();
        for (Bundle record : extras.getParcelableArrayList("records", Bundle.class)) {
            Header header = new Header(record.getString("record_id"), record.getString("local_id"),
                    record.getLong("timestamp"), record.getString("status"));
            String itemData = record.getString("item_data");
            try {
                records.add(new RecordDataSet(header,
                        new Body(itemData != null ? new JSONObject(itemData) : null, new ArrayList<>())));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return records;
    }

    /**
     * Copies the file of the given record and content hash that the cloud app sent with setData to
     * path; the returned file does not exist when the record carries no such file.
     */
    private static File download(List<Bundle> records, String recordId, String hash, String path) {
        File target = new File(path);
        for (Bundle record : records) {
            Bundle files = record.getBundle("files");
            if (recordId.equals(record.getString("record_id")) && files != null
                    && files.getParcelable(hash, ParcelFileDescriptor.class) != null) {
                try (InputStream input = new ParcelFileDescriptor.AutoCloseInputStream(
                        files.getParcelable(hash, ParcelFileDescriptor.class))) {
                    Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    target.delete();
                }
            }
        }
        return target;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
