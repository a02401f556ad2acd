/*
 * Reads BVH text line by line and gives callers a one-line lookahead that BvhNode consumes. A load
 * method must run first, because it opens the reader and reads the first line. getLine peeks at
 * the current line without advancing. expect checks the line's prefix, splits it into tokens and
 * then advances. close releases the reader once parsing is done.
 */
package com.samsung.android.sdk.sketchbook.data.bvh;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Objects;

public class BvhParser {
    private BufferedReader br;
    private String line = "";
    private Context mContext;

    public BvhParser(Context context) {
        mContext = context;
    }

    public void loadRes(String resource) {
        Objects.requireNonNull(resource, "resource is null");

        try {
            // A missing resource gives a null stream, and the reader constructor then throws
            // NullPointerException. The catch below turns that into IllegalArgumentException.
            InputStream is = mContext.getClass().getResourceAsStream("/res/" + resource);
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            nextLine();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(
                    String.format(Locale.US, "Failed to load bvh animation file (from resource) : %s", resource));
        }
    }

    public void loadAsset(String asset) {
        Objects.requireNonNull(asset, "asset is null");

        try {
            InputStream is = mContext.getClass().getResourceAsStream("/assets/" + asset);
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            nextLine();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(
                    String.format(Locale.US, "Failed to load bvh animation file (from asset) : %s", asset));
        }
    }

    public void loadStorage(String storage) {
        Objects.requireNonNull(storage, "resource is null");

        File srcFile = new File(storage);

        try {
            FileInputStream fis = new FileInputStream(srcFile);
            InputStreamReader isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            nextLine();
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(
                    String.format(Locale.US, "Failed to load bvh animation file (from storage) : %s", storage));
        }
    }

    public String getLine() {
        return line;
    }

    public void nextLine() {
        try {
            // End of input becomes an empty string, so prefix checks fail instead of throwing.
            // Trimming lets indented lines match keywords.
            line = br.readLine();
            if (line == null) {
                line = "";
            }
            line = line.trim();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String[] expect(String token) {
        // Tabs become spaces so that the split on single spaces below separates the tokens. A run
        // of spaces still yields empty tokens, e.g. "OFFSET  1" gives ["OFFSET", "", "1"].
        line = line.replace("\t", " ");
        // On a mismatch the line is not consumed and parsing stops with a RuntimeException.
        if (!line.startsWith(token)) {
            throw new RuntimeException("Expected '" + token + "' token !");
        }

        String[] tokens = line.split("\\ ");
        // The parser advances only after a successful match, so the returned tokens always belong
        // to the matched line.
        nextLine();

        return tokens;
    }

    public void close() {
        try {
            br.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
