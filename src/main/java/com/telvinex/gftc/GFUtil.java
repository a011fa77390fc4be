/*
 * Stores strings in files, encrypted with DES under a caller-supplied key and Base64-encoded, and
 * reads them back; it also posts form data to a server on a new thread and reports the outcome to
 * a Handler. FileDataSave and FileDataRead are inverses: save encrypts and then Base64-encodes,
 * while read Base64-decodes and then decrypts with the same key. readAll drains a stream to its
 * end and is shared by the request code here and by other callers. The static retTemp holds the
 * last JSON reply parsed on a worker thread.
 */
package com.telvinex.gftc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

public class GFUtil {
    private static String TAG = "GFUtil";
    /**
     * Each worker thread that gets an HTTP 200 reply writes this field, so it holds whichever
     * reply was parsed last; failures do not reset it.
     */
    public static JSONObject retTemp = null;

    /**
     * Returns the decrypted text, or null on any failure: a missing file, a key shorter than the 8
     * bytes DESKeySpec needs, bad Base64, or a key that differs from the one FileDataSave used.
     */
    public static String FileDataRead(File filesDir, String key, String game, String GFFileName)
    {
        try{
            File myInternalFile = new File(filesDir,GFFileName);
            FileInputStream input = new FileInputStream(myInternalFile);
            byte[] data = readAll(input);
            input.close();
            // DESKeySpec takes only the first 8 bytes of the key's bytes, so two keys that share
            // those 8 bytes produce the same DES key.
            DESKeySpec dks = new DESKeySpec(key .getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey desKey = skf.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            // The file holds Base64 text, so it is decoded before decryption; Base64.DEFAULT also
            // accepts the line breaks that the encoder inserted.
            byte[] result = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return (new String(result));
        }catch(Exception e)  {
            return null;
        }
    }

    /** Reads the stream to its end: a reply or file may come in several reads. */
    static byte[] readAll(InputStream input) throws IOException
    {
        // Example: a 2500-byte stream may arrive as reads of up to 1200 bytes, such as 1200, 1200
        // and 100, and all of them are appended in order; the loop ends only when read returns -1.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1200);
        byte[] chunk = new byte[1200];
        int numBytesJustRead;
        while ((numBytesJustRead = input.read(chunk)) != -1) {
            baos.write(chunk, 0, numBytesJustRead);
        }
        return baos.toByteArray();
    }

    /**
     * Returns null on success and the exception's text on failure, so a null here means the
     * opposite of a null from FileDataRead.
     */
    public static String FileDataSave(File filesDir,String key, String game, String GFFileName, String data)
    {
        try{
            // Creates any missing directories so that the FileOutputStream below can open the
            // file.
            if(!filesDir.exists()) {
                filesDir.mkdirs();
            }
            File myInternalFile = new File(filesDir,GFFileName);
            // Opening without append truncates an existing file, so each save replaces the
            // previous contents.
            FileOutputStream output = new FileOutputStream(myInternalFile);
            DESKeySpec dks = new DESKeySpec(key .getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey desKey = skf.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, desKey);
            byte[] databyte = data.getBytes();
            // Encrypts first and then Base64-encodes, which is the reverse of the order that
            // FileDataRead undoes.
            byte[] enc = Base64.encode(cipher.doFinal(databyte), Base64.DEFAULT);
            output.write(enc);
            output.flush();
            output.close();
            return null;
        }catch(Exception e)  {
            return e.toString();
        }
    }

    /**
     * This method is to declare background thread to make HTTP Post
     * request.
     */
    public static void makeRequestToServer(final Handler handler,
                                           final String targetUrl, final String content, final int caseType)
    {

        // Starts a new thread on each call, so the caller returns at once and learns the outcome
        // only through handler. Each path builds one Message whose Bundle carries caseType
        // unchanged, with kind 1 for success or 2 for failure; with a null handler the outcome is
        // dropped.
        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();
                try {
                    URL url = new URL(targetUrl);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("contentType", "UTF-8");
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.connect();
                    /* Write Output Stream */
                    OutputStream os = conn.getOutputStream();
                    // The body is written as UTF-8 bytes; the getResponseCode call that follows
                    // completes the request and reads the status.
                    os.write(content.getBytes("utf-8"));

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        /* Read the server response an return JSONObject */
                        byte[] body = readAll(conn.getInputStream());
                        conn.disconnect();
                        retTemp = new JSONObject(new String(body, "UTF-8"));
                        // A 200 reply counts as success only when its JSON has a result key;
                        // otherwise it is reported as kind 2, with the server's Message when the
                        // reply has one.
                        if(!retTemp.has("result")){
                            if(retTemp.has("Message")){
                                Log.e("G+",retTemp.getString("Message"));
                                data.putString("Message", retTemp.getString("Message"));
                            }
                            data.putInt("kind", 2);
                            data.putInt("caseType", caseType);
                            msg.setData(data);
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                            return;
                        }
                    }else{
                        Log.e("G+",conn.getResponseMessage());
                        data.putInt("kind", 2);
                        data.putInt("caseType", caseType);
                        data.putString("Message", conn.getResponseMessage());
                        msg.setData(data);
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        return;
                    }
                } catch (Exception e) {//網路錯誤
                    Log.e("G+",e.toString());
                    data.putInt("kind", 2);
                    data.putInt("caseType", caseType);
                    data.putString("Message", e.toString());
                    msg.setData(data);
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                    return;
                }
                // Reached only after a 200 reply whose JSON has result; the reply itself stays in
                // retTemp and is not put in the Bundle.
                data.putInt("kind", 1);
                data.putInt("caseType", caseType);
                msg.setData(data);
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        new Thread(myRunnable).start();
    }
}
