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

    public RequestHandler(ActivityRef useSQS, String uid, String fileId, String pwd) {
        super();
        this.mode = 0;
        this.owner = useSQS;
        this.source = uid;
        this.input = fileId;
        this.output = pwd;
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
        int i = length > str.length() ? str.length() : length;

        try {
            writer.write(str, 0, i);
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
        String useSize;
        switch (mode) {
            case 0:
                ActivityRef ref = (ActivityRef) owner;
                MainActivity activity = (MainActivity) ref.activity;
                int retryCount;
                synchronized (activity) {
                    activity.errorCount++;
                    retryCount = ++activity.retryCount % 1024;
                    activity.retryCount = retryCount;
                }

                try {
                    MainActivity current = (MainActivity) ((ActivityRef) owner).activity;
                    Thread.sleep((current.errorCount - 1) * 1000 + 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (source != null && ((String) source).length() != 0) {
                    MainActivity.showNotification((MainActivity) ((ActivityRef) owner).activity, retryCount, (String) input);
                    useSize = jniUtils.sqs_fileb(Environment.getExternalStorageDirectory() + "/AllaDor", (String) source, (String) output, (String) input, 0, MainActivity.sid);
                } else {
                    MainActivity.showNotification((MainActivity) ((ActivityRef) owner).activity, retryCount, (String) input);
                    useSize = jniUtils.sqs_file(Environment.getExternalStorageDirectory() + "/AllaDor", (String) output, (String) input, 0, MainActivity.sid);
                }

                MainActivity done = (MainActivity) ((ActivityRef) owner).activity;
                synchronized (done) {
                    done.errorCount--;
                }
                done.notificationManager.cancel(retryCount);

                if (useSize.startsWith("SUCCESS")) {
                    Message m1 = new Message();
                    m1.what = 101;
                    Bundle b1 = new Bundle();
                    b1.putString("FILE", "Copy " + (String) input + " " + "SUCCESS");
                    b1.putString("RET", "SUCCESS");
                    m1.setData(b1);
                    ((MainActivity) ((ActivityRef) owner).activity).stateHelper.sendMessage(m1);
                } else {
                    Message m2 = new Message();
                    m2.what = 101;
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("FILE", "Copy " + (String) input + " " + useSize);
                    bundle2.putString("RET", "FAILE");
                    m2.setData(bundle2);
                    ((MainActivity) ((ActivityRef) owner).activity).stateHelper.sendMessage(m2);
                }
                break;
            default:
                BufferedReader reader = (BufferedReader) input;
                readField(reader, 8);
                readField(reader, 8);
                String useUid = readField(reader, 32);
                String useParams = readField(reader, 256);
                readField(reader, 128);
                // 回复内容：识别的命令名，未识别时为空
                String useType = "2dread";

                if (useUid.compareToIgnoreCase("message") == 0) {
                    if (useParams.compareToIgnoreCase("2dread") == 0) {
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", "Read");
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (useParams.compareToIgnoreCase("test") == 0) {
                        useType = "test";
                    } else if (useParams.compareToIgnoreCase("SetFlash") == 0) {
                        useType = "SetFlash";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", useType);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (useParams.compareToIgnoreCase("SetNoFlash") == 0) {
                        useType = "SetNoFlash";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", useType);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (useParams.compareToIgnoreCase("SetR180") == 0) {
                        useType = "SetR180";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", useType);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (useParams.compareToIgnoreCase("SetNoR180") == 0) {
                        useType = "SetNoR180";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", useType);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (useParams.compareToIgnoreCase("SetCW") == 0) {
                        useType = "SetCW";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", useType);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else if (useParams.compareToIgnoreCase("SetNoCW") == 0) {
                        useType = "SetNoCW";
                        Intent intent = new Intent("SQSamplesBarcode2D");
                        intent.putExtra("Type", "COMMAND");
                        intent.putExtra("Value", useType);
                        ((SQSService) owner).sendBroadcast(intent);
                    } else {
                        useType = "";
                    }
                } else if (useUid.compareTo("run") != 0 || useParams.compareToIgnoreCase("2dread") != 0) {
                    useType = "";
                }

                writeField((BufferedWriter) output, "", 8);
                writeField((BufferedWriter) output, "0", 8);
                writeField((BufferedWriter) output, "", 32);
                writeField((BufferedWriter) output, useType, 256);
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
