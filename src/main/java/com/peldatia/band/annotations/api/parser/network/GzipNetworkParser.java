/*
 * Decompresses a gzip-encoded Volley response body and returns it as one string. parse wraps the
 * raw bytes in a gzip stream, a character reader and a buffered reader, joins the lines it reads,
 * and then closes all three through close, which logs close failures instead of rethrowing them.
 */
package com.peldatia.band.annotations.api.parser.network;

import android.util.Log;

import com.android.volley.NetworkResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class GzipNetworkParser implements NetworkParser {

    @Override
    public String parse(NetworkResponse response) throws IOException {
        String resultString = "";

        // The gzip stream reads its header as soon as it is constructed, so a body that is not
        // gzip throws IOException from this line, before the try block is entered.
        GZIPInputStream gZipInStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
        InputStreamReader inStreamReader = new InputStreamReader(gZipInStream);
        BufferedReader bufferedReader = new BufferedReader(inStreamReader);
        String readedString = "";
        try {
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
            while ((readedString = bufferedReader.readLine()) != null)
                resultString += readedString;
        } finally {
            close(bufferedReader);
            close(inStreamReader);
            close(gZipInStream);
        }

        return resultString;
    }

    /**
     * Ignores null, and logs an IOException from close at debug level without rethrowing it, so
     * one failing stream cannot stop the others in a finally block from being closed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.d(GzipNetworkParser.class.getSimpleName(), "exception occured during finally close " + closeable.getClass().getSimpleName());
            }
        }
    }
}
