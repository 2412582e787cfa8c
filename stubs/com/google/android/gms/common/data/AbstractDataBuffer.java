// Stand-in for Google Play services (a host service of the device): a call's list of results, with its status.
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Result, Iterable<T> {
    private final Status status;
    private final List<T> items;

    protected AbstractDataBuffer(Status status, List<T> items) {
        this.status = status;
        this.items = items;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    public void release() {
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
