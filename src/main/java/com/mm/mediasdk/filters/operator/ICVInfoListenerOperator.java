package com.mm.mediasdk.filters.operator;

import com.mm.mediasdk.filters.inter.CVInfoUpdateListener;

/**
 * Registers the listeners that receive each CV info update of the recorder's root group.
 */
public interface ICVInfoListenerOperator {

    /**
     * MultiRecorderImpl hands out its root group as this operator, and null when it is not
     * prepared.
     */
    void addCVInfoUpdateListener(CVInfoUpdateListener listener);

    void removeCVInfoUpdateListener(CVInfoUpdateListener listener);

    void clearAll();
}
