/*
 * Stand-in for the phone's native library (jniUtils), which can't be had here: the five calls that the
 * app makes, done in plain Java over TCP in the app's own fixed-field format (RequestHandler.readField/
 * writeField). The host on the other end is the PC program, or its stand-in pchost.PcHost (stubs/).
 * A request: command 8, arg 8 (mode, or flag), SID 32, text 256 (barcode, or file name), dest 128;
 * a file then follows as its barcode 256, its Base64 length 16 and its Base64 text. The answer: the
 * five fields of SQSService's replies, the host's word in the fourth.
 */
package allador.sqsamplesclient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import app.tasks.RequestHandler;

import util.SettingsStore;

public final class jniUtils {
	public static final int HOST_PORT = 4012;

	public static String sqs_send_barcode(String dataDir, String barcode, String sid, String mode) {
		try {
			String host = barcode.startsWith("link:") ? barcode.substring(5) : hostOf(dataDir);
			return request(host, "barcode", mode, sid, barcode, "", null, null);
		} catch (IOException e) {
			return e.toString();
		}
	}

	// 只在本机（环回地址）上查找主机，返回 "1" + 主机地址
	public static String sqs_gethost(String dataDir, int seconds, String sid) {
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		String error = "No host found";
		while (System.currentTimeMillis() < deadline) {
			try {
				return "1" + request("127.0.0.1", "search", "", sid, "", "", null, null);
			} catch (IOException e) {
				error = e.toString();
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				break;
			}
		}
		return "0" + error;
	}

	public static String sqs_file(String dataDir, String dest, String path, int flag, String sid) {
		return sqs_fileb(dataDir, "", dest, path, flag, sid);
	}

	public static String sqs_fileb(String dataDir, String barcode, String dest, String path, int flag, String sid) {
		try {
			File file = new File(path);
			byte[] data = Files.readAllBytes(file.toPath());
			return request(hostOf(dataDir), "file", String.valueOf(flag), sid, file.getName(), dest, barcode, data);
		} catch (IOException e) {
			return e.toString();
		}
	}

	public static String sqs_cleartmpfile(String dataDir, String path, String sid) {
		if (new File(path).delete()) {
			return "SUCCESS";
		}
		return "Cannot delete " + path;
	}

	private static String hostOf(String dataDir) throws IOException {
		String host = SettingsStore.getString(dataDir + "/allador.ini", "hostname", "");
		if (host.length() == 0) {
			throw new IOException("No hostname in " + dataDir + "/allador.ini");
		}
		return host;
	}

	private static String request(String host, String command, String arg, String sid, String text, String dest,
			String barcode, byte[] data) throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, HOST_PORT), 3000);
			socket.setSoTimeout(10000);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			RequestHandler.writeField(writer, command, 8);
			RequestHandler.writeField(writer, arg, 8);
			RequestHandler.writeField(writer, sid, 32);
			RequestHandler.writeField(writer, text, 256);
			RequestHandler.writeField(writer, dest, 128);
			if (data != null) {
				String content = Base64.getEncoder().encodeToString(data);
				RequestHandler.writeField(writer, barcode, 256);
				RequestHandler.writeField(writer, String.valueOf(content.length()), 16);
				RequestHandler.writeField(writer, content, content.length());
			}
			writer.flush();
			RequestHandler.readField(reader, 8);
			RequestHandler.readField(reader, 8);
			RequestHandler.readField(reader, 32);
			return RequestHandler.readField(reader, 256);
		}
	}
}
