package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The files of the backend stand-in (a GET without "cmd", on any host of the code):
 * - a file that an upload stored (the Qiniu replacement's POST to up.qiniu.com, keep()): the uploaded bytes,
 *   under the path "/" + its key (the url1/url that the upload answers);
 * - an emoticon package (the facePackageUrl of a "money_faces" row): a zip as LoadFaceUtil unpacks it, made
 *   from the row: dec.json ({url, grayUrl: the cover, name, list: [{largeUrl, smallUrl, name}]}) and each of
 *   those pictures under its URL's file name (FaceFileUtil looks them up by that name);
 * - any other picture (the seeded avatars, photos, banners, gift icons): a plain placeholder PNG of one
 *   colour, which the path decides, so that different pictures differ.
 */
class FileServer {

	private static final int SIZE = 96;

	/** Uploaded files by path ("/" + key): content type and bytes. */
	private static final Map<String, Object[]> UPLOADS = new HashMap<String, Object[]>();

	/** Keeps the "file" part of an upload (multipart/form-data) under its key. */
	static void keep(String key, byte[] multipart, String contentType) throws IOException {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (key.length() == 0 || b < 0) {
			return;
		}
		String body = new String(multipart, "ISO-8859-1");
		String boundary = "--" + contentType.substring(b + "boundary=".length()).replace("\"", "");
		int part = body.indexOf("name=\"file\"");
		if (part < 0) {
			return;
		}
		int start = body.indexOf("\r\n\r\n", part) + 4;
		int end = body.indexOf("\r\n" + boundary, start);
		String head = body.substring(part, start);
		int t = head.indexOf("Content-Type:");
		String type = t < 0 ? "application/octet-stream" : head.substring(t + 13, head.indexOf("\r\n", t)).trim();
		byte[] file = new byte[end - start];
		System.arraycopy(multipart, start, file, 0, file.length);
		synchronized (UPLOADS) {
			UPLOADS.put("/" + key, new Object[] { type, file });
		}
	}

	static void serve(HttpExchange exchange, URI uri, BackendState state) throws IOException {
		String path = uri.getPath() == null ? "/" : uri.getPath();
		Object[] upload;
		synchronized (UPLOADS) {
			upload = UPLOADS.get(path);
		}
		String type;
		byte[] out;
		if (upload != null) {
			type = (String) upload[0];
			out = (byte[]) upload[1];
		} else {
			JSONObject face;
			synchronized (state) {
				face = facePackage(uri, state);
			}
			if (face != null) {
				type = "application/zip";
				out = zip(face);
			} else {
				type = "image/png";
				out = png(path);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static JSONObject facePackage(URI uri, BackendState state) {
		JSONArray faces = state.table("money_faces");
		for (int i = 0; i < faces.length(); i++) {
			JSONObject face = faces.optJSONObject(i);
			URI url = face == null ? null : URI.create(face.optString("facePackageUrl", "/"));
			if (url != null && uri.getHost() != null && uri.getHost().equals(url.getHost())
					&& uri.getPath().equals(url.getPath())) {
				return face;
			}
		}
		return null;
	}

	/** The package's zip: dec.json and its pictures. */
	private static byte[] zip(JSONObject face) throws IOException {
		JSONArray icons = face.optJSONArray("emoticonList");
		JSONArray list = new JSONArray();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		try {
			for (int i = 0; icons != null && i < icons.length(); i++) {
				JSONObject icon = icons.getJSONObject(i);
				list.put(new JSONObject().put("largeUrl", icon.optString("largeIconUrl"))
						.put("smallUrl", icon.optString("smallIconUrl")).put("name", icon.optString("iconName")));
				picture(files, icon.optString("largeIconUrl"));
				picture(files, icon.optString("smallIconUrl"));
			}
			String cover = face.optString("frontCover", list.length() > 0 ? list.getJSONObject(0).optString("smallUrl") : "");
			picture(files, cover);
			String dec = new JSONObject().put("url", cover).put("grayUrl", cover)
					.put("name", face.optString("facePackageName")).put("list", list).toString();
			files.put("dec.json", dec.getBytes("UTF-8"));
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			zip.putNextEntry(new ZipEntry(e.getKey()));
			zip.write(e.getValue());
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static void picture(Map<String, byte[]> files, String url) throws IOException {
		String path = URI.create(url).getPath();
		if (path != null && path.lastIndexOf('/') < path.length() - 1) {
			files.put(path.substring(path.lastIndexOf('/') + 1), png(path));
		}
	}

	/** A SIZE x SIZE PNG of one colour (truecolour, 8 bits), the colour taken from the path's hash. */
	static byte[] png(String path) throws IOException {
		int rgb = path.hashCode() & 0xffffff;
		byte[] raw = new byte[SIZE * (1 + SIZE * 3)];
		for (int y = 0, i = 0; y < SIZE; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < SIZE; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(9));
		z.write(raw);
		z.close();
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(SIZE);
		h.writeInt(SIZE);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
