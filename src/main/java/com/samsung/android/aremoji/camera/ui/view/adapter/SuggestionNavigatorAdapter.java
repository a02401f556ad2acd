/*
 * Shows suggestion entries, given as asset names in shuffled order, as thumbnails, each with a
 * blurred, desaturated copy behind it when more than one entry exists. Thumbnails are loaded
 * lazily at bind time: each entry's zip asset is unpacked once into the cache directory, and the
 * image is decoded and kept in suggestionBitmaps under the row position. Row taps report their
 * position to the NavigatorEventListener. The caller stores the chosen row with
 * setSnappedPosition, and getSelectedFileName and getSelectedAssetInfo then read it. The
 * FirstItemAddedListener is called on the first bind after it is set and then dropped.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.listener.NavigatorEventListener;
import com.samsung.android.aremoji.camera.plugin.SuggestionContent;
import com.samsung.android.aremoji.camera.util.FileUtil;
import com.samsung.android.graphics.SemGfxImageFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import com.samsung.android.compat.SemCompat;

public class SuggestionNavigatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SuggestionNavigatorAdapter";
    private static final String SUGGESTION_ASSET_PATH = "studio_suggest/";
    private static final String ZIP_FILE_FORMAT = ".zip";
    private static final String ASSET_THUMBNAIL_FILE_FORMAT = "png";
    private static final String ASSET_THUMBNAIL_FILENAME = "thumbnail.png";
    private static final String ASSET_THUMBNAIL_CACHE_FILENAME_PREFIX = "thumbnail_";

    /**
     * Keyed by row position, not by name, so bitmaps stay matched to entries only while the
     * shuffled list keeps its order.
     */
    public SparseArray<Bitmap> suggestionBitmaps = new SparseArray<>();

    private final Context context;
    private final ArrayList<String> suggestionItems;

    /**
     * Starts at the middle index of SuggestionContent.SUGGESTION_ITEMS, not of this adapter's
     * list; with 5 items, integer division gives 2.
     */
    private int selectedPosition = SuggestionContent.SUGGESTION_ITEMS.size() / 2;
    private NavigatorEventListener navigatorEventListener;
    private FirstItemAddedListener firstItemAddedListener;

    public interface FirstItemAddedListener {
        void onFirstItemAdded();
    }

    private class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final ImageView blurImage;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.suggestion_image);
            blurImage = itemView.findViewById(R.id.suggestion_blur_image);
            SemGfxImageFilter filter = new SemGfxImageFilter();
            // The blur and saturation settings go to the back image view only, through SemCompat;
            // the front image stays unfiltered.
            filter.setBlurRadius(60);
            filter.setSaturation(-100);
            SemCompat.semSetGfxImageFilter(blurImage, filter);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (navigatorEventListener != null) {
                navigatorEventListener.onNavigatorItemSelected(getBindingAdapterPosition());
            }
        }
    }

    public SuggestionNavigatorAdapter(Context context, ArrayList<String> items) {
        // Shuffles the caller's list in place and then keeps that same list, so the caller sees
        // the new order too.
        Collections.shuffle(items);
        this.context = context;
        this.suggestionItems = items;
    }

    /**
     * Reads the asset in one read sized by available(), decodes it as UTF-8, and returns null on
     * any IOException. On any other error, the stream is closed, a close failure is attached as
     * suppressed, and the error is rethrown.
     */
    private static String readAssetText(Context context, String fileName) {
        String text = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            try {
                int size = is.available();
                byte[] buffer = new byte[size];
                int bytesRead = is.read(buffer);
                if (bytesRead <= 0) {
                    Log.w(TAG, "There are no bytes to read");
                }
                text = new String(buffer, StandardCharsets.UTF_8);
            } catch (Throwable t) {
                try {
                    is.close();
                } catch (Throwable closeError) {
                    t.addSuppressed(closeError);
                }
                throw t;
            }
            is.close();
        } catch (IOException e) {
            Log.w(TAG, "getAssetJsonData : failed to get asset json data. path = " + fileName);
            return null;
        }
        return text;
    }

    /**
     * Wraps the asset's suggest value in a new object. For the file name "a", it reads
     * studio_suggest/a.json and returns {"suggest": X}, where X is that field's text appended as
     * is. If the file can't be read or has no suggest field, the result is just {"suggest": }.
     */
    private static String buildSuggestJson(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");      // json object

        sb.append("\"suggest\": ");

        String path = SUGGESTION_ASSET_PATH + fileName + ".json";
        String jsonData = readAssetText(context, path);
        if (jsonData != null) {
            try {
                JSONObject jObject = new JSONObject(jsonData);
                String suggestStr = jObject.getString("suggest");
                sb.append(suggestStr);
            } catch (JSONException e) {
                Log.w(TAG, "loadJsonData : failed to set asset json data. jsonPath = " + fileName);
            }
        }

        sb.append("}");

        return sb.toString();
    }

    /**
     * Synchronized on this adapter, so its loads never overlap while unpacking into the shared
     * thumbnail.png path.
     */
    private synchronized void loadThumbnail(int position) {
        File cacheDir = context.getCacheDir();
        String cacheFilePath = cacheDir + File.separator + ASSET_THUMBNAIL_CACHE_FILENAME_PREFIX
                + suggestionItems.get(position) + "." + ASSET_THUMBNAIL_FILE_FORMAT;
        File cacheFile = new File(cacheFilePath);

        // If thumbnail has not been cached we extract and cache the thumbnail once
        if (!cacheFile.exists()) {
            String zipFilePath = SUGGESTION_ASSET_PATH + suggestionItems.get(position) + ZIP_FILE_FORMAT;
            String thumbnailPath = cacheDir + File.separator + ASSET_THUMBNAIL_FILENAME;

            InputStream is = null;
            try {
                is = context.getAssets().open(zipFilePath);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }

            // Every zip unpacks its thumbnail to the same thumbnail.png in the cache directory, so
            // the file is renamed right away to the per-entry name. For the entry foo,
            // studio_suggest/foo.zip yields thumbnail_foo.png.
            FileUtil.unzip(is, cacheDir);
            FileUtil.renameFile(thumbnailPath, cacheFilePath);
        }

        Bitmap rawBitmap = BitmapFactory.decodeFile(cacheFilePath);
        Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(rawBitmap,
                rawBitmap.getWidth(), rawBitmap.getHeight(), true);

        // Stored by position, so later binds of the same row skip the file work.
        suggestionBitmaps.put(position, thumbnailBitmap);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.suggestion_item, parent, false);

        return new SuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SuggestionViewHolder) {
            // A thumbnail loads on the first bind of each position; later binds reuse the stored
            // bitmap.
            if (suggestionBitmaps.size() == 0 || suggestionBitmaps.get(position) == null) {
                loadThumbnail(position);
            }

            SuggestionViewHolder viewHolder = (SuggestionViewHolder) holder;
            // The asset name doubles as the image's spoken description.
            viewHolder.image.setContentDescription(suggestionItems.get(position));
            viewHolder.image.setImageBitmap(suggestionBitmaps.get(position));

            // With a single entry, the blurred back image is hidden rather than filled.
            if (suggestionItems.size() > 1) {
                viewHolder.blurImage.setImageBitmap(suggestionBitmaps.get(position));
            } else {
                viewHolder.blurImage.setVisibility(View.GONE);
            }

            // Cleared after the call, so the listener fires on one bind only; setting it again
            // arms it for the next bind.
            if (firstItemAddedListener != null) {
                firstItemAddedListener.onFirstItemAdded();
                firstItemAddedListener = null;
            }

            // A new delegate is set on every bind so that the click action is labelled with the
            // tts_select string.
            holder.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                            holder.itemView.getResources().getString(R.string.tts_select)));
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the entry name's hash, so they follow the name rather than the row
        // position.
        return suggestionItems.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return suggestionItems.size();
    }

    public String getSelectedAssetInfo() {
        // Builds the JSON for the entry at the stored selected position, as last set by
        // setSnappedPosition.
        return buildSuggestJson(context, suggestionItems.get(selectedPosition));
    }

    public String getSelectedFileName() {
        return suggestionItems.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ArrayList<String> getSuggestionItems() { return suggestionItems; }

    public void setFirstItemAddedListener(FirstItemAddedListener listener) {
        firstItemAddedListener = listener;
    }

    public void setNavigatorEventListener(NavigatorEventListener listener) {
        navigatorEventListener = listener;
    }

    public void setSnappedPosition(int position) {
        selectedPosition = position;
    }
}
