/*
 * Forwards each filter-group and root-operator lookup to a replaceable delegate, and returns null
 * from every getter while no delegate is set.
 */
package com.mm.mediasdk.filters.getter.impl;

import com.mm.mediasdk.filters.getter.IRecorderFilterGroupGetter;
import com.mm.mediasdk.filters.operator.IRecorderRootFilterOperator;

import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

public final class DelegatingFilterGroupGetter implements IRecorderFilterGroupGetter {

    /**
     * Null means there is no source yet; each getter reads this field on every call instead of
     * caching it, so reassigning the delegate takes effect on the next lookup.
     */
    public IRecorderFilterGroupGetter delegate;

    public final SingleLineGroupFilterPlus getFaceBeautySingleLineGroup() {
        if (delegate == null) {
            return null;
        } else {
            return delegate.getFaceBeautySingleLineGroup();
        }
    }

    public final SingleLineGroupFilterPlus getSplitSingleLineGroup() {
        if (delegate == null) {
            return null;
        } else {
            return delegate.getSplitSingleLineGroup();
        }
    }

    public final SingleLineGroupFilterPlus getStickerSingleLineGroup() {
        if (delegate == null) {
            return null;
        } else {
            return delegate.getStickerSingleLineGroup();
        }
    }

    public final IRecorderRootFilterOperator getRootFilterOperator() {
        if (delegate == null) {
            return null;
        } else {
            return delegate.getRootFilterOperator();
        }
    }
}
