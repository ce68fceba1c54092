/*
 * Sorts download requests by Priority alone: the higher ordinal (HIGH) comes first, and equal
 * priorities compare as 0; each comparison is logged.
 */
package com.dratator.dratator.utils.download;

import com.orhanobut.logger.Logger;

import java.util.Comparator;

/**
 * Download data comparable
 */
public class DownloadRequestComparable implements
        Comparator<DownloadRequest> {
    private static final String TAG = "CoCoAdSDK-Comparable";

    @Override
    public int compare(DownloadRequest lhs, DownloadRequest rhs) {
        Logger.t(1).d(TAG, "lhs.name:" + lhs.getFileName() + ", lhs.PRI:" + lhs.getPriority() + ", rhs.name:" + rhs.getFileName() + ", rhs.PRI:" + rhs.getPriority());
        // A larger ordinal returns a negative value so lhs sorts ahead; name, URL and path play no
        // part.
        if (lhs.getPriority().ordinal() > rhs.getPriority().ordinal()) {
            Logger.t(1).d(TAG, "lhs has high PRI");
            return -1;
        } else if (lhs.getPriority().ordinal() < rhs.getPriority().ordinal()) {
            Logger.t(1).d(TAG, "rhs has high PRI");
            return 1;
        }

        Logger.t(1).d(TAG, "lhs and rhs has same PRI");
        return 0;
    }
}
