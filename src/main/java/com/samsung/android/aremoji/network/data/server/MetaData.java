package com.samsung.android.aremoji.network.data.server;

/**
 * Base of the server metadata kinds.
 */
public class MetaData {
}
