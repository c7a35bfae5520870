/*
 * Models one page of an album: its ids, layout template number, text, page number, and the images
 * placed on it, each with a position and left/top offsets kept as strings. parseJson turns a JSON
 * array of page objects into a fixed-size array indexed by page number, so callers can look up a
 * page directly by its number.
 */
package com.lorvalio.ui.model;

import com.lorvalio.SystemConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabydiaryAlbumPageEntry implements Serializable {
	private String album_page_id;
	private String album_id;
	private int album_page_template_id;
	private String content;
	private List<AlbumPageImageEntry> list;
	private int page;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getAlbum_page_id() {
		return album_page_id;
	}

	public void setAlbum_page_id(String album_page_id) {
		this.album_page_id = album_page_id;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	public int getAlbum_page_template_id() {
		return album_page_template_id;
	}

	public void setAlbum_page_template_id(int album_page_template_id) {
		this.album_page_template_id = album_page_template_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<AlbumPageImageEntry> getList() {
		return list;
	}

	public void setList(List<AlbumPageImageEntry> list) {
		this.list = list;
	}

	public static BabydiaryAlbumPageEntry[] parseJson(JSONArray array) {
		// The result always has SystemConfig.ALBUM_PAGE_SIZE slots, whatever the input length;
		// slots for pages the input lacks stay null.
		BabydiaryAlbumPageEntry[] list = new BabydiaryAlbumPageEntry[SystemConfig.ALBUM_PAGE_SIZE];
		for (int i = 0; i < array.length(); i++) {
			BabydiaryAlbumPageEntry entry = new BabydiaryAlbumPageEntry();
			// Each element is expected to be a JSON object. Missing fields take the defaults
			// below, with page -1 when absent.
			JSONObject object = array.optJSONObject(i);
			entry.setAlbum_id(object.optString("album_id", ""));
			entry.setAlbum_page_id(object.optString("album_page_id", ""));
			entry.setAlbum_page_template_id(object.optInt(
					"album_page_template_id", 0));
			entry.setContent(object.optString("content", ""));
			entry.setPage(object.optInt("page", -1));

			JSONArray imageArr = object.optJSONArray("image");
			List<AlbumPageImageEntry> imageList = new ArrayList<AlbumPageImageEntry>();
			// A missing or non-array "image" value yields an empty list rather than null.
			for (int l = 0; imageArr != null && l < imageArr.length(); l++) {
				AlbumPageImageEntry imageEntry = new AlbumPageImageEntry();
				JSONObject imageObj = imageArr.optJSONObject(l);
				imageEntry
						.setAlbum_page_id(imageObj.optString("album_page_id", ""));
				imageEntry.setUrl(imageObj.optString("url", ""));
				imageEntry.setPosition(imageObj.optInt("position", 0));
				imageEntry.setLeft(imageObj.optString("left", ""));
				imageEntry.setTop(imageObj.optString("top", ""));
				imageList.add(imageEntry);
			}
			entry.setList(imageList);
			// each entry is stored at the slot of its page number
			int page = object.optInt("page", -1);
			// Pages outside 0 to length-1, including the -1 default, are dropped, and when two
			// objects share a page number the later one replaces the earlier. Example: with 10
			// slots, page 3 goes to list[3] and page 10 is discarded.
			if (page >= 0 && page < list.length) {
				list[page] = entry;
			}
		}
		return list;
	}

	/**
	 * One image on a page; album_page_id links it back to the page that holds it.
	 */
	public static class AlbumPageImageEntry implements Serializable {
		private String album_page_id;
		private String url;
		private int position;
		private String left;
		private String top;

		public String getAlbum_page_id() {
			return album_page_id;
		}

		public void setAlbum_page_id(String album_page_id) {
			this.album_page_id = album_page_id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public String getLeft() {
			return left;
		}

		public void setLeft(String left) {
			this.left = left;
		}

		public String getTop() {
			return top;
		}

		public void setTop(String top) {
			this.top = top;
		}

	}
}
