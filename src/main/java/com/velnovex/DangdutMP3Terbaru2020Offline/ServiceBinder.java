package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.os.Binder;

/**
 * Binder that hands the bound service itself to clients in this process.
 */
class ServiceBinder<T> extends Binder {

    private final T service;

    ServiceBinder(T service) {
        this.service = service;
    }

    T getService() {
        return service;
    }
}
