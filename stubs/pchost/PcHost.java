/*
 * Stand-in for the PC program (the host) that the phone links to, which can't be had here. It listens
 * on 127.0.0.1 only, on jniUtils.HOST_PORT, and speaks jniUtils' format: a barcode is answered with
 * SUCCESS, a search with the host's own address, and each file is stored in the folder that it is
 * given and answered with SUCCESS. It prints one line per request. Start: see README.
 */
package pchost;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import allador.sqsamplesclient.jniUtils;
import app.tasks.RequestHandler;

public final class PcHost extends Thread {
    public final ServerSocket server;
    public final File folder;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public PcHost(File folder) throws IOException {
        this.folder = folder;
        this.server = new ServerSocket(jniUtils.HOST_PORT, 50, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    // java -cp target/classes pchost.PcHost <folder>
    public static void main(String[] args) throws IOException {
        new PcHost(new File(args.length > 0 ? args[0] : "received")).run();
    }

    @Override
    public final void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                answer(socket);
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        String command = field(reader, 8);
        String arg = field(reader, 8);
        String sid = field(reader, 32);
        String text = field(reader, 256);
        String dest = field(reader, 128);
        String answer = "SUCCESS";
        String line = command + " " + text + " from SID " + sid + " mode " + arg;
        if (command.equals("search")) {
            answer = socket.getLocalAddress().getHostAddress();
        } else if (command.equals("file")) {
            String barcode = field(reader, 256);
            String content = field(reader, Integer.parseInt(field(reader, 16)));
            folder.mkdirs();
            Files.write(new File(folder, text).toPath(), Base64.getDecoder().decode(content));
            line += " barcode " + barcode + " to " + dest;
        }
        System.out.println(line);
        requests.add(line);
        RequestHandler.writeField(writer, "", 8);
        RequestHandler.writeField(writer, "0", 8);
        RequestHandler.writeField(writer, "", 32);
        RequestHandler.writeField(writer, answer, 256);
        RequestHandler.writeField(writer, "", 128);
        writer.flush();
    }

    // one fixed-length field, without surrounding spaces
    private static String field(BufferedReader reader, int length) {
        return RequestHandler.readField(reader, length).trim();
    }
}
