/*
 * Sends or fetches over HttpURLConnection, reads the body with readResponse and wraps body, status
 * code and status message in an HttpResponse, or logs any exception and returns null. Before
 * sending, send adds a timestamp to the caller's JSON and computes an HMAC over the serialized
 * text. It then appends the signature inside the object and gzips bodies longer than 256
 * characters. The request method, header names and values and the charset all come from decode.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * An HTTP client that handles responses and HTTP errors.
 */
public final class HttpClient {

	/**
	 * Sends the given JSON body to the given URL, compressing larger bodies.
	 *
	 * @return response, or null on failure
	 */
	public static HttpResponse send(JSONObject body, String path){
		// Never reassigned here; success returns inside the try, so this null is returned only
		// after an exception is logged.
		HttpResponse response = null;

		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(decode(4, 95, '\0').intern());
			connection.setRequestProperty(decode(12, 99, '\0').intern(), decode(31, 111, '\u3d2d').intern());
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// 60 * 1000 = 60000 ms, so connecting and reading each wait up to one minute.
			connection.setConnectTimeout(60 * 1000);
			connection.setReadTimeout(60 * 1000);

			long time = DeviceInfo.getCurrentTimeMillis();
			// Mutates the caller's JSONObject, and must run before toString so the timestamp is
			// covered by the HMAC.
			body.put(decode(2, 167, '\0').intern(), time);

			String bodyStr = body.toString();

			// Signed over the complete original text, before the closing brace is cut off.
			String signature = DeviceInfo.computeHmac(bodyStr);
			// Drop the closing brace so that the signature can be appended as another member
			String newBody = bodyStr.substring(0, bodyStr.lastIndexOf('}'));

			// Everything after the last '}' was dropped, so the two decoded fragments must supply
			// all text around the signature.
			newBody = newBody + decode(7, 169, '\u357e').intern() + signature + decode(2, 176, '\0').intern();
			byte[] postBody = newBody.getBytes(decode(5, 70, '\0').intern());

			// Counts characters of newBody, not encoded bytes: 300 characters are gzipped, exactly
			// 256 are not.
			boolean shouldGzip = newBody.length() > 256;
			if (shouldGzip) {
				// Request headers can only be set before connect() is called.
				connection.setRequestProperty(decode(16, 75, '\u1385').intern(), decode(4, 91, '\0').intern());
				postBody = HttpClient.gzip(postBody);
			}

			connection.connect();

			DataOutputStream wr = null;
			try {
				wr = new DataOutputStream(connection.getOutputStream());
				wr.write(postBody);
				wr.flush();
			} finally {
				if (wr != null) {
					try{ wr.close(); } catch (Exception ignored){}
				}
			}

			// Read before the status code: for codes of 400 and up getInputStream throws,
			// readResponse logs it and the body becomes null.
			String string = HttpClient.readResponse(connection);
			int code = connection.getResponseCode();
			String message = connection.getResponseMessage();

			if (code >= 400) {
				connection.disconnect();
			}

			return new HttpResponse(string, code, message);
			
		} catch (Exception e) {
			// Any failure, including a RuntimeException from gzip, ends here, and send returns
			// null.
			LogUtils.LogError(decode(15, 0, '\0').intern(), decode(28, 15, '\0').intern() + e.getLocalizedMessage(), e);
		}

		return response;
	}

	/**
	 * Requests the given URL without a body.
	 *
	 * @return response, or null on failure
	 */
	public static HttpResponse fetch(String urlString) {
		HttpResponse response = null;

		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// No output is enabled; the request goes out when readResponse calls getInputStream.
			connection.setRequestMethod(decode(3, 142, '\ua770').intern());

			String string = HttpClient.readResponse(connection);
			int code = connection.getResponseCode();
			String message = connection.getResponseMessage();

			if (code >= 400) {
				connection.disconnect();
			}

			response = new HttpResponse(string, code, message);
		} catch (Exception e) {
			LogUtils.LogError(decode(15, 0, '\0').intern(), decode(27, 43, '\u5a34').intern() + e.getLocalizedMessage(), e);
		}

		return response;
	}

	/**
	 * Reads the whole response body, joining lines with '\r'; returns null on failure.
	 */
	private static String readResponse(HttpURLConnection connection) {
		String response = null;

		InputStream inputStream = null;
		BufferedReader reader = null;

		try {
			inputStream = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(inputStream));

			StringBuffer output = new StringBuffer();
			String line = null;

			// readLine drops line terminators, and '\r' goes only between lines: "a\nb\n" becomes
			// "a\rb".
			while ((line = reader.readLine()) != null) {
				if (output.length() > 0) {
					output.append('\r');
				}
				output.append(line);
			}

			response = output.toString();

		} catch (Exception e) {
			LogUtils.LogError(decode(15, 0, '\0').intern(), decode(22, 145, '\u3bfb').intern(), e);
		} finally {
			if (inputStream != null) {
				try { inputStream.close(); } catch (Exception ignored){}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignored){

				}
			}
		}

		return response;
	}

	/**
	 * Closing the stream before toByteArray writes the gzip trailer; the close in finally runs
	 * again on an already closed stream.
	 */
	private static byte[] gzip(byte[] body) {
		GZIPOutputStream gzip = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(out);
			gzip.write(body);
			gzip.flush();
			gzip.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (gzip != null) {
				try{ gzip.close(); } catch (Exception ignored){}
			}
		}
	}

	/**
	 * Lets callers pass the null that send and fetch return on failure.
	 */
	public static String getBody(HttpResponse response) {
		return (response == null) ? null : response.getBody();
	}

    private static char[] decodeTable = {};
    private static long decodeKey = 2501781987662393026L;
    private static int rotationA = 0;
    private static int rotationB = 1;

    // Decodes an obfuscated string stored in decodeTable
    private static String decode(int length, int offset, char salt) {
        final char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is the table entry at offset + i, XORed with i times decodeKey and
            // then with salt.
            result[i] = (char) ((decodeTable[i + offset] ^ (i * decodeKey)) ^ salt);

            int t1 = rotationB;
            t1 += 69;
            rotationA = t1 % 128;
            int t2 = 22;
            if(((t1 % 2) != 0)) {
                t2 = 64;
            }
            switch (t2) {
            }
        }
        String s = new String(result);
        int t1 = rotationA;
        t1 += 15;
        rotationB = t1 % 128;
        if((((t1 % 2) == 0 )) ){
            return s;
        }
        return s;
    }
}
