/*
 * Background thread that does one of two jobs, chosen by mode. Mode 0 runs for MainActivity: it
 * refreshes the link state, asks the native layer for a host name when not linked, stores it in
 * the config file, and then dismisses the progress dialog. Any other mode runs inside SQSService
 * as a TCP server that hands each accepted socket to its own RequestHandler thread.
 */
package app.tasks;

import android.content.ContextWrapper;
import android.content.Intent;

import util.SettingsStore;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import allador.sqsamplesclient.MainActivity;
import allador.sqsamplesclient.SQSService;
import allador.sqsamplesclient.jniUtils;

public final class SocketServerThread extends Thread {
    public final int mode;
    public final ContextWrapper context;

    /**
     * The context must be a MainActivity for mode 0 and an SQSService for any other mode, because
     * run casts it accordingly.
     */
    public SocketServerThread(ContextWrapper context, int mode) {
        super();
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // 查询主机名并保存到配置
                MainActivity activity = (MainActivity) context;
                activity.broadcastLinkState();

                if (activity.linked == 0) {
                    String found = jniUtils.sqs_gethost(activity.dataDir, 8, MainActivity.sid);
                    if (found != null) {
                        try {
                            // A result beginning with 1 marks a found host, and the rest is saved
                            // as the hostname; for example "1abc" stores "abc", after which the
                            // link state is broadcast again.
                            if (found.startsWith("1")) {
                                SettingsStore.putString(activity.configFilePath, "hostname", found.substring(1));
                                activity.broadcastLinkState();
                            }
                        } catch (Exception ex) {
                            Intent intent = new Intent("AllaDorMSG");
                            intent.putExtra("Type", "State");
                            intent.putExtra("Value", ex.getMessage());
                            activity.sendBroadcast(intent);
                        }
                    }
                }
                // Every mode 0 path reaches this line, so the dialog closes whether or not a host
                // was found.
                activity.progressDialog.dismiss();
                break;
            default:
                // 在 4013 端口监听，每个连接交给 RequestHandler 处理；出错时关闭端口，一秒后重新监听
                while (true) {
                    try (ServerSocket serverSocket = new ServerSocket(4013)) {
                        while (true) {
                            Socket socket = serverSocket.accept();
                            if (socket == null) {
                                break;
                            }
                            RequestHandler handler = new RequestHandler(socket, ((SQSService) context).self);
                            handler.start();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }
}
