/*
 * Line group that, after the parent group handles each MMCVInfo, passes the same object to every
 * registered CVInfoUpdateListener in insertion order. Listeners sit in a copy-on-write list, so
 * they may be added or removed while an update is being delivered.
 */
package com.mm.mediasdk.filters;

import com.core.glcore.cv.MMCVInfo;
import com.mm.mediasdk.filters.inter.CVInfoUpdateListener;
import com.mm.mediasdk.filters.operator.ICVInfoListenerOperator;
import com.momo.mcamera.dokibeauty.DokiSingleLineGroupFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.filter.BasicFilter;

public final class CVInfoLineGroupFilter extends DokiSingleLineGroupFilter implements ICVInfoListenerOperator {
    private List<CVInfoUpdateListener> listeners;

    public CVInfoLineGroupFilter(List<BasicFilter> filterList) {
        super(filterList);
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void setMMCVInfo(MMCVInfo info) {
        super.setMMCVInfo(info);
        for (CVInfoUpdateListener l : listeners) {
            if (l != null) {
                l.onCVInfoUpdate(info);
            }
        }
    }

    @Override
    public void addCVInfoUpdateListener(CVInfoUpdateListener listener) {
        // Duplicates are ignored, so each listener is notified once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeCVInfoUpdateListener(CVInfoUpdateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void clearAll() {
        listeners.clear();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        // Listeners are cleared after the parent tears down, so later setMMCVInfo calls reach none
        // of them.
        listeners.clear();
    }
}
