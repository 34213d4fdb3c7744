/*
 * Turns a request body Bundle into a Holder for an HTTP body, picking the form from the Bundle's
 * "entity_type" short. String, serialized-Bundle and raw-byte bodies become a single InputStream,
 * and every other type becomes a MultipartForm of file, byte and string parts. For raw bytes the
 * caller's header map also gets a Content-type entry, so that map is written to as well as read.
 */
package com.sina.weibo.http.multipart;

import android.os.Bundle;

import com.sina.weibo.exception.WeiboException;
import com.sina.weibo.http.entity.ByteArrayEntity;
import com.sina.weibo.http.entity.FileEntity;
import com.sina.weibo.http.entity.MultipartForm;
import com.sina.weibo.http.entity.StringEntity;
import com.sina.weibo.net.http.HttpRequest.Holder;
import com.sina.weibo.net.http.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class BundleEntityFactory {
	@SuppressWarnings("rawtypes")
	public static Holder<?> buildEntity(Bundle data, Map<String, String> headers)
			throws WeiboException {
		// Stays null when data or headers is null, so the caller gets no body.
		Holder request = null;
		if ((data != null) && (headers != null)) {
			// getShort returns 0 for a missing key, so an untyped Bundle goes to the multipart
			// branch.
			short key = data.getShort("entity_type");
			// This changes the caller's Bundle; removing the marker keeps the multipart branch
			// from sending it as a form field.
			data.remove("entity_type");
			// 1: string, 3: stream, 5 and 4: raw bytes, otherwise multipart
			if (key == 1) {
				request = buildStringEntity(data);
			} else if (key == 3) {
				request = buildStreamEntity(data);
			} else if (key == 5) {
				headers.put("Content-type", "application/octet-stream");
				request = buildByteArrayEntity(data);
			} else if (key == 4) {
				headers.put("Content-type", "application/octet-stream");
				request = buildByteArrayEntity(data);
			} else {

				request = buildMultipartEntity(data);
			}
		}
		return request;
	}

	private static Holder<InputStream> buildStringEntity(Bundle data)
			throws WeiboException {

		// Only the STRING_ENTITY value is used; other keys in the Bundle are ignored.
		String strContent = data.getString("STRING_ENTITY");

		InputStream input = StreamUtils.stringToStream(strContent);
		Holder<InputStream> entity = new Holder<InputStream>();
		entity.setValue(input);
		return entity;
	}

	public static Holder<InputStream> buildStreamEntity(Bundle data)
			throws WeiboException {
		InputStream sis = StreamUtils.bundleToStream(data);
		Holder<InputStream> request = new Holder<InputStream>();
		request.setValue(sis);
		return request;
	}

	private static Holder<InputStream> buildByteArrayEntity(Bundle data)
			throws WeiboException {
		Holder<InputStream> request = null;
		// Only the first byte[] value found is sent, and Bundle key order is not fixed, so with
		// several arrays the chosen one can vary; with none the result is null.
		Iterator<String> iter = data.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Object tmpObj = data.get(key);
			if ((tmpObj != null) && (tmpObj instanceof byte[])) {
				byte[] value = (byte[]) tmpObj;
				ByteArrayInputStream byteArr = new ByteArrayInputStream(value);
				Holder<InputStream> entity = new Holder<InputStream>();
				entity.setValue(byteArr);
				request = entity;
				break;
			}
		}
		return request;
	}

	public static Holder<?> buildMultipartEntity(Bundle data)
			throws WeiboException {
		Holder<MultipartForm> request = new Holder<MultipartForm>();

		MultipartForm form = new MultipartForm();
		request.setValue(form);

		Iterator<String> iter = data.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			// These two keys hold nested Bundles that map a part name to a file path; the files
			// are read, not the paths sent as text.
			if (("TYPE_FILE_NAME".equals(key)) || ("GZIP_FILE_NAME".equals(key))) {
				Object tmpValue = data.get(key);
				String filePath;
				if ((tmpValue != null) && (tmpValue instanceof Bundle)) {
					Bundle filesBundle = (Bundle) tmpValue;
					Iterator<String> fileIter = filesBundle.keySet().iterator();
					while (fileIter.hasNext()) {
						String fileKey = fileIter.next();
						filePath = filesBundle.getString(fileKey);

						File file = new File(filePath);
						// Files that do not exist are left out of the form without an error.
						if (file.exists()) {
							// TYPE_FILE_NAME files are labelled image/jpeg and GZIP_FILE_NAME
							// files application/zip, whatever their real content.
							if ("TYPE_FILE_NAME".equals(key)) {
								FileEntity entity = new FileEntity(file,
										"image/jpeg");
								form.addPart(fileKey, entity);
							} else {
								FileEntity entity = new FileEntity(file,
										"application/zip");
								form.addPart(fileKey, entity);
							}
						}
					}
				}
			} else {
				Object tmpObj = data.get(key);
				if ((tmpObj != null) && (tmpObj instanceof byte[])) {
					byte[] value = (byte[]) tmpObj;
					ByteArrayEntity entity = new ByteArrayEntity(value);
					form.addPart(key, entity);
				} else {
					try {
						// Other values are sent as their String.valueOf text, with null sent as an
						// empty string; an int 5 becomes the part "5".
						String value = String.valueOf(data.get(key) != null ? data
								.get(key) : "");
						StringEntity entity = new StringEntity(value, "UTF-8");
						// Only string parts get URL-encoded names, so a key "a b" becomes "a+b",
						// while byte and file parts keep the raw key.
						String key_tmp = URLEncoder.encode(key, "UTF-8");
						form.addPart(key_tmp, entity);
					} catch (Exception e) {
						// Any encoding failure is rethrown as WeiboException.
						throw new WeiboException(e);
					}
				}
			}
		}
		return request;
	}
}
