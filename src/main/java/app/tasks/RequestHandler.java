package app.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import activity.ActivityRef;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import allador.sqsamplesclient.MainActivity;
import allador.sqsamplesclient.SQSService;
import allador.sqsamplesclient.jniUtils;

public final class RequestHandler extends Thread {
    public final int mode;
    public final Object owner;
    public final Object source;
    public final Object input;
    public final Object output;

    public RequestHandler(ActivityRef receiver, String barcode, String file, String dest) {
        super();
        this.mode = 0;
        this.owner = receiver;
        this.source = barcode;
        this.input = file;
        this.output = dest;
    }

    // 读取定长字段，截断到第一个空字符
    public static String readField(BufferedReader reader, int length) {
        char[] buffer = new char[length];
        int pos = 0;
        int charsRead = 0;

        while (pos < length) {
            int count = length - pos;
            try {
                charsRead = reader.read(buffer, pos, count);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (charsRead <= 0) {
                break;
            }
            pos += charsRead;
        }

        int validLength = 0;
        while (validLength < length && buffer[validLength] != '\u0000') {
            validLength++;
        }

        String result;
        if (validLength > 0) {
            char[] trimmed = new char[validLength];
            System.arraycopy(buffer, 0, trimmed, 0, validLength);
            result = new String(trimmed);
        } else {
            result = "";
        }

        return result;
    }

    // 写入定长字段，不足部分补零
    public static void writeField(BufferedWriter writer, String str, int length) {
        int paddingSize = length - str.length();
        int count = length > str.length() ? str.length() : length;

        try {
            writer.write(str, 0, count);
        } catch (IOException e) {
            e.printStackTrace();
        }

        while (paddingSize > 0) {
            try {
                writer.write(0); // 写入空字节
            } catch (IOException e) {
                e.printStackTrace();
            }
            paddingSize--;
        }
    }

    @Override
    public final void run() {
        String result;
        switch (mode) {
            case 0:
                MainActivity activity = ((ActivityRef) owner).activity;
                int notificationId;
                synchronized (activity) {
                    activity.activeCopies++;
                    notificationId = ++activity.notificationId % 1024;
                    activity.notificationId = notificationId;
                }

                try {
                    Thread.sleep((activity.activeCopies - 1) * 1000 + 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (source != null && ((String) source).length() != 0) {
                    MainActivity.showNotification(activity, notificationId, (String) input);
                    result = jniUtils.sqs_fileb(Environment.getExternalStorageDirectory() + "/AllaDor", (String) source, (String) output, (String) input, 0, MainActivity.sid);
                } else {
                    MainActivity.showNotification(activity, notificationId, (String) input);
                    result = jniUtils.sqs_file(Environment.getExternalStorageDirectory() + "/AllaDor", (String) output, (String) input, 0, MainActivity.sid);
                }

                synchronized (activity) {
                    activity.activeCopies--;
                }
                activity.notificationManager.cancel(notificationId);

                if (result.startsWith("SUCCESS")) {
                    Message message = new Message();
                    message.what = 101;
                    Bundle data = new Bundle();
                    data.putString("FILE", "Copy " + input + " SUCCESS");
                    data.putString("RET", "SUCCESS");
                    message.setData(data);
                    activity.stateHelper.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 101;
                    Bundle data = new Bundle();
                    data.putString("FILE", "Copy " + input + " " + result);
                    data.putString("RET", "FAILE");
                    message.setData(data);
                    activity.stateHelper.sendMessage(message);
                }
                break;
            default:
                BufferedReader reader = (BufferedReader) input;
                readField(reader, 8);
                readField(reader, 8);
                String command = readField(reader, 32);
                String parameter = readField(reader, 256);
                readField(reader, 128);
                // 回复内容：识别的命令名，未识别时为空
                String reply = "2dread";

                if (command.compareToIgnoreCase("message") == 0) {
                    if (parameter.compareToIgnoreCase("2dread") == 0) {
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", "Read");
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (parameter.compareToIgnoreCase("test") == 0) {
                        reply = "test";
                    } else if (parameter.compareToIgnoreCase("SetFlash") == 0) {
                        reply = "SetFlash";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", reply);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (parameter.compareToIgnoreCase("SetNoFlash") == 0) {
                        reply = "SetNoFlash";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", reply);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (parameter.compareToIgnoreCase("SetR180") == 0) {
                        reply = "SetR180";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", reply);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (parameter.compareToIgnoreCase("SetNoR180") == 0) {
                        reply = "SetNoR180";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", reply);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (parameter.compareToIgnoreCase("SetCW") == 0) {
                        reply = "SetCW";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", reply);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (parameter.compareToIgnoreCase("SetNoCW") == 0) {
                        reply = "SetNoCW";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", reply);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else {
                        reply = "";
                    }
                } else if (command.compareTo("run") != 0 || parameter.compareToIgnoreCase("2dread") != 0) {
                    reply = "";
                }

                writeField((BufferedWriter) output, "", 8);
                writeField((BufferedWriter) output, "0", 8);
                writeField((BufferedWriter) output, "", 32);
                writeField((BufferedWriter) output, reply, 256);
                writeField((BufferedWriter) output, "", 128);

                try {
                    ((BufferedWriter) output).close();
                    ((BufferedReader) input).close();
                    ((Socket) source).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public RequestHandler(Socket socket, SQSService service) {
        super();
        this.mode = 1;
        this.owner = service;
        this.source = socket;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.input = reader;
        this.output = writer;
    }
}
