package com.fenlavan.video.maker.helpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the frame folders the frame server lists. The list is the folder's index page, as a static
 * web server gives it: each link to a sub-folder ("name/") names one frame, whose thumb.png,
 * frame.png and dimen.txt sit in that sub-folder.
 */
public class FrameExtractor {

    private static final Pattern FOLDER_LINK = Pattern.compile("href=\"([^\"/?#]+)/\"");

    /**
     * Returns the frame names listed at folderUrl, or an empty array when the server cannot be read.
     * Runs the request on the calling thread.
     */
    public String[] getFrames(String folderUrl) {
        ArrayList<String> names = new ArrayList<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(folderUrl + "/").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = FOLDER_LINK.matcher(line);
                while (m.find()) {
                    String name = URLDecoder.decode(m.group(1), "UTF-8");
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names.toArray(new String[0]);
    }
}
