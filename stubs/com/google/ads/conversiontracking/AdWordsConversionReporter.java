// Stand-in for AdWords conversion tracking's AdWordsConversionReporter: records each report in reports.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
    private static final String TAG = "AdWordsConversion";

    public static final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());

    public static class Report {
        public final String conversionId;
        public final String label;
        public final String value;
        public final boolean repeatable;

        public Report(String conversionId, String label, String value, boolean repeatable) {
            this.conversionId = conversionId;
            this.label = label;
            this.value = value;
            this.repeatable = repeatable;
        }
    }

    /**
     * Unlike the real reporter, which sends a conversion ping to Google, this only stores the
     * report in reports and logs it.
     */
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
        reports.add(new Report(conversionId, label, value, repeatable));
        Log.d(TAG, "conversion " + conversionId + "/" + label + " value " + value + " repeatable " + repeatable);
    }
}
