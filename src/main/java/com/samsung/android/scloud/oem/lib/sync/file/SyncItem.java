/*
 * Collects sync records in insertion order. addSyncItem passes its five values through a private
 * builder into a read-only SyncInnerItem and appends it to a list. Callers read the records back
 * by iterator or by count. Adding the same values twice keeps two separate entries.
 */
package com.samsung.android.scloud.oem.lib.sync.file;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyncItem {
	private List<SyncInnerItem> items;

	public SyncItem() {
		items = new ArrayList<SyncInnerItem>();
	}

	/**
	 * Holds field values until build() is called. Unset fields stay null, 0 or false, and each
	 * with-method returns the same builder so the calls can chain.
	 */
	private static class SyncItemBuilder {
		private String localId = null;
		private String syncKey = null;
		private long timestamp = 0;
		private boolean deleted = false;
		private String tag = null;

		SyncInnerItem build() {
			return new SyncInnerItem(this);
		}

		SyncItemBuilder withDeleted(boolean deleted) {
			this.deleted = deleted;
			return this;
		}

		SyncItemBuilder withLocalId(String localId) {
			this.localId = localId;
			return this;
		}

		SyncItemBuilder withSyncKey(String syncKey) {
			this.syncKey = syncKey;
			return this;
		}

		SyncItemBuilder withTag(String tag) {
			this.tag = tag;
			return this;
		}

		SyncItemBuilder withTimestamp(long ts) {
			this.timestamp = ts;
			return this;
		}

	}

	public static class SyncInnerItem {
		private String localId;
		private String syncKey;
		private long timestamp;
		private boolean deleted;
		private String tag;

		/**
		 * Copies each builder field once, so later changes to the builder do not reach this item.
		 */
		SyncInnerItem(SyncItemBuilder builder) {
			this.localId = builder.localId;
			this.syncKey = builder.syncKey;
			this.timestamp = builder.timestamp;
			this.deleted = builder.deleted;
			this.tag = builder.tag;
		}

		public String getLocalId() {
			return localId;
		}

		public String getSyncKey() {
			return syncKey;
		}

		public String getTag() {
			return this.tag;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public boolean isDeleted() {
			return this.deleted;
		}
	}

	public void addSyncItem(String localId, String syncKey, long timestamp,
			boolean deleted, String tag) {
		SyncInnerItem item = new SyncItemBuilder().withLocalId(localId)
				.withSyncKey(syncKey).withTimestamp(timestamp).withDeleted(deleted)
				.withTag(tag).build();
		items.add(item);
	}

	public Iterator<SyncInnerItem> getSyncItem() {
		// The iterator walks the live list, so adding an item while iterating can make the next
		// step throw ConcurrentModificationException.
		return items.iterator();
	}

	public int getSyncItemCount() {
		return items.size();
	}

}
