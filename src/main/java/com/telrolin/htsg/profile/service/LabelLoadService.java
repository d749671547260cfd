/*
 * Loads user label strings from a comma-separated asset into one static list shared through
 * getLabels. loadLabel clears that list, reads the asset text with loadMsgFromAssert and splits it
 * with fillLabelList. isLoaded reports whether the list holds anything. Every field and method
 * apart from the constructor is static, so the instance from getInstance carries no data of its
 * own.
 */
package com.telrolin.htsg.profile.service;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public  class LabelLoadService {

    public static final String TAG = "LabelLoadService";

    private static final String assertsLabelFileName = "userLabels.txt";

    private static List<String> labels = new ArrayList<String>();

    /**
     * Returns the live static list itself, so later loadLabel calls change what callers already
     * hold.
     */
    public static List<String> getLabels() {
        return labels;
    }

    private static LabelLoadService instance = null;

    public static LabelLoadService getInstance() {
        if (instance == null)
            instance = new LabelLoadService();
        return instance;
    }

    public static boolean isLoaded() {
        // Only checks size, so a missing or empty asset still counts as loaded: "" splits into one
        // empty label.
        return labels.size() > 0;
    }

    public static List<String> loadLabel(Context context) {

        //清理缓存
        labels.clear();

        String labelsStr = loadMsgFromAssert(context, assertsLabelFileName);
        fillLabelList(labelsStr, labels);

        return labels;
    }

    public static void fillLabelList(String labelStr, List<String> labelList) {
        if (labelStr == null || labelList == null)
            return;
        // Trailing empty pieces are dropped by split but spaces are kept: "a, b,," gives "a" and "
        // b".
        String[] labels = labelStr.split(",");
        for (int i = 0; i < labels.length; i++) {
            labelList.add(labels[i]);
            Log.i(TAG, "label:" + labels[i]);
        }
    }

    //获取资源文件中的文本信息
    public static String loadMsgFromAssert(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        BufferedReader buffReader = null;
        try {
            in = context.getResources().getAssets().open(fileName);
            if (in != null) {
                buffReader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = buffReader.readLine()) != null) {
                    // Lines are joined with no separator, so a label at the end of one line merges
                    // with the first label of the next unless a comma sits at the break.
                    sb.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (buffReader != null)
                try {
                    buffReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // On a missing asset or a read error this returns the text read so far, possibly empty,
        // never null.
        return sb.toString();
    }
}
